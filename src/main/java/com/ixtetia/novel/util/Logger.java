/*
 * Forwards each call to android.util.Log at a fixed level: d and debug both log at debug level,
 * info at info, error at error, and log at verbose.
 */
package com.ixtetia.novel.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }
}
