package com.ixtetia.novel.util;

/**
 * The network type for the whole app: ConnectivityManager.TYPE_MOBILE, TYPE_WIFI, or -1 offline.
 * AppUtils.init reads it at launch and ConnectionChangeReceiver keeps it current.
 */
public class NetworkState {
    public static int networkType = 1;
}
