package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

import com.ixtetia.novel.util.NetworkState;

import java.util.HashMap;

final class FindBookDetailHandler implements Handler.Callback {
	final ActFindBookDetail detail;

	FindBookDetailHandler(ActFindBookDetail detail) {
		this.detail = detail;
	}

	/**
	 * what 10 ends loading and removes the list footer if there is one. what 11 runs handleLoadResult
	 * with groupItem. Other codes are ignored.
	 */
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 10:
			detail.hideLoading();
			if (detail.footerView != null) {
				detail.listView.removeFooterView(detail.footerView);
			}

			if (NetworkState.networkType != -1) {
				new HashMap<String, String>().put("activity", "ActFindBookDetail");
			}
			break;

		case 11:
			ActFindBookDetail.handleLoadResult(detail, detail.groupItem);
			break;

		default:
			break;
		}

		return true;
	}
}
