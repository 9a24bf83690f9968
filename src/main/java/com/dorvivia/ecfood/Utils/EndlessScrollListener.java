package com.dorvivia.ecfood.Utils;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 * The caller loads page 1 itself and then calls setCurrentPage(0); currentPage counts the pages
 * asked for beyond the first, so the first onLoadMore after that delivers page 2. A load counts
 * as over once the list's item count grows; a page that adds nothing stops further loads until
 * the next reset.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);

    /**
     * Called when the caller starts a fresh page 1: the next count the list reports is its
     * baseline.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the scroll position matters here.
    }
}
