/*
 * Delivers the result of an update check: running it passes the BookList to the task data's
 * listener through onUpdated, and does nothing when no listener is set. With the UpdateListener
 * shown here, the list reaches CheckNovelUpdateService.onBooksUpdated.
 */
package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.BookList;
import com.ixtetia.novel.service.bean.BookUpdateTaskData;

final class UpdateResultTask implements Runnable {
	  final CheckNovelUpdateService service;
	  final BookUpdateTaskData taskData;
	  final BookList result;
	 
	  UpdateResultTask(
	    CheckNovelUpdateService service, 
	    BookUpdateTaskData taskData, 
	    BookList result)
	  {
	    this.service = service;
	    this.taskData = taskData;
	    this.result = result;
	  }

	  @Override
	  public final void run() {
	    if (this.taskData.listener != null)
	      this.taskData.listener.onUpdated(this.result);  
	  }
	}
