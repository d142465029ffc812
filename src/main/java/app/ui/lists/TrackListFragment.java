/*
 * Shows tracks as a vertical list with dividers, loading pages ordered by total downloads and
 * setting the loading and refresh state held by MediaListFragment.
 */
package app.ui.lists;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.TrackAdapter;
import api.JamendoApi;
import app.model.Track;

public class TrackListFragment extends MediaListFragment<Track> {
    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The divider takes its orientation from the new layout manager, and each call adds one
        // more decoration to the recycler view.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation()));
        return layoutManager;
    }

    @Override
    public void loadPage(int pageIndex) {
        // Marks a load as pending and shows the refresh spinner when one exists; the fragment
        // itself is passed as the request's callback.
        this.loading = true;
        JamendoApi.TrackRequests.getTracks(JamendoApi.TrackRequests.TrackOrder.DOWNLOADS_TOTAL, pageIndex, this);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new TrackAdapter(this, this.items);
    }

    @Override
    public String getTitle() {
        return "Tracks";
    }
}
