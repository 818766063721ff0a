/*
 * Runnable that asks the input method manager to show the soft keyboard for the stored view in
 * ActFindBooks, with flags 0; a null view makes it do nothing.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FindBooksShowKeyboard implements Runnable {
	final ActFindBooks books;

	final View view;

	FindBooksShowKeyboard(ActFindBooks books, View view) {
		this.books = books;
		this.view = view;
	}

	public final void run() {
		InputMethodManager inputMethodManager = (InputMethodManager) books.getSystemService("input_method");
		if (view != null) {
			inputMethodManager.showSoftInput(view, 0);
		}
		if (view != null) {
			inputMethodManager.isActive();
		}
	}
}
