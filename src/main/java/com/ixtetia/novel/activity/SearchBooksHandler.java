/*
 * On code 1 it clears the search history list, refreshes its adapter and removes the clear-history
 * footer from the list. Every other code is ignored.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

final class SearchBooksHandler extends Handler
{
    SearchBooksHandler(ActSearchBooks searchBooks)
    {
        super();
        this.searchBooks = searchBooks;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1:
            searchBooks.history.clear();
            searchBooks.historyAdapter.notifyDataSetChanged();
            searchBooks.historyList.removeFooterView(searchBooks.clearHistoryFooter);
            break;
        }
    }

    final ActSearchBooks searchBooks;
}
