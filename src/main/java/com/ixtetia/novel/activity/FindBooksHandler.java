package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

import com.ixtetia.novel.view.SubscribeView;

final class FindBooksHandler implements Handler.Callback {
	final ActFindBooks books;

	FindBooksHandler(ActFindBooks books) {
		this.books = books;
	}

	/**
	 * For what 0–2, obj must be an Integer page index; it is passed along with the tab index,
	 * which is the message code. For what 10, obj must be a SubscribeView. Other codes are ignored.
	 */
	public final boolean handleMessage(Message message) {
		int i = message.what;
		switch (message.what) {
		case 0:
			int j = ((Integer) message.obj).intValue();
			ActFindBooks.showRankResult(books, books.rankGroup, j, i);
			break;

		case 1:
			int k = ((Integer) message.obj).intValue();
			ActFindBooks.showClassifyResult(books, books.classifyGroup, k, i);
			break;

		case 2:
			int l = ((Integer) message.obj).intValue();
			ActFindBooks.showLabelResult(books, books.labelGroup, l, i);
			break;

		case 10:
			SubscribeView subscribeview = (SubscribeView) message.obj;
			subscribeview.stopLoading();
			subscribeview.showContent();
			break;
		}

		return true;
	}
}
