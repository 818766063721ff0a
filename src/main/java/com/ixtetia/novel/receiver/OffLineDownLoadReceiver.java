/*
 * Lets an ActCatalogList refresh its chapter list when an offline-download broadcast arrives. The
 * activity builds this receiver with itself as the context and calls register, which listens for
 * the offline-download action on that same context.
 */
package com.ixtetia.novel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtetia.novel.activity.ActCatalogList;

public class OffLineDownLoadReceiver extends BroadcastReceiver {
    private Context context;
    private OffLineDownLoadReceiver selfReceiver;

    public OffLineDownLoadReceiver(Context context) {
        super();
        this.context = context;
        selfReceiver = this;
    }

    public final void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixtetia.novel.offlinedownload");
        context.registerReceiver(selfReceiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The instanceof check guards the cast of the context stored at construction.
        if (intent.getAction().equals("com.ixtetia.novel.offlinedownload")
                && context instanceof ActCatalogList) {
            ActCatalogList list = (ActCatalogList) this.context;
            list.refreshChapterAdapter();
        }
    }

}
