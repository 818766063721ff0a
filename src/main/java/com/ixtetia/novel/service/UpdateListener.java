/*
 * Listener that forwards each updated BookList to CheckNovelUpdateService.onBooksUpdated. The
 * finished signal, which UpdateErrorTask sends on failure, is ignored.
 */
package com.ixtetia.novel.service;

import com.ixtetia.novel.service.bean.BookList;

final class UpdateListener implements com.ixtetia.novel.service.bean.UpdateListener {
	  final CheckNovelUpdateService service;
	 
	  UpdateListener(CheckNovelUpdateService service)
	  {
	    this.service = service;
	  }

	  @Override
	  public final void onUpdated(BookList bookList) {
	    this.service.onBooksUpdated(bookList);
	  }
	 
	  @Override
	  public final void onUpdateFinished() {
	    // Nothing
	  }
	}
