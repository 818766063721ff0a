package com.ixtetia.novel.chapterdb;

import android.content.Context;

import com.ixtetia.novel.app.ProApplication;

/**
 * 删除下载管理中选中的下载任务及其下载记录
 */
public final class ChapterDownloadManager {

	final Context context;

	public ChapterDownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * positions are the selected rows and gids their books, in the same order. The tasks and their
	 * saved download indexes are removed on a background thread.
	 */
	public final void deleteDownloads(int[] positions, Integer[] gids) {
		new Thread(new ChapterDeleteTask(this, positions, ProApplication.getDownloadService(), gids)).start();
	}
}
