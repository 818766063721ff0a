package com.ixtetia.novel.view;

/**
 * Listener for the last list item coming into view (PullToRefreshAdapterViewBase holds one, no call on it is left).
 */
public interface LoadMoreListener {
}
