/*
 * Hides the cover screen's download button for any message it receives; message.what is never
 * read. The no-argument Handler constructor binds it to the creating thread's Looper.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
        // INVISIBLE, not GONE, so the button keeps its layout space.
        bookCover.downloadButton.setVisibility(View.INVISIBLE);
    }

    final ActBookCover bookCover;
}
