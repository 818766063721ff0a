package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.util.BookHelper;

import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Background job that fetches the cover data, notifies the UI, then makes sure the download
 * service is bound.
 */
final class BookCoverFetchTask implements Callable
{

    BookCoverFetchTask(ActBookCover bookcover)
    {
        bookCover = bookcover;
    }

    /**
     * Stores the fetched cover, sends the cover handler an empty message, and binds the
     * download service if none is bound yet.
     */
    @Override
    public final Object call() throws JSONException
    {
        bookCover.bookCover = com.ixtetia.novel.api.BookRepository.getBookCover(bookCover.gid);
        // An empty message, so what is 0 and there is no payload. The handler reads bookCover
        // itself.
        Message message = new Message();
        bookCover.coverHandler.sendMessage(message);
        // Bind only when no service exists yet, so repeated loads do not bind twice.
        if (ProApplication.getDownloadService() == null)
            BookHelper.bindDownloadService(bookCover);
        return null;
    }

    final ActBookCover bookCover;
}
