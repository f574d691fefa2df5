package com.elvator.music.post;

/**
 * Paging details of a server list reply: the page number and whether another page follows.
 */
public class Pagination {
    /**
     * Until the setters run, page is 0 and hasNext is false, so no further page follows.
     */
    private int page;
    private boolean hasNext;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
