package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

final class BookCoverShowHandler implements Handler.Callback {
	final ActBookCover cover;

	BookCoverShowHandler(ActBookCover cover) {
		this.cover = cover;
	}

	/**
	 * Every message, whatever its what, triggers showBookCover. It is always reported as handled.
	 */
	public final boolean handleMessage(Message message) {
		ActBookCover.showBookCover(cover);
		return true;
	}
}
