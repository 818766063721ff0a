/*
 * Posted by DownloadService.onTaskError after a failed download. It reports the failure through
 * the task callback's onError and does nothing when the task is null.
 */
package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.DownloadTask;

final class DownloadPauseTask implements Runnable {
	  final DownloadService service;
	  final DownloadTask task;
	 
	  DownloadPauseTask(
	    DownloadService service, 
	    final DownloadTask task)
	  {
	    this.service = service;
	    this.task = task;
	  }
	 
	  @Override
	  public final void run() {
	    if (task != null) {
			task.callback.onError();
		}
	  }
	}
