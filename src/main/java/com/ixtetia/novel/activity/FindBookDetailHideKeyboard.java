/*
 * Runnable that hides the soft keyboard in ActFindBookDetail through the focused view's window
 * token; it does nothing if the stored view is null or nothing has focus.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FindBookDetailHideKeyboard implements Runnable {
	final ActFindBookDetail activity;

	final View view;

	FindBookDetailHideKeyboard(ActFindBookDetail detail, View view) {
		this.activity = detail;
		this.view = view;
	}

	public final void run() {
		if (view != null && activity.getCurrentFocus() != null) {
			((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(activity
					.getCurrentFocus().getWindowToken(), 2);
		}
	}
}
