package com.ixtetia.novel.view;

/**
 * Listener for a tap on an empty list (PullToRefreshAdapterViewBase holds one, no call on it is left).
 */
public interface EmptyViewClickListener {
}
