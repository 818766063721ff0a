/*
 * Copies a checkbox's state into ActMainBooks.selectionChecked. BooksRemoveTask reads that flag to
 * decide whether to delete a book's files.
 */
package com.ixtetia.novel.activity;

import android.widget.CompoundButton;

final class BooksCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ActMainBooks books;

    BooksCheckChangeListener(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        books.selectionChecked = isChecked;
    }
}
