/*
 * obtainMessage(10) takes a pooled message that targets detailHandler, so the work for code 10
 * runs on that handler's thread whichever thread runs this.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

/**
 * Sends code 10 to detailHandler.
 */
final class FindBookDetailRunnable
    implements Runnable
{

    FindBookDetailRunnable(ActFindBookDetail actfindbookdetail)
    {
        findDetail = actfindbookdetail;
    }

    @Override
    public final void run()
    {
        Message msg = findDetail.detailHandler.obtainMessage(10);
        msg.sendToTarget();
    }

    final ActFindBookDetail findDetail;
}
