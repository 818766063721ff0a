package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.OnRefreshListener;

final class MainMenuActionListener implements OnRefreshListener {
	final ActMain main;

	MainMenuActionListener(ActMain main) {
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
