/*
 * Runnable that goes through each entry in turn, drops that gid's task from the download service
 * when a service is given, then clears its download index through BookHelper using the manager's
 * context.
 */
package com.ixtetia.novel.chapterdb;

import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;

final class ChapterDeleteTask implements Runnable{
	
	final Integer[] gids;
	final DownloadService downloadService;
	final ChapterDownloadManager manager;
	final int[] positions;
	
	ChapterDeleteTask(ChapterDownloadManager  manager ,int[] positions , DownloadService downloadService ,Integer[] gids){
		this.manager   = manager;
		this.positions = positions;
		this.downloadService = downloadService;
		this.gids = gids;
	}

	@Override
	public final void run() {
		
		// The loop runs over positions.length but indexes gids, so gids needs at least
		// that many entries.
		for(int i = 0 ; i < positions.length ; i ++){
			
			// A null service is allowed; the index is still cleared for each gid.
			if(downloadService != null)
		       downloadService.removeTask(gids[i]);
			BookHelper.removeDownIndex(manager.context , gids[i]);
		}
	}

}
