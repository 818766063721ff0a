/*
 * Runs the shelf's delete routine on the captured list of books when its dialog button is clicked.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

final class BooksDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ArrayList list;
    final ActMainBooks books;

    BooksDeleteConfirmListener(ActMainBooks books, ArrayList list) {
        this.books = books;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is not checked, so the listener acts the same on whichever button it is
        // attached to.
        ActMainBooks.deleteBooks(books, list);
    }
}
