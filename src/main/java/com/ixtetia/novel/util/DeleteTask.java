/*
 * clean starts a DeleteThread that scans the top level of AppConfig.bookDir for names ending in
 * .delete. It removes each one depth first and hands the failed paths to a DeleteServiceCallback
 * built on this task. removeCallback lets a run finish without reporting to anyone.
 */
package com.ixtetia.novel.util;

import android.content.Context;

import com.ixtetia.novel.config.AppConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 清理垃圾：在后台线程中删除BookHelper.deleteBookFiles留下的*.delete目录
 */
public final class DeleteTask {

	final Context context;
	DeleteThread deleteThread;

	public DeleteTask(Context context) {
		this.context = context;
	}

	/**
	 * 开始清理
	 */
	public final void clean() {
		deleteThread = new DeleteThread(new DeleteServiceCallback(this));
		deleteThread.start();
	}

	/**
	 * 删除线程，结束时把删除失败的路径交给回调
	 */
	static final class DeleteThread extends Thread {

		private DeleteCallback callback;

		DeleteThread(DeleteCallback callback) {
			this.callback = callback;
		}

		final void removeCallback() {
			callback = null;
		}

		@Override
		public final void run() {
			ArrayList fails = new ArrayList();
			// listFiles returns null when bookDir is missing or not a folder; the callback then
			// gets an empty list.
			File[] files = new File(AppConfig.bookDir).listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.getName().endsWith(".delete") && !delete(file)) {
						fails.add(file.getPath());
					}
				}
			}
			// A local copy, so a removeCallback call between the test and the call cannot cause a
			// null dereference.
			DeleteCallback current = callback;
			if (current != null) {
				current.onDeleteResult(fails);
			}
		}

		// 先删除目录内的文件，再删除目录本身
		private static boolean delete(File file) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// A child's failure is not recorded on its own. It leaves the folder
					// non-empty, so the folder's delete fails and the folder's path is reported.
					delete(child);
				}
			}
			return file.delete();
		}
	}
}
