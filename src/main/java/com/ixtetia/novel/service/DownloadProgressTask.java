/*
 * Turns one batch's progress into a notification and a callback step. DownloadService.postProgress
 * posts an instance to the service handler after each batch, with the index of the last chapter
 * loaded and the chapter count. Throttle state lives on the service (maxPercent,
 * lastNotifiedIndex, lastNotifyTime, notifyManager) and is read and updated here; downloadBook
 * resets the first two for each book. Every notice uses DownloadService.NOTIFICATION_ID, so each
 * one replaces the last.
 */
package com.ixtetia.novel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixtetia.novel.R;
import com.ixtetia.novel.activity.ActDownloadManager;
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.receiver.DownBookClickReceiver;
import com.ixtetia.novel.service.bean.DownloadTask;

final class DownloadProgressTask implements Runnable {
	  final DownloadService service;
	  final int index;
	  final int total;
	  final DownloadTask task;
	 
	  DownloadProgressTask(
	    DownloadService service, 
	    int index,
	    int total,
	    DownloadTask task)
	  {
	    this.service = service;
	    this.index = index;
	    this.total = total;
	    this.task = task;
	  }
	 
	  @Override
	  public final void run() {
	    long now = System.currentTimeMillis();
		int percent = 0;
		try {
			// index is zero-based, hence the +1: index 9 of 120 gives 10*100/120 = 8. A zero total
			// throws ArithmeticException, which is caught, leaving percent at 0.
			percent = (index + 1) * 100 / total;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// maxPercent only rises here; downloadBook puts it back to 0 at the start of each book.
		if (percent > service.maxPercent) {
			service.maxPercent = percent;
		}
		// Reads as (gap && delay) || percent == 100: index must be more than 10 past the last
		// notice and over 2000 ms must have passed since it. For example, last 0 and index 19
		// passes the gap test, and the final step always passes.
		if (index - 10 > service.lastNotifiedIndex && (now - service.lastNotifyTime) > 2000 || percent == 100) {
			// The download thread marks the task FINISH or REFRESH right after posting the last
			// batch, so the 100% notice is shown whatever state this runs in.
			if (task.state == DownloadState.DOWNLOADING || percent == 100) {
				String bookName = task.book.name;
				if (service.notifyManager == null) {
					service.notifyManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
				}
				Notification notification = new Notification();
				notification.icon = R.drawable.ic_launcher;
				notification.tickerText = service.getString(R.string.download_ticker_prefix) + bookName + "》";
				notification.when = System.currentTimeMillis();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				int gid = -1;
				notification.contentView = new RemoteViews(service.getPackageName(), R.layout.download_notification);
				notification.contentView.setTextViewText(R.id.notify_description, bookName);
				// Clamped so the counter never shows more than total.
				int shownIndex = index + 1;
				if (shownIndex > total) {
					shownIndex = total;
				}
				// Only the final notice carries the book's gid, and that switches the click target
				// below.
				if (percent == 100) {
					gid = task.book.gid;
				}
				notification.contentView.setTextViewText(R.id.notify_desesc, shownIndex + "/" + total + "  " + percent + "%");
				Intent gotoViewDownloadIntent = null;
				PendingIntent contentIntent = null;
				// A positive gid routes the click through DownBookClickReceiver with the gid
				// extra; earlier notices open ActDownloadManager.
				if (gid > 0) {
					gotoViewDownloadIntent = new Intent(service, DownBookClickReceiver.class);
					gotoViewDownloadIntent.setAction("com.ixtetia.novel.CLICK_DOWN_BOOK");
					gotoViewDownloadIntent.putExtra("gid", gid);
					contentIntent = PendingIntent.getBroadcast(service.getApplicationContext(), 0, gotoViewDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				} else {
					gotoViewDownloadIntent = new Intent(service, ActDownloadManager.class);
					contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, gotoViewDownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				notification.contentIntent = contentIntent;
				service.notifyManager.notify(DownloadService.NOTIFICATION_ID, notification);
			}
			// The marks advance whenever the test above passed, even if the state check skipped
			// the notice.
			service.lastNotifiedIndex = index;
			service.lastNotifyTime = now;
		}
		// Each progress step reports through onProgress while the task is downloading.
		if (task != null && task.state == DownloadState.DOWNLOADING) {
			task.callback.onProgress(task.book.gid);
		}
	  }
	}
