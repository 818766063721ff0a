/*
 * Handles the shelf screen's messages by code: 12 resets the back-press count, 20 and 22 show and
 * hide the toolbar, and 23 reloads the books and the menu. Other codes are ignored.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class BooksMessageHandler implements Handler.Callback {
    final ActMainBooks books;

    BooksMessageHandler(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 12:
                ActMainBooks.resetBackPressCount(books);
                break;
            case 20:
                books.toolbarLayout.setVisibility(View.VISIBLE);
                break;
            case 22:
                books.toolbarLayout.setVisibility(View.GONE);
                break;
            case 23:
                books.refreshBooks();
                books.menuHelper.refresh();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
