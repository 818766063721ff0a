/*
 * Tracks connectivity changes. On each connectivity broadcast it reads the active network and
 * records its type in the shared static NetworkState.networkType, then starts the update-check
 * service when that network is connected. The stored type is TYPE_MOBILE, TYPE_WIFI or -1. The
 * value -1 covers both other network types and the case of no active network, so readers of the
 * field see -1 as neither mobile nor Wi-Fi.
 */
package com.ixtetia.novel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.NetworkState;

/**
 * android.permission.ACCESS_NETWORK_STATE
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger.info(TAG, "ConnectivityReceiver.onReceive()...");
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null here means there is no active network at all.
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo != null) {
                int netType = netInfo.getType();
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    NetworkState.networkType = ConnectivityManager.TYPE_MOBILE;
                } else if (netType == ConnectivityManager.TYPE_WIFI) {
                    NetworkState.networkType = ConnectivityManager.TYPE_WIFI;
                } else {
                    NetworkState.networkType = -1;
                }

                Logger.info(TAG, "Network Type  = " + netInfo.getTypeName());
                Logger.info(TAG, "Network State = " + netInfo.getState());

                // A network can be reported before it is connected, for example while it is
                // connecting, and only a connected one triggers the update check.
                if (netInfo.isConnected()) {
                    Logger.info(TAG, "Network connected");
                    Intent i = new Intent(context, CheckNovelUpdateService.class);
                    i.setAction(CheckNovelUpdateService.ACTION_CHECK_UPDATE);
                    context.startService(i);
                }
            } else {
                Logger.error(TAG, "Network unavailable");
                NetworkState.networkType = -1;
            }
        }
    }

}
