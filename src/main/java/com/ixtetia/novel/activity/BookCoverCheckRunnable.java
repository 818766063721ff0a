package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.util.BookHelper;

/**
 * Checks whether this book has a download index. If so, it messages hideDownloadHandler.
 */
final class BookCoverCheckRunnable
    implements Runnable
{

    BookCoverCheckRunnable(ActBookCover bookcover)
    {
        bookCover = bookcover;
    }

    @Override
    public final void run()
    {
        int index = BookHelper.getDownIndex(bookCover, bookCover.gid);
        // A negative index sends nothing.
        if(index >= 0)
        {
            Message msg = bookCover.hideDownloadHandler.obtainMessage();
            msg.sendToTarget();
        }
    }

    final ActBookCover bookCover;
}
