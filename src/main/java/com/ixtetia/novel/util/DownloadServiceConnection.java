/*
 * Connection shared by BookHelper.bindDownloadService. When binding completes, it unwraps the
 * DownloadBinder and stores the service in ProApplication, where every BookHelper service call
 * looks it up. Disconnection does nothing, so the stored reference is left as it is.
 */
package com.ixtetia.novel.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.service.DownloadBinder;
import com.ixtetia.novel.service.DownloadService;

final class DownloadServiceConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast requires the IBinder to be a DownloadBinder.
		DownloadBinder binder = (DownloadBinder) service;
		DownloadService downService = binder.getService(); // 获取下载服务并保存到Application
		ProApplication.setDownloadService(downService);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
