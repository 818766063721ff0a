// Stand-in for the Baidu statistics SDK entry points the app calls (under the name the app
// calls them by): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class e {

    public static void a() {
    }

    public static void a(String appKey) {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }

    public static void a(Context context, SendStrategyEnum strategy) {
    }

    public static void a(Context context, String eventId, String label) {
    }
}
