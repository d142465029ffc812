/*
 * Runs the whole app under Robolectric against the local Backend, which AppTestBase starts for
 * each test. The tests open lists through the options menu and wait on the main looper, where
 * Volley delivers answers. They check first pages, paging to the end, a view being recreated, the
 * error and empty views, rotating the grid, and JamendoApi calls made without a screen.
 */
package com.example.freemusicarchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.freedomlabs.free.music.archive.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.JamendoApi;
import api.Pagination;
import app.model.Album;
import app.model.Artist;
import app.model.Track;
import app.ui.lists.MediaListFragment;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends AppTestBase {

    /**
     * Takes two waits, because the menu's fragment replace is committed asynchronously and the
     * items arrive later still. The fragment is read only once the container holds a
     * MediaListFragment, and it is returned only after it has items and is not loading.
     */
    private MediaListFragment<?> show(MainActivity activity, int menuItem) throws InterruptedException {
        shadowOf(activity).clickMenuItem(menuItem);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MediaListFragment);
        MediaListFragment<?> fragment = (MediaListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> !fragment.items.isEmpty() && !fragment.loading);
        return fragment;
    }

    private static String name(Object item) {
        // Any item that is neither a Track nor an Album is cast to Artist, so lists passed here
        // must hold only these three types.
        return item instanceof Track ? ((Track) item).getTitle()
                : item instanceof Album ? ((Album) item).getName() : ((Artist) item).getName();
    }

    @Test
    public void eachListShowsTheFirstPageInItsOrder() throws InterruptedException {
        MainActivity activity = launch();
        // Each row holds the menu item, the action-bar title, the size of the first page, and the
        // names of the first two items in the list's order.
        Object[][] lists = {
                {R.id.menu_featured, "Featured", 9, "Meadow Run", "Thunder Bay"},
                {R.id.menu_recent, "Recent", 20, "Open Road", "Last Call"},
                {R.id.menu_interesting, "Interesting", 20, "Ember Glow", "Echo Park"},
                {R.id.menu_tracks, "Tracks", 20, "Last Call", "River Song"},
                {R.id.menu_albums, "Albums", 8, "Blue Hour", "Paper Skies"},
                {R.id.menu_artists, "Artists", 6, "Miles Rivera", "Static Bloom"}};
        for (Object[] list : lists) {
            MediaListFragment<?> fragment = show(activity, (Integer) list[0]);
            assertEquals(list[1], activity.getSupportActionBar().getTitle());
            assertEquals(list[2], fragment.items.size());
            assertEquals(list[3], name(fragment.items.get(0)));
            assertEquals(list[4], name(fragment.items.get(1)));
            // Checks that the adapter counts the same number of items as the fragment's list.
            assertEquals(fragment.items.size(), fragment.recyclerView.getAdapter().getItemCount());
        }
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilAnEmptyPage() throws InterruptedException {
        MainActivity activity = launch();
        MediaListFragment<?> fragment = show(activity, R.id.menu_tracks);
        assertEquals(20, fragment.items.size());
        // Showing position 19 binds the last row, and that bind calls loadMore. The second page
        // brings the list from 20 to 25.
        fragment.recyclerView.scrollToPosition(19);
        assertTrue(waitUntil(() -> fragment.items.size() == 25 && !fragment.loading));
        assertEquals("Silver Line", name(fragment.items.get(20)));
        fragment.recyclerView.scrollToPosition(24);
        // Binding row 24 requests another page, and that page ends the paging. Afterwards pageInfo
        // holds 25 for both page and page count.
        assertTrue(waitUntil(() -> fragment.pageInfo != null && !fragment.loading));
        Pagination stop = fragment.pageInfo;
        assertEquals(25, stop.getPage());
        assertEquals(25, stop.getPageCount());
        // Once paging has ended, loadMore starts nothing: loading stays false and the list stays
        // at 25.
        fragment.loadMore();
        assertFalse(fragment.loading);
        assertEquals(25, fragment.items.size());
    }

    @Test
    public void aListWhoseViewIsMadeAgainShowsEachItemOnce() throws InterruptedException {
        MainActivity activity = launch();
        MediaListFragment<?> fragment = show(activity, R.id.menu_tracks);
        // Detaching and attaching destroys and recreates the fragment's view while the fragment
        // object lives on. The list must still hold 20 items, so recreating the view does not
        // append a second copy of the first page.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(waitUntil(() -> !fragment.loading));
        assertEquals(20, fragment.items.size());
    }

    @Test
    public void failedRequestShowsTheErrorViewAndATapRetries() throws InterruptedException {
        // Pointing the backend URL at a missing path before launch makes the first request fail.
        System.setProperty("backend.url", backend.url() + "/missing");
        MainActivity activity = launch();
        View error = activity.findViewById(R.id.error_container);
        assertTrue(waitUntil(() -> error.getVisibility() == View.VISIBLE));
        MediaListFragment<?> fragment = (MediaListFragment<?>) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment.items.isEmpty());

        System.setProperty("backend.url", backend.url());
        // The click hides the error view at once, without waiting for the retried request. The
        // retry uses the restored URL and loads the nine featured items.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(waitUntil(() -> fragment.items.size() == 9));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void answerWithNoItemsShowsTheEmptyView() throws Exception {
        File catalogue = File.createTempFile("empty", ".tsv");
        // The catalogue holds only its header row, so every list answers with no items.
        Files.write(catalogue.toPath(), List.of("kind\tid\tn\tan\tfeatured\tlistens_week"));
        Backend empty = new Backend(0, catalogue.toPath());
        System.setProperty("backend.url", empty.url());
        try {
            MainActivity activity = launch();
            assertTrue(waitUntil(() -> activity.findViewById(R.id.search_error_container).getVisibility() == View.VISIBLE));
            // An empty answer shows the empty view, not the error view.
            assertEquals(View.GONE, activity.findViewById(R.id.error_container).getVisibility());
        } finally {
            empty.stop();
        }
    }

    @Test
    public void rotationChangesGridColumnsAndPadding() throws InterruptedException {
        MainActivity activity = launch();
        MediaListFragment<?> fragment = show(activity, R.id.menu_albums);
        // The same layout manager and view are checked after each change, which shows that the
        // span count and padding are updated on them in place.
        GridLayoutManager grid = (GridLayoutManager) fragment.recyclerView.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(3, grid.getSpanCount());
        // Landscape uses three columns and adds the horizontal margin as left padding. Portrait
        // goes back to two columns with no padding.
        assertEquals(margin, fragment.recyclerView.getPaddingLeft());

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        assertEquals(2, grid.getSpanCount());
        assertEquals(0, fragment.recyclerView.getPaddingLeft());
    }

    /** Collects one answer of JamendoApi. */
    private static class Result<T> implements JamendoApi.ResultCallback<T> {
        final List<String> names = new ArrayList<>();
        int loaded;
        int errors;

        @Override
        public void onLoaded(List<T> items, Pagination header) {
            loaded++;
            for (T item : items) {
                names.add(name(item));
            }
        }

        @Override
        public void onError() {
            errors++;
        }
    }

    @Test
    public void apiCallsWithoutAScreenReturnTheRightTracks() throws Exception {
        Result<Track> albumTracks = new Result<>();
        Result<Track> artistTracks = new Result<>();
        Result<Track> search = new Result<>();
        // A builder fed only an id is enough for these requests: album 103 and artist 2 select
        // their tracks, with page 0 requested each time.
        JamendoApi.TrackRequests.getAlbumTracks(new Album.AlbumBuilder().fromJson(new JSONObject("{\"id\":103}")).build(), 0, albumTracks);
        JamendoApi.TrackRequests.getArtistTracks(new Artist.ArtistBuilder().fromJson(new JSONObject("{\"id\":2}")).build(), 0, artistTracks);
        // The query contains a space and an ampersand. They have to reach the backend as one value
        // rather than split the query string, for the single matching title to come back.
        JamendoApi.TrackRequests.searchTracks("k & r", 0, search);
        // All three requests are in flight together, so the wait sums their loaded counts and
        // finishes when each has answered once.
        assertTrue(waitUntil(() -> albumTracks.loaded + artistTracks.loaded + search.loaded == 3));
        assertEquals(List.of("Glass House", "Echo Park", "Thunder Bay"), albumTracks.names);
        assertEquals(List.of("Meadow Run", "Golden Hour", "Winter Sun", "Silver Line", "High Tide", "Ember Glow"), artistTracks.names);
        assertEquals(List.of("Rock & Roll Heart"), search.names);
    }

    @Test
    public void eachRequestFailureReachesOnErrorOnce() throws Exception {
        // Port 0 gives each extra backend a free port. This one accepts the request and then
        // throws while building its answer.
        Backend broken = new Backend(0, new File("stubs/catalogue.tsv").toPath()) {
            @Override
            protected String answer(String kind, Map<String, String> params, String images) {
                throw new IllegalStateException("second step fails");
            }
        };
        // This backend answers with JSON that is cut off, so parsing the answer fails.
        Backend malformed = new Backend(0, new File("stubs/catalogue.tsv").toPath()) {
            @Override
            protected String answer(String kind, Map<String, String> params, String images) {
                return "{\"r\":[";
            }
        };
        try {
            // Covers three failures in turn: a missing path, a backend that throws and an
            // unparsable body.
            for (String url : new String[]{backend.url() + "/missing", broken.url(), malformed.url()}) {
                System.setProperty("backend.url", url);
                Result<Track> result = new Result<>();
                JamendoApi.TrackRequests.getTracks(JamendoApi.TrackRequests.TrackOrder.NAME, 0, result);
                assertTrue(url, waitUntil(() -> result.errors > 0));
                // After the first error, the test waits a while and runs the looper again, so a
                // second delivery would be counted. Each failure must give exactly one onError and
                // no onLoaded.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(url, 1, result.errors);
                assertEquals(url, 0, result.loaded);
            }
        } finally {
            broken.stop();
            malformed.stop();
        }
    }
}
