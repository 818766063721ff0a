package com.ixtetia.novel.activity;

import java.util.concurrent.Callable;

import org.json.JSONException;

import com.ixtetia.novel.api.BookRepository;

final class FindBooksRankTask implements Callable {
	final ActFindBooks books;

	final int pageIndex;

	final int messageWhat;

	FindBooksRankTask(ActFindBooks books, int index, int what) {
		this.books = books;
		this.pageIndex = index;
		this.messageWhat = what;
	}

	/**
	 * Loads the rank list into rankGroup, then notifies findBooksHandler with the boxed page index. A
	 * JSONException skips the message.
	 */
	public final Object call() throws JSONException {
		books.rankGroup = BookRepository.getRankList();
		books.findBooksHandler.obtainMessage(messageWhat, this.pageIndex).sendToTarget();
		return null;
	}
}
