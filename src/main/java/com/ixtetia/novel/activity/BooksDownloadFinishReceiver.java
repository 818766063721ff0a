/*
 * Relays the three broadcasts ActMainBooks registers in onCreate: download_all_finish hides the
 * download icon, update_notify and download_finish reload the shelf, and other actions are
 * ignored.
 */
package com.ixtetia.novel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetia.novel.util.Logger;

public class BooksDownloadFinishReceiver extends BroadcastReceiver {

	final ActMainBooks activity;

	public BooksDownloadFinishReceiver(ActMainBooks books) {
		this.activity = books;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d(ActMainBooks.TAG,
				"action = " + intent.getAction());
		// Registered without a handler, so onReceive runs on the main thread and may touch the
		// activity's views.
		if (intent.getAction().equals(
				"com.ixtetia.novel.download_all_finish")) {
			activity.setDownloadAnimating(false);
		} else if (intent.getAction().equals(
				"com.ixtetia.novel.update_notify") || intent.getAction().equals(
						"com.ixtetia.novel.download_finish")) {
			activity.refreshBooks();
		}
	}
}
