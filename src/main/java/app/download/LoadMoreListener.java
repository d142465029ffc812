package app.download;

/**
 * Asked for the next page when a list has shown its last item.
 */
public interface LoadMoreListener {
    void loadMore();
}
