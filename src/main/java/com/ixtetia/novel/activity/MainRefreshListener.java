/*
 * Routes the list's refresh callback: while the list reports a pull in progress it calls
 * ActMain.onPullRefresh, otherwise it reloads the book list.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.OnRefreshListener;

final class MainRefreshListener implements OnRefreshListener {
	final ActMain main;

	MainRefreshListener(ActMain main) {
		this.main = main;
	}

	@Override
	public final void onRefresh() {
		if (main.pullRefreshList.isRefreshing()) {
			main.onPullRefresh();
		} else {
			main.refreshBookList();
		}
	}
}
