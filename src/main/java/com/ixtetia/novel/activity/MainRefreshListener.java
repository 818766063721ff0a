package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.MenuActionListener;

final class MainRefreshListener implements MenuActionListener {
	final ActMain main;

	MainRefreshListener(ActMain main) {
		this.main = main;
	}

	@Override
	public final void onMenuAction() {
		if (main.pullRefreshList.isRefreshing()) {
			main.onPullRefresh();
		} else {
			main.refreshBookList();
		}
	}
}
