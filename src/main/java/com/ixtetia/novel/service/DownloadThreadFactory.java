/*
 * Supplies the download executor's thread: each request makes a plain, unnamed thread at
 * Thread.MAX_PRIORITY around the given Runnable.
 */
package com.ixtetia.novel.service;

import java.util.concurrent.ThreadFactory;

final class DownloadThreadFactory implements ThreadFactory {
	  final DownloadService service;
	 
	  DownloadThreadFactory(DownloadService service)
	  {
	    this.service = service;
	  }
	 
	  @Override
	  public final Thread newThread(Runnable r) {
	    Thread thread = new Thread(r);
	    thread.setPriority(Thread.MAX_PRIORITY);
	    return thread;
	  }
	}
