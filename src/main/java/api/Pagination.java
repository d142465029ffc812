package api;

/**
 * Paging state of a list: the next page to request and the number of pages there are.
 */
public class Pagination {
    private int page;
    private int pageCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
