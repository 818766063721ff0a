package com.ixtetia.novel.activity;

import java.util.concurrent.Callable;

import org.json.JSONException;

import com.ixtetia.novel.api.BookRepository;

final class FindBooksLabelTask implements Callable {
	final ActFindBooks books;

	final int pageIndex;

	final int messageWhat;

	FindBooksLabelTask(ActFindBooks books, int index, int what) {
		this.books = books;
		this.pageIndex = index;
		this.messageWhat = what;
	}

	/**
	 * Loads hot labels for pageIndex into labelGroup, then notifies findBooksHandler with the boxed index.
	 * A JSONException skips the message.
	 */
	public final Object call() throws JSONException {
		books.labelGroup = BookRepository.getHotLabels(this.pageIndex);
		books.findBooksHandler.obtainMessage(messageWhat, this.pageIndex).sendToTarget();
		return null;
	}
}
