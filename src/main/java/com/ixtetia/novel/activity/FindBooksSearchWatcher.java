package com.ixtetia.novel.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class FindBooksSearchWatcher implements TextWatcher {
	final ActFindBooks books;

	FindBooksSearchWatcher(ActFindBooks books) {
		this.books = books;
	}

	/**
	 * Empty text hides the clear button. Non-empty text shows the button and moves the cursor to
	 * the end.
	 */
	public final void afterTextChanged(Editable editable) {
		if (!editable.toString().equals("")) {
			books.clearButton.setVisibility(View.VISIBLE);
			books.searchInput.setSelection(books.searchInput.getText().toString().length());
		} else {
			books.clearButton.setVisibility(View.GONE);
		}
	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}
}
