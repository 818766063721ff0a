package com.ixtetia.novel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.BookUpdateInfo;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.receiver.PushClickReceiver;
import com.ixtetia.novel.service.bean.BookList;
import com.ixtetia.novel.service.bean.BookUpdateTaskData;
import com.ixtetia.novel.util.UpdateItem;
import com.ixtetia.novel.util.UpdateListMerger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Checks the shelf books for new chapters on a background thread. Bound clients (the shelf) get
 * their results through their own listener; the service's own checks, started with the
 * check-update action, end in a notification and the update_notify broadcast.
 */
public class CheckNovelUpdateService extends Service {
	public static final String ACTION_CHECK_UPDATE = "com.ixtetia.novel.action_check_update";
	public static final int notificationId = 1001;
	/** The update notification while it has not been tapped; PushClickReceiver clears it. */
	public static Notification pendingNotification;
	/** Updates already told to the user in the pending notification. */
	public static ArrayList promptUpdates;

	private ExecutorService executor;
	private final Handler handler = new Handler();

	public static void start(Context context) {
		Intent intent = new Intent(context, CheckNovelUpdateService.class);
		intent.setAction(ACTION_CHECK_UPDATE);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		executor = Executors.newSingleThreadExecutor(new UpdateThreadFactory(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new UpdateBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CHECK_UPDATE.equals(intent.getAction())) {
			ArrayList books = BookStore.getInstance(this).getBooksToCheck();
			if (books != null && !books.isEmpty()) {
				BookUpdateTaskData task = new BookUpdateTaskData();
				task.items = books;
				task.source = BookUpdateTaskData.UpdateTaskFrom.FROM_SELF;
				task.listener = new UpdateListener(this);
				startCheck(task);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		executor.shutdownNow();
		super.onDestroy();
	}

	/** The check a shelf asks for when it binds. */
	public void startUpdate(BookUpdateTaskData task) {
		startCheck(task);
	}

	public void startCheck(BookUpdateTaskData task) {
		executor.execute(new UpdateTask(this, task));
	}

	/** Runs on the update thread; the result or the error goes to the main thread. */
	void checkBookUpdate(BookUpdateTaskData task) {
		try {
			BookList result = new BookList();
			result.books = BookRepository.checkNovelUpdates(this, task.items);
			handler.post(new UpdateResultTask(this, task, result));
		} catch (Exception e) {
			handler.post(new UpdateErrorTask(this, task, e));
		}
	}

	/** The result of the service's own check: tell the user and any open shelf. */
	void onBooksUpdated(BookList bookList) {
		if (bookList == null || bookList.books == null) {
			return;
		}
		ArrayList items = new ArrayList();
		BookStore store = BookStore.getInstance(this);
		for (Object o : bookList.books) {
			BookUpdateInfo info = (BookUpdateInfo) o;
			Book book = store.getBook(info.gid);
			if (info.updateCount > 0 && book != null) {
				items.add(new UpdateItem(book.name, info.gid, info.updateCount));
			}
		}
		if (items.isEmpty()) {
			return;
		}
		// Updates not yet seen in an untapped notification are told again with the new ones.
		if (pendingNotification == null) {
			promptUpdates = null;
		}
		promptUpdates = UpdateListMerger.mergeUpdateList(items);

		StringBuilder text = new StringBuilder();
		for (Object o : promptUpdates) {
			UpdateItem item = (UpdateItem) o;
			if (text.length() > 0) {
				text.append("，");
			}
			text.append(getString(R.string.update_notify_item, item.name, item.count));
		}
		Intent click = new Intent(this, PushClickReceiver.class);
		click.putExtra("push_type", 1);
		click.putExtra("gid", promptUpdates.size() == 1 ? ((UpdateItem) promptUpdates.get(0)).bookId : 0);
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		pendingNotification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.update_notify_title))
				.setContentText(text.toString())
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,
				pendingNotification);
		sendBroadcast(new Intent("com.ixtetia.novel.update_notify"));
	}
}
