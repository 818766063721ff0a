/*
 * Supplies threads for an executor tied to the update service: each call wraps the Runnable in a
 * new unnamed thread at Thread.MAX_PRIORITY.
 */
package com.ixtetia.novel.service;

import java.util.concurrent.ThreadFactory;

final class UpdateThreadFactory implements ThreadFactory {
	  final CheckNovelUpdateService service;

	  UpdateThreadFactory(CheckNovelUpdateService service)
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
