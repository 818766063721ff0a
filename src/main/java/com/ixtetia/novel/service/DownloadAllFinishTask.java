/*
 * Posted by DownloadService.notifyAllFinished once no task is waiting or downloading. It tells the
 * last task's callback and sends the download_all_finish broadcast, and does nothing for a null
 * task.
 */
package com.ixtetia.novel.service;

import android.content.Intent;

import com.ixtetia.novel.service.bean.DownloadTask;

/**
 * Runs on the handler thread. It calls onFinish, then broadcasts.
 */
final class DownloadAllFinishTask implements Runnable {
	  final DownloadService service;
	  final DownloadTask task;
	 
	  DownloadAllFinishTask(
	    DownloadService service, 
	    DownloadTask task)
	  {
	    this.service = service;
	    this.task = task;
	  }
	 
	  @Override
	  public final void run() {
	    if(task!=null){
			task.callback.onFinish();
			Intent i = new Intent("com.ixtetia.novel.download_all_finish");
			service.sendBroadcast(i);
		}
	  }
	}
