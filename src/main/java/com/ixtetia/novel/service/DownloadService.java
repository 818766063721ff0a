/*
 * Background service that keeps a queue of book download tasks keyed by gid and downloads one book
 * at a time. Bound callers add tasks and change their state, and the pause, start, resume and
 * suspend calls end in startNextTask. startNextTask moves a waiting task into currentTask and
 * hands a DownloadTaskRunner to a single-thread executor. On that thread downloadBook loads the
 * chapter list, and downloadChapters fetches chapters in batches of 10, checking the task state
 * before each batch so a pause stops it. Results return through Runnables posted to handler, which
 * call the task callback, update the notification and send broadcasts.
 */
package com.ixtetia.novel.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.service.bean.DownloadCallback;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.util.BlockingLinkedHashMap;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	/**
	 * Task the download thread is working on; while it is non-null, startNextTask starts nothing.
	 * Set by startNextTask, cleared by downloadChapters and onTaskError.
	 */
	DownloadTask currentTask;
	/**
	 * Name of the current book, used only in log lines.
	 */
	String bookName;
	String TAG = "DownloadService";
	/**
	 * Created with the service, so it posts to the thread that built it; the progress, start,
	 * finish and error Runnables run there, not on the download thread.
	 */
	Handler handler = new Handler();
	/**
	 * Created lazily by DownloadProgressTask. notificationManager below is the same system
	 * service, fetched in onCreate and used for cancels.
	 */
	NotificationManager notifyManager = null;
	/**
	 * Throttle state read and written by DownloadProgressTask; downloadBook resets maxPercent and
	 * lastNotifiedIndex for each book.
	 */
	int maxPercent = 0;
	int lastNotifiedIndex = 0;
	long lastNotifyTime = 0;
	private BookStore bookDatabase;
	/**
	 * Tasks keyed by book gid; addTask keeps the first task for a gid and ignores later ones.
	 */
	private BlockingLinkedHashMap taskMap;
	private NotificationManager notificationManager;
	public final DownloadTask getTask(int gid){
		return (DownloadTask) taskMap.get(gid);
	}
	
	/**
	 * Sets the inclusive last chapter index to download; downloadChapters lowers it to the chapter
	 * count minus one if it is larger. Unknown gids are ignored.
	 */
	public final void setEndIndex(int gid,int total){
		if(taskMap!=null){
			DownloadTask task=(DownloadTask) taskMap.get(gid);
			if(task!=null){
				task.total=total;
			}
		}
	}
	/**
	 * Sets the zero-based chapter index the next download pass starts from.
	 */
	public final void setStartIndex(int gid,int progress){
		if(taskMap!=null){
			DownloadTask task=(DownloadTask) taskMap.get(gid);
			if(task!=null){
				task.progress=progress;
			}
		}
	}
	/**
	 * Tasks still in NOSTART are left unchanged. isDelete restarts the book from chapter 0;
	 * otherwise progress is reloaded from the index BookHelper saved. A running task stops at the
	 * loop's next state check.
	 */
	public final void pauseTask(int gid,boolean isDelete){
		DownloadTask task=(DownloadTask) taskMap.get(gid);
		if(task!=null&&task.state!=DownloadState.NOSTART){
			task.state=DownloadState.PAUSEED;
			if(isDelete){
				task.progress = 0;
			}else{
				task.progress = BookHelper.getDownIndex(this, gid);	
			}
			
		}
		startNextTask();
	}
	/**
	 * Queues the task without starting it. A task whose gid is already present is dropped, so the
	 * first one keeps its state and callback.
	 */
	public final void addTask(DownloadTask task){
		if(task!=null){
			int gid= task.book.gid;
			if(!taskMap.containsKey(gid)){
				taskMap.put(task.book.gid, task);
			}
		}
	}
	/**
	 * Negative start indexes become 0. startNextTask runs even for an unknown gid, so another
	 * waiting task can still start.
	 */
	public final void startTask(int gid,int progress){
		Logger.info(TAG, "startTask      gid = "+gid+" ,  startDownIndex = "+progress);
		DownloadTask task=(DownloadTask) taskMap.get(gid);
		if(task!=null){
			task.state = DownloadState.WAITTING;
			task.progress=Math.max(0,progress);
		}
		startNextTask();
	}
	/**
	 * Only REFRESH tasks reload their saved index; other states keep the progress they hold.
	 * Unknown gids start nothing.
	 */
	public final void resumeTask(int gid){
		DownloadTask task=(DownloadTask) taskMap.get(gid);
		if(task!=null){
			if(task.state == DownloadState.REFRESH){
				task.progress = BookHelper.getDownIndex(this, gid);
			}
			task.state = DownloadState.WAITTING;
			startNextTask();
		}
	}
	/**
	 * A running task is marked paused so the download loop leaves at its next check. startNextTask
	 * does nothing until the loop has cleared currentTask.
	 */
	public final void removeTask(int gid){
		if(taskMap!=null){
			taskMap.remove(Integer.valueOf(gid));
			// Removing a task that is not running only drops it from the map.
			if(currentTask!=null&&gid==currentTask.book.gid){
				currentTask.state= DownloadState.PAUSEED;
				notificationManager.cancel(NOTIFICATION_ID);
				startNextTask();
			}
		}
		
	}
	 /**
	  * Replaces the callback on every task now in the map; tasks added later keep their own.
	  */
	 public final void setListener(DownloadCallback listener){
		 for (Iterator it=taskMap.getAll().iterator();it.hasNext();) {   
			Map.Entry pairs=(Map.Entry) it.next();
			DownloadTask t=(DownloadTask) pairs.getValue();
			if(t!=null){
				t.callback=listener;
			}			
		}
	}
	 /**
	  * Only waiting or downloading tasks are paused. No next task is started, and the running loop
	  * exits at its next state check.
	  */
	 public final void pauseAll(){
		 if(taskMap!=null){
			 for (Iterator it=taskMap.getAll().iterator();it.hasNext();) {   
					Map.Entry pairs=(Map.Entry) it.next();
					DownloadTask t=(DownloadTask) pairs.getValue();
					if(t!=null){
						if(t.state==DownloadState.WAITTING||t.state==DownloadState.DOWNLOADING){
							t.state=DownloadState.PAUSEED;
						}					
					}			
				}
			 notificationManager.cancel(NOTIFICATION_ID);
		 }
	 }
	 /**
	  * Unlike pauseTask, this pauses a task in any state and leaves its progress untouched.
	  */
	 public final void suspendTask(int gid){
		 DownloadTask task=(DownloadTask) taskMap.get(gid);
		 if(task!=null){
			 task.state= DownloadState.PAUSEED;
		 }
		 startNextTask();
	 }
	 
	 /**
	  * Picks the first WAITTING task the map iteration yields. currentTask is set before execute,
	  * so a second call returns at once instead of queuing another runner.
	  */
	 final void startNextTask() {
		 if(currentTask!=null){
			 return;
		 }else{
			 if(taskMap.isEmpty()){
				 return;
			 }
		 }
		 for (Iterator it=taskMap.getAll().iterator();it.hasNext();) {   
				Map.Entry pairs=(Map.Entry) it.next();
				DownloadTask t=(DownloadTask) pairs.getValue();
				if(t!=null&&t.state==DownloadState.WAITTING){
					 currentTask=t;
					 Logger.debug(TAG, "updateTask --->  bookName = " + currentTask.book.name + " , start = " + currentTask.progress);
					 if(currentTask!=null){
						 executor.execute(new DownloadTaskRunner(this));
					 }
					 break;
				}		
			}
	}
	 /**
	  * 是否有未完成的任务
	 */
	public final boolean hasActiveTask(){
		 // True when the current task is downloading or any queued task is waiting or downloading;
		 // paused, REFRESH, NOSTART and FINISH tasks do not count.
		 if(currentTask!=null&&currentTask.state==DownloadState.DOWNLOADING){
			 return true;
		 }
		for (Iterator it=taskMap.getAll().iterator();it.hasNext();) {   
			Map.Entry pairs=(Map.Entry) it.next();
			DownloadTask t=(DownloadTask) pairs.getValue();
			if(t.state==DownloadState.WAITTING||t.state==DownloadState.DOWNLOADING){
				return true;
			}
		}
		return false;
	 }

	/**
	 * Returns the book of every task not in FINISH, paused and waiting ones included, or an empty
	 * list if the map was never created.
	 */
	public final ArrayList getUnfinishedBooks(){
		ArrayList list=new ArrayList();
		if(taskMap!=null){
			for (Iterator it=taskMap.getAll().iterator();it.hasNext();) {   
				Map.Entry pairs=(Map.Entry) it.next();
				DownloadTask t=(DownloadTask) pairs.getValue();
				if(t!=null){
					if(t.state!=DownloadState.FINISH){
						list.add(t.book);
					}
				}		
			}
		}
		return list;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The single-thread executor created below runs one book download at a time, on threads
		// from DownloadThreadFactory.
		binder = new DownloadBinder(this);
		if(bookDatabase==null){
			bookDatabase=BookStore.getInstance(this);
		}
		if(taskMap==null){
			taskMap = new BlockingLinkedHashMap(32);
		}
		if(executor==null){
			executor = Executors.newSingleThreadExecutor(new DownloadThreadFactory(this));
		}
		notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	/**
	 * 在下载线程中下载当前任务的书籍
	 */
	static void downloadBook(DownloadService service) {
		// With no current task there is nothing to download, so it tries to pick one instead.
		if(service.currentTask==null){
			service.startNextTask();
			return;
		}
		DownloadTask task=service.currentTask;
		// Per-book throttle state for DownloadProgressTask starts over.
		service.maxPercent = 0;
		service.lastNotifiedIndex = 0;
		service.bookName=task.book.name;
		if(task!=null){
			// Must be set before downloadChapters, whose loop continues only while the state is
			// DOWNLOADING.
			task.state = DownloadState.DOWNLOADING;
		}
		service.handler.post(new DownloadStartTask(service, task));
		Logger.debug(service.TAG, "downBook --->  bookName = " + service.bookName + " , start = " + task.progress);
		// The locally stored chapter list is used first. Only an empty one triggers a fetch, which
		// sets total to the last index, e.g. 120 chapters give 119. A failed fetch pauses the task
		// through onTaskError.
		ArrayList chapterList = new ChapterDao(service, task.book.gid).getAllChapters();
		if (chapterList == null || chapterList.size() == 0) {
			try {
				chapterList = BookRepository.getChapterList(service, task.book.gid, task.book.nid);
				if (chapterList != null && chapterList.size() > 0) {
					task.total = chapterList.size()-1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				service.onTaskError(task);
				return;
			}
		}
		// After the pass, either the all-finished Runnable is posted or the next waiting task is
		// started.
		service.downloadChapters(chapterList, task);
		if (chapterList != null) {
			chapterList.clear();
		}
		service.notifyAllFinished(task);
	}
	/**
	 * Loads chapters from progress up to total inclusive, in batches of 10, posting progress after
	 * each batch, and picks FINISH or REFRESH at the end.
	 */
	private void downloadChapters(ArrayList data, DownloadTask task) {
		Logger.debug(TAG, "downChapter --->  bookName = " + bookName + " , start = " + currentTask.progress);
		if (data == null || data.size() <= 0) {
			// No chapter list (no network, unknown book) is a failure too; leaving currentTask
			// set would keep every later task waiting.
			onTaskError(task);
			return;
		}
		int total = data.size();
		// total is capped at the last index, e.g. total 500 with 120 chapters becomes 119.
		currentTask.total = currentTask.total>(total-1)?(total-1):currentTask.total;
		for (int i = currentTask.progress; i<=currentTask.total; ) {
			if (currentTask.state==DownloadState.DOWNLOADING) {
				HashMap map=buildChapterMap(data,i);
				try {
					BookRepository.loadChapterContents(this, map, true);	
					if(map!=null){
						// If the batch reaches past total, i jumps to total so the check below
						// ends the loop. For example, total 119 and i 110 with 10 chapters loaded
						// gives 120 > 119, so i becomes 119 and index 119 of 120 shows 100%.
						if(i+map.entrySet().size()>currentTask.total){
							i=currentTask.total;
						}
						map.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onTaskError(task);
					return;
				}
				if(i==currentTask.total){
					postProgress(task, i, total);
					break;
				}else{
					// Otherwise the next batch starts 10 on, capped at total. progress stores that
					// next start, and the posted index is the last chapter just loaded: i 0
					// becomes 10 and index 9 is reported.
					i += 10;
					i = Math.min(i, currentTask.total);
					if (currentTask.state == DownloadState.DOWNLOADING) {
						currentTask.progress = i;
						postProgress(task, i - 1, total);
					}
				}
			} else {
				// The state was changed by pause, remove or suspend: the notice is dropped and
				// currentTask cleared without any finish callback.
				notificationManager.cancel(NOTIFICATION_ID);
				currentTask = null;
				return;
			}
		}
		// Recomputes the resume index from the saved index plus countDownloadedChapters. The book
		// is FINISH only if that index (task.progress) reaches total+1, past the last chapter.
		// Otherwise it is REFRESH, so resumeTask restarts from the saved index.
		if (task.state == DownloadState.DOWNLOADING) {
			if(task!=null){
				// Reloads the book from the store so chapter_count is current before the resume
				// index is recomputed.
				task.book = BookStore.getInstance(this).getBook(task.book.gid);
				int downloadedCount = BookHelper.getDownloadedCount(this, task.book);
				int startIndex=Math.max(0, BookHelper.getDownIndex(this, task.book.gid));
				Log.e("start", String.valueOf(startIndex));
				startIndex+=BookHelper.countDownloadedChapters(task.book.gid,startIndex,task.book.chapter_count);
				task.progress=startIndex;
				BookHelper.saveDownIndex(this, task.book.gid,task.progress);
				Logger.debug(TAG, "onTaskFilsh --> count = " + downloadedCount + " , task.book.chapter_count = " + task.book.chapter_count);
				if (task.progress >= task.total + 1) {
					//全部下载
					task.state = DownloadState.FINISH;
				} else {
					//刷新
					task.state = DownloadState.REFRESH;
				}
			}
			handler.post(new DownloadFinishTask(this, task));
		}
		// Cleared on every path that reaches here, so notifyAllFinished can start the next task.
		currentTask = null;
	}
	/**
	 * Hands progress to the handler thread, where the notification and the callback run.
	 */
	private void postProgress(DownloadTask task, int i, int total) {
		handler.post(new DownloadProgressTask(this, i, total, task));
	}
	/**
	 * Hash of a fixed string, so every notify and cancel in these files uses the same id and each
	 * notice replaces the one before.
	 */
	static final int NOTIFICATION_ID = "\u5168\u672c\u514d\u8d39\u9605\u8bfb\u5668\u79bb\u7ebf\u4e0b\u8f7d".hashCode();
	/**
	 * Called after each download pass. With nothing waiting or downloading it posts the
	 * all-finished Runnable for this task; otherwise it starts the next waiting task.
	 */
	private void notifyAllFinished(DownloadTask task) {
		if (!hasActiveTask()) {
			handler.post(new DownloadAllFinishTask(this, task));
		 }else{
			 startNextTask();
		 }
	}
	@Override
	public IBinder onBind(Intent intent) {
		// The binder built in onCreate; clients reach the service through getService.
		return binder;
	}

	@Override
	public void onDestroy() {
		if(executor!=null){
			// shutdown accepts no new runners but lets a running download finish its loop.
			executor.shutdown();
			executor=null;
		}
		super.onDestroy();
	}
	/**
	 * Saves the resume index so a later resume skips chapters already stored. currentTask is
	 * cleared before startNextTask, which otherwise would return at once. The failed task is
	 * paused, so it no longer counts as downloading and resumeTask can start it again.
	 */
	private void onTaskError(DownloadTask task) {
		if (task != null) {
			task.state = DownloadState.PAUSEED;
			// The resume index is the saved one, never below 0, plus the count
			// countDownloadedChapters returns from there, e.g. saved 40 plus 12 gives 52.
			int startIndex=Math.max(0, BookHelper.getDownIndex(this, task.book.gid));
			startIndex+=BookHelper.countDownloadedChapters(task.book.gid,startIndex,task.book.chapter_count);
			task.progress=startIndex;
			BookHelper.saveDownIndex(this, task.book.gid, task.progress);
		}
		// Posted even for a null task, because DownloadPauseTask checks for null itself.
		handler.post(new DownloadPauseTask(this, task));
		currentTask = null;
		startNextTask();
	}
	/**
	 * Collects up to 10 chapters from index i and stops at the list end, e.g. i 115 with 120
	 * chapters yields 5. Keys are gid_sequence, so chapters sharing both collapse into one entry.
	 */
	private static HashMap buildChapterMap(ArrayList data, int i) {
		HashMap hashMap=new HashMap();
		int end=i+10;
		for (int j = i; j < end; j++) {
			if (j < 0 || j >= data.size()) {
				break;
			}
			Chapter chapter = (Chapter) data.get(j);
			hashMap.put(chapter.gid+"_"+chapter.sequence, chapter);
		}
		return hashMap;
	}
	/**
	 * Single-thread executor from onCreate, shut down and nulled in onDestroy.
	 */
	private ExecutorService executor;
	private DownloadBinder binder;
	
	
}
