/*
 * Base fragment for paged media lists. Subclasses supply the title, layout manager, adapter, and a
 * loadPage that requests a page with this fragment as the result callback. Results arrive in
 * onLoaded, which appends to the shared items list, refreshes the adapter and records pagination
 * for loadMore; failures arrive in onError. The loading flag is set by loadPage and cleared by
 * both callbacks, which keeps loadMore from starting a second request. onCreateView must build the
 * views before the first loadPage, because both callbacks use swipeRefresh, the adapter and the
 * status views.
 */
package app.ui.lists;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.freedomlabs.free.music.archive.R;

import api.JamendoApi;
import api.Pagination;
import app.download.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaListFragment<T> extends Fragment implements JamendoApi.ResultCallback<T>, LoadMoreListener {
    public RecyclerView recyclerView;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public View errorView;
    private View emptyView;
    public SwipeRefreshLayout swipeRefresh;
    public Pagination pageInfo;
    /**
     * Subclasses hand this same list to their adapters; it is appended to and cleared in place
     * rather than reassigned.
     */
    public List<T> items = new ArrayList<>();
    public boolean loading = false;

    @Override
    public void onError() {
        // Stops the spinner and clears loading. The error view appears only when nothing has
        // loaded yet, so items already shown stay visible after a later page fails.
        swipeRefresh.setRefreshing(false);
        loading = false;
        if (items.isEmpty()) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public abstract void loadPage(int pageNumber);

    public abstract RecyclerView.Adapter createAdapter();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract String getTitle();

    @Override
    public void loadMore() {
        if (!loading) {
            // When pagination is known, more is requested only while page is below pageCount,
            // passing the current page value; without pagination, the current item count is passed
            // instead.
            if (pageInfo != null && pageInfo.getPage() < pageInfo.getPageCount()) {
                loadPage(pageInfo.getPage());
            } else if (pageInfo == null) {
                loadPage(items.size());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
        View view = inflater.inflate(R.layout.fragment_most_recent, container, false);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is disabled, so the layout serves only as a progress indicator; it is
        // switched on here through post and switched off in onLoaded.
        swipeRefresh.setEnabled(false);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        errorView = view.findViewById(R.id.error_container);
        // Retries from the first page. The listener reads emptyView only when clicked, after it
        // has been assigned below.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(true);
                loadPage(0);
            }
        });
        emptyView = view.findViewById(R.id.search_error_container);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(true);
                loadPage(0);
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        // Landscape padding is applied here at creation; onConfigurationChanged keeps it in step
        // after rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
        }

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The first page is requested only after the adapter is attached, so onLoaded can refresh
        // it. Items kept from an earlier view are dropped, so that page is not appended twice.
        items.clear();
        loadPage(0);
        return view;
    }

    @Override
    public void onLoaded(List<T> items, Pagination pageInfo) {
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
        // Clears loading and appends the new items to the list the adapter shows before notifying
        // it.
        loading = false;
        this.pageInfo = pageInfo;
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
        // An empty page after earlier items ends paging: page and page count are both set to the
        // item count. With 40 items, loadMore's check 40 < 40 fails and no further pages are
        // requested.
        if (!this.items.isEmpty() && items.isEmpty()) {
            Pagination more = new Pagination();
            more.setPage(this.items.size());
            more.setPageCount(this.items.size());
            this.pageInfo = more;
        }
        // A successful response with no items at all shows emptyView rather than errorView.
        if (this.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
            recyclerView.setPadding(padding, 0, padding, 0);
            // Span counts of 3 and 2 match the columns the grid subclasses choose at creation;
            // linear layouts only get the padding.
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(3);
            }
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(2);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
