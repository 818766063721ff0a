package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

final class ActBookCoverHandler implements Handler.Callback {
	final ActBookCover cover;

	ActBookCoverHandler(ActBookCover cover) {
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
