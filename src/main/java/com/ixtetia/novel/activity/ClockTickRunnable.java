/*
 * Shows the current time in the reader's footer and reschedules novel.clockTask for the start of
 * the next second. The chain stops once the reader is destroyed or has no footer view.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;

final class ClockTickRunnable implements Runnable {

    final Handler handler;
    final ActNovel novel;

    ClockTickRunnable(ActNovel novel, Handler handler) {
        super();
        this.novel = novel;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if ((!novel.destroyed) && novel.footerView != null) {
            novel.calendar.setTimeInMillis(System.currentTimeMillis());
            novel.footerView.setText(DateFormat.format("k:mm", this.novel.calendar));
            // uptimeMillis is used because postAtTime measures in that clock. At 12345 the next
            // run is at 1000 - 345 + 12345 = 13000.
            long l = SystemClock.uptimeMillis();
            // 对齐到下一整秒再刷新
            handler.postAtTime(novel.clockTask, 1000L - (l % 1000L) + l);
        }
    }
}
