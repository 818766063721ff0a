/*
 * Runnable that hides the soft keyboard in ActFindBooks through the focused view's window token; a
 * null stored view or no focused view makes it a no-op.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FindBooksHideKeyboard implements Runnable {
	final ActFindBooks books;

	final View view;

	FindBooksHideKeyboard(ActFindBooks books, View view) {
		this.books = books;
		this.view = view;
	}

	public final void run() {
		if (view != null && books.getCurrentFocus() != null) {
			((InputMethodManager) books.getSystemService("input_method")).hideSoftInputFromWindow(books
					.getCurrentFocus().getWindowToken(), 2);
		}
	}
}
