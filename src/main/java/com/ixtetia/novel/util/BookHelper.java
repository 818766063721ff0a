/*
 * Static helpers link a book's stored state to the download service and to its chapter files.
 * Download progress per book lives in the "down_index" SharedPreferences, keyed by the gid as a
 * string. getDownloadedCount and addDownloadTask add that index to a count of chapter files in
 * AppConfig.bookDir/<gid>/, and getDownloadState turns the sum into a DownloadState. Calls to the
 * service go through ProApplication.getDownloadService(), which stays null until the shared
 * connection used by bindDownloadService receives the binder. Until then, the service-dependent
 * methods show a toast and do nothing else.
 */
package com.ixtetia.novel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtetia.novel.activity.ActBookCover;
import com.ixtetia.novel.activity.ActNovel;
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.service.bean.BookUpdateTaskData;
import com.ixtetia.novel.service.bean.DownloadCallback;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.service.bean.UpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 书籍的辅助操作
 *
 */
public final class BookHelper {

	// 调试标签
	static String tag = "BookHelper";

	/**
	 * 下载任务回调的Activity，都采用同样的ServiceConnection
	 */
	private static ServiceConnection serviceConnection = new DownloadServiceConnection();

	/**
	 * 开始更新增加任务
	 * @param updateArrayList
	 */
	public static BookUpdateTaskData createUpdateTask(
			ArrayList updateArrayList, UpdateListener listener) {
		// Only packages the arguments, so nothing starts here. The list reference is stored as
		// given, and the source is always FROM_BOOK_SHELF.
		BookUpdateTaskData task = new BookUpdateTaskData();
		task.items = updateArrayList;
		task.source = BookUpdateTaskData.UpdateTaskFrom.FROM_BOOK_SHELF;
		task.listener = listener;

		return task;
	}

	/**
	 * 继续下载
	 * 
	 * @param book
	 */
	public static void resumeDownload(Context context, Book book) {
		// The service is null until DownloadServiceConnection has stored it, for example when this
		// is called before binding completes.
		DownloadService downService = ProApplication.getDownloadService();
		if (downService != null) {
			downService.resumeTask(book.gid);
		} else {
			Toast.makeText(context, "启动下载服务失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定下载服务
	 */
	public static void bindDownloadService(Activity context) {
		// Every activity binds with the same static connection object. Starting the service as
		// well as binding it lets the service keep running when that activity unbinds.
		Intent i = new Intent();
		i.setClass(context, DownloadService.class);
		context.startService(i);
		context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 统计书本目录下序号在[startIndex, count)之间的章节文件个数
	 * 
	 * @param gid
	 * @param startIndex
	 * @param count
	 */
	public static int countDownloadedChapters(int gid, int startIndex, int count) {
		String bookDir = AppConfig.bookDir + gid + "/";

		int fileCount = 0;
		// File.list() returns null when the directory is missing, so a book with no folder counts
		// as 0.
		String[] fileNames = new File(bookDir).list();
		if (fileNames != null) {
			for (String str : fileNames) {
				try {
					// The number is the name before the last dot, so "12.text" gives 12. A name
					// with no dot makes substring throw and a non-numeric name makes parseInt
					// throw; both are skipped. Example: startIndex 5, count 10, files 3..12 give
					// 5..9, which is 5.
					int sequence = Integer.parseInt(str.substring(0,
							str.lastIndexOf(".")));
					if (sequence >= startIndex && sequence < count) {
						fileCount++;
					}
				} catch (Exception e) {

				}
			}
		}
		return fileCount;
	}

	/**
	 * 章节内容有效时返回2，否则返回0
	 * 
	 * @param chapter
	 */
	public static int getChapterState(Chapter chapter) {
		// A null chapter, a failed fetch, empty content, or the literal text "null" all give 0.
		if (chapter != null && chapter.isSuccess
				&& !TextUtils.isEmpty(chapter.content)
				&& !chapter.content.equals("null")) {
			return 2;
		}
		return 0;
	}

	/**
	 * 创建下载任务并加入任务队列
	 * 
	 * @param book
	 */
	public static void addDownloadTask(Context context, Book book,
			DownloadCallback callback, boolean isFromTask) {
		DownloadService downService = ProApplication.getDownloadService();
		if (downService != null) {
			// -1 means no saved record, and it keeps downloadedChapterCount at -1, which maps to
			// NOSTART. Example: index 40, 100 chapters, files 40..59 present gives 40 + 20 = 60,
			// which maps to PAUSEED.
			int downloadIndex = BookHelper.getDownIndex(context, book.gid);
			int downloadedChapterCount = -1;
			if (downloadIndex >= 0) {
				downloadedChapterCount = downloadIndex
						+ BookHelper.countDownloadedChapters(book.gid,
								downloadIndex, book.chapter_count);
			}
			DownloadState status = BookHelper.getDownloadState(book,
					downloadedChapterCount);

			// Tasks started from the task list always begin at 0. Otherwise they begin at the
			// book's reading sequence, with a negative value treated as 0. With 100 chapters, end
			// is 99.
			int start = isFromTask ? 0 : book.sequence >= 0 ? book.sequence : 0;
			int end = book.chapter_count - 1;
			DownloadTask task = new DownloadTask(book, status, start, end,
					callback);
			// Index 0 and the -1 of no record both leave the task's own initial progress.
			if (downloadIndex > 0) {
				task.progress = downloadIndex;
			}
			downService.addTask(task);
		} else {
			Toast.makeText(context, "启动下载服务失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 删除书籍
	 * 
	 * @param books
	 */
	public static void deleteBooks(Context context, ArrayList books) {
		// Each book's row is removed from BookStore one gid at a time, and its
		// "book_chapter_<gid>" database is dropped. Chapter files are left for deleteBookFiles.
		int size = books.size();
		BookStore bookStore = BookStore.getInstance(context);
		for (int i = 0; i < size; i++) {
			Book book = (Book) books.get(i);

			bookStore.deleteBooks(new Integer[] { book.gid });

			// 删除书籍数据库
			context.deleteDatabase("book_chapter_" + book.gid);
		}
	}

	/**
	 * 将书籍目录改名为.delete文件，改名失败则直接删除
	 * 
	 * @param gid
	 * @return 如果目录存在返回true，如果目录不存在返回false
	 */
	public static boolean deleteBookFiles(int gid) {
		// The result only says whether the folder existed, not whether renaming or deleting it
		// succeeded.
		boolean isExist = false;
		String path = AppConfig.bookDir + gid;
		String delPath = AppConfig.bookDir + gid + ".delete";

		File pathFile = new File(path);
		if (pathFile.exists()) {
			isExist = true;
			File delFile = new File(delPath);
			try {
				// Opening a FileOutputStream without append truncates the first listed file to
				// zero length before the folder is moved.
				if (pathFile.listFiles().length > 0) {
					FileOutputStream del = new FileOutputStream(pathFile
							.listFiles()[0]);
					del.close();
				}

				// Picks a free target name: "<gid>.delete" first, then "<gid>.0.delete",
				// "<gid>.1.delete" and so on.
				int i = 0;
				while (delFile.exists()) {
					delFile = new File(AppConfig.bookDir + gid + "." + i + ".delete");
					i++;
				}

				// 修改目录为delete文件
				if (!pathFile.renameTo(delFile)) {
					// 如果修改失败，则马上删除
					if (!pathFile.delete()) {
						// File.delete removes a directory only when it is empty, so a folder that
						// still holds chapters ends up here.
						Logger.error(tag, delFile + " delete failure");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.error(tag, delFile + " delete failure");
			}
		}

		return isExist;

	}

	/**
	 * 删除序号在[start, end)之间的章节文件
	 * 
	 * @param gid
	 * @param start
	 * @param end
	 */
	public static void deleteChapterFiles(int gid, int start, int end) {
		// Names follow "<sequence>.text", the same pattern chapterFileExists checks. Missing files
		// are skipped, and a failed delete is ignored.
		String bookDir = AppConfig.bookDir + gid + "/";
		for (int i = start; i < end; i++) {
			File file = new File(bookDir + i + ".text");
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 根据gid和sequence判断是否存在该文件
	 * 
	 * @param sequence
	 * @param gid
	 */
	public static boolean chapterFileExists(int sequence, int gid) {
		String filePath = AppConfig.bookDir + gid + "/" + sequence + ".text";
		File file = new File(filePath);

		return file.exists();
	}

	/**
	 * Uses the same formula as addDownloadTask: the saved index plus the chapter files at or after
	 * it. -1 means the book was never downloaded.
	 */
	public static int getDownloadedCount(Context context, Book currentBook) {
		int currentDownIndex = getDownIndex(context, currentBook.gid);
		if (currentDownIndex >= 0) {
			return currentDownIndex
					+ countDownloadedChapters(currentBook.gid,
							currentDownIndex, currentBook.chapter_count);
		} else {
			// 还无任何下载记录
			return -1;
		}
	}

	/**
	 * 根据已下载的章节数判断书籍的下载状态
	 * 
	 * @param book
	 * @param downloadedCount 已下载的章节数，小于0表示无下载记录
	 */
	public static DownloadState getDownloadState(Book book, int downloadedCount) {
		// Example with chapter_count 100: 100 or more gives FINISH, 60 gives PAUSEED, and -1 gives
		// NOSTART. A book with 0 chapters and count 0 gives FINISH.
		DownloadState downloadState = DownloadState.NOSTART;
		if (downloadedCount >= 0) {
			if (downloadedCount >= book.chapter_count) {
				downloadState = DownloadState.FINISH;
			} else {
				downloadState = DownloadState.PAUSEED;
			}
		} else {
			downloadState = DownloadState.NOSTART;
		}
		return downloadState;
	}

	/**
	 * 移除下载记录
	 * 
	 * @param context
	 * @param gid
	 */
	public static void removeDownIndex(Context context, int gid) {
		// commit() writes synchronously. Afterwards getDownIndex returns -1 for this gid.
		context.getSharedPreferences("down_index", Context.MODE_PRIVATE).edit()
				.remove(gid + "").commit();
	}

	/**
	 * 获取下载的章节Id
	 * 
	 * @param context
	 * @param gid
	 */
	public static int getDownIndex(Context context, int gid) {
		// The default of -1 is what callers read as "no download record".
		return context.getSharedPreferences("down_index", Context.MODE_PRIVATE)
				.getInt(gid + "", -1);
	}

	/**
	 * 记住当前下载到的gid和章节，方便以后继续下载同一本书未完成的章节
	 * 
	 * @param gid
	 * @param downIndex
	 */
	public static void saveDownIndex(Context context, int gid, int downIndex) {
		Logger.debug(tag, "writeDownIndex -->  downIndex = " + downIndex);

		SharedPreferences shared = context.getSharedPreferences("down_index",
				Context.MODE_PRIVATE);
		// Because negatives are stored as 0, a saved record always reads as 0 or more, so the
		// state can no longer be NOSTART.
		if (downIndex < 0) { // 小于0的值都是无意义的，直接进行初始化
			downIndex = 0;
		}
		shared.edit().putInt(gid + "", downIndex).commit();
	}

	/**
	 * 打开书籍：有章节缓存则直接阅读，否则进入封面页
	 * 
	 * @param book
	 */
	public static void openBook(Context c, Book book) {
		// 取消为有新章节
		Book temp = new Book();
		// The temporary Book carries only the gid and the cleared update flag, and is passed to
		// BookStore.updateBook.
		temp.gid = book.gid;
		temp.update_status = 0; // 状态改变成无新章节
		BookStore.getInstance(c).updateBook(temp);

		ChapterDao dao = null;
		int count = 0;
		// The chapter database is only opened when AppUtils reports a cache. Otherwise count stays
		// 0 and the cover page opens.
		if (AppUtils.hasBookChapterCache(c, book.gid)) {
			dao = new ChapterDao(c, book.gid);
			count = dao.countChapters();
		}
		if (count > 0) {// 直接进书
			Intent intent = new Intent(c, ActNovel.class);
			Bundle bundle = new Bundle();
			// The reader gets the position and the whole book. The cover page gets only the ids
			// and last_sort, sent under the key "sort".
			bundle.putInt("sequence", book.sequence); // 跳转章节
			bundle.putInt("offset", book.offset); // pager偏移量
			bundle.putSerializable("book", book);
			bundle.putSerializable("nid", book.nid);
			intent.putExtras(bundle);
			c.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(c, ActBookCover.class);
			Bundle bundle = new Bundle();
			bundle.putInt("gid", book.gid);
			bundle.putInt("nid", book.nid);
			bundle.putInt("sort", book.last_sort);
			intent.putExtras(bundle);
			c.startActivity(intent);
		}
	}

	/**
	 * 开启下载
	 * 
	 * @param book
	 */
	public static void startDownload(Context context, Book book, int startIndex) {
		DownloadService downService = ProApplication.getDownloadService();
		if (downService != null) {
			// Passes startIndex through unchanged; whether it is valid for the book is not checked
			// here.
			downService.startTask(book.gid, startIndex);
		} else {
			Toast.makeText(context, "启动下载服务失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取特定书籍的下载进度
	 * 
	 * @param context
	 * @param gid
	 * @return 如果下载服务不可用，返回null
	 */
	public static DownloadTask getDownloadTask(Context context, int gid) {
		// Returns null when the service is not bound yet, after the toast has been shown.
		DownloadTask task = null;
		DownloadService downService = ProApplication.getDownloadService();
		if (downService != null) {
			task = downService.getTask(gid);
		} else {
			Toast.makeText(context, "启动下载服务失败", Toast.LENGTH_SHORT).show();
		}

		return task;
	}
}
