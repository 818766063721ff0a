// Stand-in for the AdsMogo ad SDK log switch and logger: logs nothing.
package com.adsmogo.util;

public class L {

    public static boolean debug;

    public static void e(String tag, String msg) {
    }
}
