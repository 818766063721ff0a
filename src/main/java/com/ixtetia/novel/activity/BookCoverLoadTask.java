/*
 * Runs off the caller's thread to fetch the cover data for the book whose id is in cover.gid,
 * stores it on the activity and signals the activity's handler. Afterwards it binds the download
 * service if the application has none registered yet.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.util.BookHelper;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class BookCoverLoadTask implements Callable {

    final ActBookCover cover;

    BookCoverLoadTask(ActBookCover cover) {
        this.cover = cover;
    }

    @Override
    public final Object call() throws JSONException {
        // bookCover is assigned before the message goes out, so the handler can read it. A
        // JSONException thrown here leaves call before any message is sent.
        cover.bookCover = BookRepository.getBookCover(cover.gid);
        // The empty message has what 0; its arrival is the only signal.
        Message message = new Message();
        cover.coverHandler.sendMessage(message);

        if (ProApplication.getDownloadService() == null) {
            BookHelper.bindDownloadService(cover);
        }
        return null;
    }
}
