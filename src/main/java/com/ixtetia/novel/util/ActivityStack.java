package com.ixtetia.novel.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The screens that are alive, in the order they were created.
 */
public class ActivityStack {
    private static final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
