/*
 * Starts the update-check service with its check action when the device's boot broadcast arrives,
 * so the novel update check runs after a reboot without the app being opened.
 */
package com.ixtetia.novel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetia.novel.service.CheckNovelUpdateService;

/**
 * Requires android.permission.RECEIVE_BOOT_COMPLETED.
 */

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, CheckNovelUpdateService.class);
        i.setAction(CheckNovelUpdateService.ACTION_CHECK_UPDATE);
        context.startService(i);
    }
}
