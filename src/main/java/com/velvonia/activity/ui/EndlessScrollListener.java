package com.velvonia.activity.ui;

import android.widget.AbsListView;

/**
 * Paging listener for the ListViews: when the list is scrolled to within
 * visibleThreshold rows of its end it asks for the next page.
 * The first page (0) is loaded by the screen itself; onLoadMore then gets
 * the page index 1, 2, 3... which the screens send to the server as skip
 * (the server answers rows skip*limit .. skip*limit+limit-1).
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 4;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;
    private int startingPageIndex = 0;

    public EndlessScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // the list was cleared (reload): start again from the first page
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // a page has arrived
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))) {
            loading = onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // page: index of the page to load (1 for the second page); return true while it loads
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
