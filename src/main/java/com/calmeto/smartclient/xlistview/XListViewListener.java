package com.calmeto.smartclient.xlistview;

/**
 * Callbacks of XListView: a pull down from the top asks for a refresh, a pull up at the end (or a
 * click on the footer) asks for the next page.
 */
public interface XListViewListener {
    /**
     * Runs on the UI thread from the touch handler. End it with stopRefresh.
     */
    void onRefresh();

    /**
     * Also fired by a footer click. End it with stopLoadMore.
     */
    void onLoadMore();
}
