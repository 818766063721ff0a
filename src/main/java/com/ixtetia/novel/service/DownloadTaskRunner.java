/*
 * Executor job submitted by startNextTask; it runs downloadBook for the service's current task on
 * the download thread.
 */
package com.ixtetia.novel.service;

final class DownloadTaskRunner implements Runnable {
	  final DownloadService service;
	 
	  DownloadTaskRunner(DownloadService service)
	  {
	    this.service = service;
	  }
	 
	  @Override
	  public final void run() {
		  DownloadService.downloadBook(service);
	  }
	}
