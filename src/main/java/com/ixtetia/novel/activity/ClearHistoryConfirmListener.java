/*
 * A dialog button that clears search history by sending message 1 to the search screen's handler,
 * then closing the dialog.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

final class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {

    final ActSearchBooks books;

    ClearHistoryConfirmListener(ActSearchBooks books) {
        this.books = books;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        books.handler.sendEmptyMessage(1);
        dialog.dismiss();
    }
}
