/*
 * Launches MainActivity under Robolectric through the launch() helper of AppTestBase and checks
 * that it opens with the action bar titled Featured and a recycler_view in its layout.
 */
package com.example.freemusicarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import com.freedomlabs.free.music.archive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void launchShowsFeaturedList() {
        MainActivity activity = launch();
        assertEquals("Featured", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertNotNull(list);
    }
}
