/*
 * On click, opens the search screen's managed dialog with id 0, which the activity builds in its
 * dialog creation callback.
 */
package com.ixtetia.novel.activity;

import android.view.View;

final class ShowSearchDialogListener implements View.OnClickListener {

    final ActSearchBooks books;

    ShowSearchDialogListener(ActSearchBooks books) {
        this.books = books;
    }

    @Override
    public final void onClick(View v) {
        books.showDialog(0);
    }
}
