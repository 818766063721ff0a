package com.ixtetia.novel.adapter;

import java.util.HashMap;

/**
 * Receives the outcomes of ListLoadController's popup actions.
 */
public interface ListCallback {

	void onResult(HashMap checkedStates);

	void getScreenOffTimeout();

	void onFinish();

}
