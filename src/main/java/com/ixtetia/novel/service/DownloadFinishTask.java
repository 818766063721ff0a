/*
 * Posted to the service handler when downloadChapters ends a full pass. It reports the book's gid
 * through onProgress, not onFinish, then broadcasts download_finish, and skips both for a null
 * task.
 */
package com.ixtetia.novel.service;

import android.content.Intent;

import com.ixtetia.novel.service.bean.DownloadTask;

final class DownloadFinishTask implements Runnable {
	  final DownloadService service;
	  final DownloadTask task;
	 
	  DownloadFinishTask(
	    DownloadService service, 
	    DownloadTask task)
	  {
	    this.service = service;
	    this.task = task;
	  }
	 
	  @Override
	  public final void run() {
	      if (task != null) {
			task.callback.onProgress(task.book.gid);
			Intent i = new Intent("com.ixtetia.novel.download_finish");
			service.sendBroadcast(i);
		}
	  }
	}
