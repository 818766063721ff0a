/*
 * Responds to ActMain's edit mode toggle. Entering edit mode disables refresh on pullRefreshList
 * and pads the bottom bar by the action bar height. Leaving it removes the padding and turns
 * refresh back on only if books is not empty.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.ToggleListener;

final class MainEditModeListener implements ToggleListener {
	final ActMain main;

	MainEditModeListener(ActMain main) {
		this.main = main;
	}

	@Override
	public final void onToggle(boolean mode) {
		if (mode) {
			main.pullRefreshList.setRefreshDisabled(mode);
			main.bottomBarLayout.setPadding(0, 0, 0, (int) main.getResources().getDimension(R.dimen.action_bar_height));
		} else {
			if (main.books.size() != 0) {
				main.pullRefreshList.setRefreshDisabled(mode);
			}
			main.bottomBarLayout.setPadding(0, 0, 0, 0);
		}
	}
}
