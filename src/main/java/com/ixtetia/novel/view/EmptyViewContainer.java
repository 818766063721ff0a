package com.ixtetia.novel.view;

import android.view.View;

/**
 * A refreshable view that shows its own empty view.
 */
public interface EmptyViewContainer {
	void setEmptyView(View view);
}
