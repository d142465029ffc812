/*
 * Lists featured tracks ordered by weekly listens in a single column with dividers, on top of
 * MediaListFragment's paging and callbacks.
 */
package app.ui.lists;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.TrackAdapter;
import api.JamendoApi;
import app.model.Track;

public class FeaturedFragment extends MediaListFragment<Track> {
    @Override
    public String getTitle() {
        return "Featured";
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Reads recyclerView, so onCreateView must assign the view before calling this. Each call
        // adds one more divider decoration.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        return llm;
    }

    @Override
    public void loadPage(int pageNumber) {
        // Marks a request as pending so loadMore skips until onLoaded or onError clears the flag.
        loading = true;
        JamendoApi.TrackRequests.getFeaturedTracks(JamendoApi.TrackRequests.TrackOrder.LISTENS_WEEK, pageNumber, this);
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new TrackAdapter(this, items);
    }
}
