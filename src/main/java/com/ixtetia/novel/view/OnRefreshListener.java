package com.ixtetia.novel.view;

/**
 * Called when the user has pulled the list down past the header and let go.
 */
public interface OnRefreshListener {
	void onRefresh();
}
