/*
 * Binder that gives bound clients the CheckNovelUpdateService instance through getService.
 */
package com.ixtetia.novel.service;

import android.os.Binder;

public final class UpdateBinder extends Binder {
	  final CheckNovelUpdateService service;
	 
	  public UpdateBinder(CheckNovelUpdateService service)
	  {
	    this.service = service;
	  }

	  public final CheckNovelUpdateService getService() {
	    return this.service;
	  }
	}
