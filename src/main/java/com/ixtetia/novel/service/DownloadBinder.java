/*
 * Returned from DownloadService.onBind so a bound client can call getService and drive the
 * download queue directly.
 */
package com.ixtetia.novel.service;

import android.os.Binder;

public final class DownloadBinder extends Binder {
	  final DownloadService service;
	 
	  public DownloadBinder(DownloadService service)
	  {
	    this.service = service;
	  }
	 
	  public final DownloadService getService() {
	    return this.service;
	  }
	}
