package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.BookUpdateTaskData;

/**
 * Reports a failed update check to the listener. The error is not passed on.
 */
final class UpdateErrorTask implements Runnable {
	  final CheckNovelUpdateService service;
	  final BookUpdateTaskData taskData;
	  final Exception error;
	 
	  UpdateErrorTask(
	    CheckNovelUpdateService service, 
	    BookUpdateTaskData taskData, 
	    Exception error)
	  {
	    this.service = service;
	    this.taskData = taskData;
	    this.error = error;
	  }

	  @Override
	  public final void run() {
	    this.taskData.listener.onUpdateFinished();
	  }
	}
