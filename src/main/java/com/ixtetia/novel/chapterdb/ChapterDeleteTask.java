package com.ixtetia.novel.chapterdb;

import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;

final class ChapterDeleteTask implements Runnable{
	
	final Integer[] chapterIds;
	final DownloadService downloadService;
	final ChapterDownloadManager manager;
	final int[] positions;
	
	ChapterDeleteTask(ChapterDownloadManager  manager ,int[] positions , DownloadService downloadService ,Integer[] chapterIds){
		this.manager   = manager;
		this.positions = positions;
		this.downloadService = downloadService;
		this.chapterIds = chapterIds;
	}

	@Override
	public final void run() {
		
		// The loop runs over positions.length but indexes chapterIds, so chapterIds needs at least
		// that many entries.
		for(int i = 0 ; i < positions.length ; i ++){
			
			// With no download service, only the stored download index is removed.
			if(downloadService != null)
		       downloadService.removeTask(chapterIds[i]);
			BookHelper.removeDownIndex(manager.context , chapterIds[i]);
		}
	}

}
