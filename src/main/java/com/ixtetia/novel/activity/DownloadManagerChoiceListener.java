package com.ixtetia.novel.activity;

import android.content.DialogInterface;

/**
 * Index 0 downloads the selected book whole, index 1 from its current chapter.
 */
final class DownloadManagerChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    DownloadManagerChoiceListener(ActDownloadManager manager)
    {
        downloadManager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Any other value, such as a dialog button id, changes nothing.
        switch(which)
        {
        case 0:
            downloadManager.adapter.downloadBook(downloadManager.selectedBook, true);
            break;
        case 1:
            downloadManager.adapter.downloadBook(downloadManager.selectedBook, false);
            break;
        }
    }

    final ActDownloadManager downloadManager;
}
