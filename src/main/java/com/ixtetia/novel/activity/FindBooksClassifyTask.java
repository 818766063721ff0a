package com.ixtetia.novel.activity;

import java.util.concurrent.Callable;

import org.json.JSONException;

import com.ixtetia.novel.api.BookRepository;

final class FindBooksClassifyTask implements Callable {
	final ActFindBooks books;

	final int pageIndex;

	final int messageWhat;

	FindBooksClassifyTask(ActFindBooks books, int index, int what) {
		this.books = books;
		this.pageIndex = index;
		this.messageWhat = what;
	}

	/**
	 * Loads the classify list into classifyGroup, then notifies findBooksHandler with the boxed page
	 * index. A JSONException skips the message.
	 */
	public final Object call() throws JSONException {
		books.classifyGroup = BookRepository.getClassifyList();
		books.findBooksHandler.obtainMessage(messageWhat, this.pageIndex).sendToTarget();
		return null;
	}
}
