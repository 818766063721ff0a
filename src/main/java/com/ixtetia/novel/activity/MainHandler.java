/*
 * Handles ActMain messages by code: 12 sets backPressCount to 0, 20 shows the toolbar, 22 hides
 * it, and 23 reloads the book list and refreshes bookListController. Other codes do nothing.
 * Returning false lets the Handler's own handleMessage run as well.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class MainHandler implements Handler.Callback {
	final ActMain main;

	MainHandler(ActMain main) {
		this.main = main;
	}

	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 12:
			main.backPressCount = 0;
			break;

		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 21:
		default:
			break;

		case 20:
			main.toolbarLayout.setVisibility(View.VISIBLE);
			break;

		case 22:
			main.toolbarLayout.setVisibility(View.GONE);
			break;

		case 23:
			main.refreshBookList();
			main.bookListController.refresh();
			break;
		}
		return false;
	}
}
