/*
 * Remembers which books were active when the network dropped, so that only those resume on
 * reconnect; manager.downloadsPaused is shared with the screen and marks an outage as already
 * handled.
 */
package com.ixtetia.novel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.service.bean.DownloadTask;

import java.util.ArrayList;

/**
 * Registered only while the download manager is visible. Losing the network pauses the running
 * and waiting downloads; when it comes back those downloads resume.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

	final ActDownloadManager manager;
	/**
	 * Boxed gids recorded at the last disconnect, cleared once they have been resumed.
	 */
	private final ArrayList pausedGids = new ArrayList();

	ConnectivityReceiver(ActDownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadService service = ProApplication.getDownloadService();
		// Without a bound service the broadcast is ignored and downloadsPaused stays unchanged.
		if (service == null) {
			return;
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		// Only the first loss acts; further disconnect broadcasts while paused, and connect
		// broadcasts while not paused, fall through both branches.
		if (!connected && !manager.downloadsPaused) {
			manager.downloadsPaused = true;
			pausedGids.clear();
			ArrayList books = service.getUnfinishedBooks();
			for (int i = 0; i < books.size(); i++) {
				Book book = (Book) books.get(i);
				DownloadTask task = service.getTask(book.gid);
				// Tasks already paused by the user or finished are not recorded, so reconnecting
				// leaves them as they were.
				if (task != null && (task.state == DownloadState.WAITTING || task.state == DownloadState.DOWNLOADING)) {
					pausedGids.add(book.gid);
				}
			}
			service.pauseAll();
			manager.refreshRows();
		} else if (connected && manager.downloadsPaused) {
			manager.downloadsPaused = false;
			for (int i = 0; i < pausedGids.size(); i++) {
				service.resumeTask((Integer) pausedGids.get(i));
			}
			pausedGids.clear();
			manager.refreshRows();
		}
	}
}
