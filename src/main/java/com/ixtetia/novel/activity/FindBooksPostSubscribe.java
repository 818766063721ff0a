package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.SubscribeView;

final class FindBooksPostSubscribe implements Runnable {
	final ActFindBooks books;

	final SubscribeView view;

	FindBooksPostSubscribe(ActFindBooks books, SubscribeView view) {
		this.books = books;
		this.view = view;
	}

	/**
	 * Sends the view as what 10 to findBooksHandler, which stops its loading and shows content.
	 */
	public final void run() {
		books.findBooksHandler.obtainMessage(10, view).sendToTarget();
	}
}
