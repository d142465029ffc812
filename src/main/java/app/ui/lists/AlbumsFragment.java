/*
 * Shows the month's popular albums in a grid, relying on MediaListFragment for paging, callbacks
 * and status views.
 */
package app.ui.lists;

import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AlbumAdapter;
import api.JamendoApi;
import app.model.Album;

public class AlbumsFragment extends MediaListFragment<Album> {
    @Override
    public String getTitle() {
        return "Albums";
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Two columns in portrait and three in landscape, the same span counts
        // MediaListFragment.onConfigurationChanged sets on rotation.
        int columns = 2;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        }
        return new GridLayoutManager(getActivity(), columns);
    }

    @Override
    public void loadPage(int pageNumber) {
        // Set before the request so loadMore ignores scrolls while this page is pending; this
        // fragment is passed as the callback that receives the result.
        loading = true;
        JamendoApi.AlbumRequests.getAlbums(JamendoApi.AlbumRequests.AlbumOrder.POPULARITY_MONTH, pageNumber, this);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new AlbumAdapter(this, items);
    }
}
