package com.example.freemusicarchive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.freedomlabs.free.music.archive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the backend stand-in and prints the main screen: the
 * action-bar title, then each visible row, or the visible error or empty view. Not part of the
 * test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher extends AppTestBase {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch();
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        final View error = activity.findViewById(R.id.error_container);
        final View empty = activity.findViewById(R.id.search_error_container);
        waitUntil(() -> list.getChildCount() > 0 || error.getVisibility() == View.VISIBLE || empty.getVisibility() == View.VISIBLE);
        System.out.println("[" + activity.getSupportActionBar().getTitle() + "]");
        for (View view : new View[]{error, empty}) {
            if (view.getVisibility() == View.VISIBLE) {
                System.out.println(((TextView) view).getText());
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(text(list.getChildAt(i)).trim());
        }
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
