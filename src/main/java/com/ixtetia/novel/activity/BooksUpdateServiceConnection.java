/*
 * Once the update service is bound, stores it on the shelf screen and, if the shelf holds any
 * books, starts one update task covering all of them.
 */
package com.ixtetia.novel.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtetia.novel.service.UpdateBinder;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.Logger;

import java.util.ArrayList;

final class BooksUpdateServiceConnection implements ServiceConnection {

    final ActMainBooks books;

    BooksUpdateServiceConnection(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be an UpdateBinder, or the cast throws.
        books.updateService = ((UpdateBinder) service).getService();

        Logger.log("onServiceConnected", (books.updateService == null) + "");
        // An empty shelf starts no update; the service reference is still kept.
        if (books.bookRackManager.getBookCount() > 0) {
            ArrayList shelfBooks = books.bookRackManager.getBooks();
            Logger.d(ActMainBooks.TAG, "auto-updateService" + books.updateService);
            Logger.d(ActMainBooks.TAG, "自动-更新服务");
            // The task is built from the shelf's current books and the activity, which BookHelper
            // receives as its context.
            books.updateService.startUpdate(BookHelper.createUpdateTask(shelfBooks, books));
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
