/*
 * Listens for battery-change broadcasts and shows the charge as a fraction on the reader's battery
 * view, if that view exists.
 */
package com.ixtetia.novel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {

    final ActNovel novel;

    BatteryReceiver(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BATTERY_CHANGED")) {
            if (novel.batteryView != null) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // The cast to float keeps the division from being an integer division that would
                // drop the fraction; level 45 with scale 100 gives 0.45.
                novel.batteryView.setProgress((float) level / scale);
            }
        }
    }
}
