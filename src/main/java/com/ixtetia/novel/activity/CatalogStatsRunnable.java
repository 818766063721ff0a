/*
 * Sends a fresh message with what set to 30 to catalogHandler, so CatalogHandler's code 30 step
 * runs on the handler's thread.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

final class CatalogStatsRunnable
    implements Runnable
{

    CatalogStatsRunnable(ActCatalogList catalogList)
    {
        this.catalogList = catalogList;
    }

    @Override
    public final void run()
    {
        Message msg = new Message();
        msg.what = 30;
        catalogList.catalogHandler.sendMessage(msg);
    }

    final ActCatalogList catalogList;
}
