/*
 * Handles a tap on the update push notification. It clears the service's pending notification,
 * cancels the shown one, then brings the app forward. For the default push type 1, if no app
 * activity is on top, it reopens the last running task whose base activity is in the app package.
 * If there is no such task and ActMain is not running, it starts ActMain instead, passing the gid
 * and a click_push flag.
 */
package com.ixtetia.novel.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtetia.novel.activity.ActMain;
import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.util.Logger;

import java.util.List;

public class PushClickReceiver extends BroadcastReceiver {
	/**
	 * Set during the task scan and read when reopening that task, and it keeps its last value
	 * across broadcasts handled by the same instance.
	 */
	private String taskClassName = null;
	private String tag = "PushClickReceiver";


	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(tag, "onReceive --- > ");
		// The tap consumes the notification, so the stored pending one is dropped and the shown
		// one cancelled.
		CheckNovelUpdateService.pendingNotification = null;
		NotificationManager notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationService.cancel(CheckNovelUpdateService.notificationId);
		if (intent != null) {
			boolean isStart = false;
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> infos = am.getRunningTasks(Integer.MAX_VALUE);
			for (RunningTaskInfo info : infos) {
				if (ActMain.class.getName().equals(info.baseActivity.getClassName())) {
					isStart = true;
					break;
				}
			}

			boolean isBookTop = false;

			// Only the foreground task is checked here, and any app class on top means the user is
			// already in the app, so nothing gets opened.
			RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
			if(runningTaskInfo.topActivity.getClassName().contains("com.ixtetia.novel")){
				isBookTop = true;
			}

			int taskId = -1;
			infos = am.getRunningTasks(Integer.MAX_VALUE);
			for (RunningTaskInfo info : infos) {
				String topActivityClassName = null;
				String baseActivityClassName = null;
				try {
					topActivityClassName = info.topActivity.getClassName();
					baseActivityClassName = info.baseActivity.getClassName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.debug(tag, "topActivity = " + topActivityClassName + " , baseActivity = " + baseActivityClassName);
				// Later matches overwrite earlier ones, so the last matching task in the list
				// wins.
				if (baseActivityClassName != null && baseActivityClassName.contains("com.ixtetia.novel")) {
					taskId = info.id;
					taskClassName = baseActivityClassName;
					Logger.debug(tag, "taskClassName== " + taskClassName);
				}
			}
			// A missing push_type counts as type 1, and any other type opens nothing.
			int pushType = intent.getIntExtra("push_type", 1);
			Logger.debug(tag,"taskId = " + taskId + " , isStart = " + isStart + " , isBookTop = " + isBookTop);

			Class<?> clazz = null;
			if (pushType == 1) {
				if (!isBookTop) {
					if (taskId != -1) {
						if (taskClassName != null) {
							Intent i = new Intent();
							i.setClassName(context, taskClassName);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								Logger.debug(tag, "startActivity taskClassName== " + taskClassName);
								context.startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else if (!isStart) {
						clazz = ActMain.class;

						Intent mainIntent = new Intent();

						if (clazz != null) {
							// A gid of 0 means no book was given, so ActMain starts without
							// extras.
							int gid = intent.getIntExtra("gid", 0);
							mainIntent.setClass(context, clazz);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (gid != 0) {
								mainIntent.putExtra("gid", gid);
								mainIntent.putExtra("click_push", true);
							}
							context.startActivity(mainIntent);
						}
					}
				}
			}
		}
	}
}
