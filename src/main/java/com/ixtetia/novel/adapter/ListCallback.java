package com.ixtetia.novel.adapter;

import java.util.HashMap;

/**
 * Receives the outcomes of EditMenuController's popup actions.
 */
public interface ListCallback {

	void onResult(HashMap checkedStates);

	void onCancelEdit();

	void onFinish();

}
