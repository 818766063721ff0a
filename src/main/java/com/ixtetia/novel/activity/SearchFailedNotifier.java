package com.ixtetia.novel.activity;

import android.os.Message;

/**
 * Posts the failure code 10 to the result screen's handler.
 */
final class SearchFailedNotifier
    implements Runnable
{

    SearchFailedNotifier(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    @Override
    public final void run()
    {
        // obtainMessage reuses a pooled Message, and sendToTarget delivers it to searchHandler.
        Message msg = searchResult.searchHandler.obtainMessage(10);
        msg.sendToTarget();
    }

    final ActSearchResult searchResult;
}
