/*
 * Receives the download service binding for the shelf screen, starts or stops the download
 * animation to match the service's state, and publishes the service application-wide.
 */
package com.ixtetia.novel.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.service.DownloadBinder;

final class BooksDownloadServiceConnection implements ServiceConnection {

    final ActMainBooks books;

    BooksDownloadServiceConnection(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a DownloadBinder, or the cast throws.
        books.downloadService = ((DownloadBinder) service).getService();
        if (books.downloadService != null) {
            if (books.downloadService.hasActiveTask())
                books.setDownloadAnimating(true);
            else
                books.setDownloadAnimating(false);
        }
        // Stored even when null. BookCoverLoadTask reads this application-wide reference to decide
        // whether it must bind the service itself.
        ProApplication.setDownloadService(books.downloadService);
    }

    /**
     * A disconnect leaves books.downloadService and the application-wide reference as they were.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
