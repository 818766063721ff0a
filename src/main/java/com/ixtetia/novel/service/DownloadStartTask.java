/*
 * Posted by downloadBook once the current task is marked DOWNLOADING, so the callback's onStart
 * runs on the handler thread; a null task is skipped.
 */
package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.DownloadTask;

final class DownloadStartTask implements Runnable {
	  final DownloadService service;
	  final DownloadTask task;
	 
	  DownloadStartTask(
	    DownloadService service, 
	    final DownloadTask task)
	  {
	    this.service = service;
	    this.task = task;
	  }
	 
	  @Override
	  public final void run() {
	    if(task!=null){
			task.callback.onStart();
		}
	  }
	}
