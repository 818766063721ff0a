/*
 * Runnable that performs one update check by calling checkBookUpdate on the service with the task
 * data given at construction, on whichever thread runs it.
 */
package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.BookUpdateTaskData;

public final class UpdateTask implements Runnable {
	  final CheckNovelUpdateService service;
	  private BookUpdateTaskData taskData;
	 
	  public UpdateTask(
	    CheckNovelUpdateService service, 
	    BookUpdateTaskData taskData)
	  {
	    this.service = service;
	    this.taskData = taskData;
	  }

	  @Override
	  public final void run() {
	    service.checkBookUpdate(taskData);
	  }
	}
