package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Any message hides the download button. The message content is never read.
 */
final class BookCoverHideDownloadHandler extends Handler
{
    BookCoverHideDownloadHandler(ActBookCover bookcover)
    {
        super();
        bookCover = bookcover;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        // Visibility 4 is View.INVISIBLE, so the button keeps its layout space.
        bookCover.downloadButton.setVisibility(4);
    }

    final ActBookCover bookCover;
}
