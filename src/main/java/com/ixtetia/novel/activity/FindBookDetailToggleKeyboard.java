/*
 * Runnable that toggles the soft keyboard for ActFindBookDetail when the stored view is non-null
 * and the input method manager reports itself active; the view is only checked, never passed on.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FindBookDetailToggleKeyboard implements Runnable {
	final ActFindBookDetail activity;

	final View view;

	FindBookDetailToggleKeyboard(ActFindBookDetail detail, View view) {
		this.activity = detail;
		this.view = view;
	}

	public final void run() {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
		if (view != null && inputMethodManager.isActive()) {
			inputMethodManager.toggleSoftInput(1, 2);
		}
	}
}
