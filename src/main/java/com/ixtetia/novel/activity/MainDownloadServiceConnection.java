/*
 * Binding callback for the main screen's download service: it keeps the service on ActMain and
 * shares it through ProApplication, where BookCoverFetchTask looks before binding again.
 */
package com.ixtetia.novel.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.service.DownloadBinder;

final class MainDownloadServiceConnection implements ServiceConnection {
	final ActMain main;

	MainDownloadServiceConnection(ActMain main) {
		this.main = main;
	}

	/**
	 * The download indicator mirrors hasActiveTask. The service is passed to ProApplication even
	 * when null.
	 */
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder is assumed to be a DownloadBinder; any other binder throws ClassCastException
		// here.
		main.downloadService = ((DownloadBinder) ibinder).getService();
		if (main.downloadService != null) {
			if (main.downloadService.hasActiveTask()) {
				main.setDownloadIndicator(true);
			} else {
				main.setDownloadIndicator(false);
			}
		}
		ProApplication.setDownloadService(main.downloadService);
	}

	/**
	 * Disconnect clears nothing; both stored references stay as they were.
	 */
	public final void onServiceDisconnected(ComponentName componentname) {
	}
}
