/*
 * When the update service binds, stores its service object in ActMain.updateService. If the book
 * rack holds at least one book, it starts an update task that BookHelper builds from all of the
 * rack's books. Disconnection is ignored, which leaves updateService unchanged.
 */
package com.ixtetia.novel.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtetia.novel.service.UpdateBinder;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.Logger;

import java.util.ArrayList;

final class MainUpdateServiceConnection implements ServiceConnection {
	final ActMain main;

	MainUpdateServiceConnection(ActMain main) {
		this.main = main;
	}

	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		main.updateService = ((UpdateBinder) ibinder).getService();
		// The logged value is "true" when getService returned null.
		Logger.log("onServiceConnected", main.updateService == null ? "true" : "false");
		if (main.bookRack.getBookCount() > 0) {
			ArrayList arraylist = main.bookRack.getBooks();
			Logger.d(ActMain.LOG_TAG, "auto-updateService" + String.valueOf(main.updateService));
			Logger.d(ActMain.LOG_TAG, "\u81ea\u52A8-\u66F4\u65B0\u670D\u52A1");
			main.updateService.startUpdate(BookHelper.createUpdateTask(arraylist, main));
		}
	}

	public final void onServiceDisconnected(ComponentName componentname) {
	}
}
