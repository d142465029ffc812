/*
 * Hosts one list fragment at a time in the container and switches between the featured, recent,
 * interesting, track, album and artist lists from the options menu. Each switch builds a new
 * fragment and replaces the current one. The switch is not added to the back stack, so Back does
 * not step through earlier lists.
 */
package com.example.freemusicarchive;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.freedomlabs.free.music.archive.R;

import app.ui.lists.AlbumsFragment;
import app.ui.lists.ArtistsFragment;
import app.ui.lists.FeaturedFragment;
import app.ui.lists.InterestingFragment;
import app.ui.lists.RecentFragment;
import app.ui.lists.TrackListFragment;

/**
 * Shows one list at a time in the container; the options menu switches between the six lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment that was showing. Adding the
        // featured list only on a first start keeps it from replacing that restored fragment.
        if (savedInstanceState == null) {
            show(new FeaturedFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_featured) {
            show(new FeaturedFragment());
        } else if (id == R.id.menu_recent) {
            show(new RecentFragment());
        } else if (id == R.id.menu_interesting) {
            show(new InterestingFragment());
        } else if (id == R.id.menu_tracks) {
            show(new TrackListFragment());
        } else if (id == R.id.menu_albums) {
            show(new AlbumsFragment());
        } else if (id == R.id.menu_artists) {
            show(new ArtistsFragment());
        } else {
            // Unknown items go to the superclass so that other menu handling still works. The
            // known ones return true, which marks them as consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void show(Fragment fragment) {
        // replace drops the current list fragment and its loaded pages. commit is asynchronous, so
        // the new fragment appears only after the main looper runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
