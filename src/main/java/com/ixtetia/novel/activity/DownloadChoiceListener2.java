package com.ixtetia.novel.activity;

import android.content.DialogInterface;

/**
 * Maps the choice list index to the Wi-Fi-only download setting for the selected book.
 */
final class DownloadChoiceListener2
    implements android.content.DialogInterface.OnClickListener
{

    DownloadChoiceListener2(ActDownloadManager manager)
    {
        downloadManager = manager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index 0 turns Wi-Fi-only on and index 1 turns it off. Any other value, such as a dialog
        // button id, changes nothing.
        switch(which)
        {
        case 0:
            downloadManager.adapter.setWifiOnly(downloadManager.selectedBook, true);
            break;
        case 1:
            downloadManager.adapter.setWifiOnly(downloadManager.selectedBook, false);
            break;
        }
    }

    final ActDownloadManager downloadManager;
}
