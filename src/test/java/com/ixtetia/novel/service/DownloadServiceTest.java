package com.ixtetia.novel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.activity.ActDownloadManager;
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.service.bean.DownloadCallback;
import com.ixtetia.novel.service.bean.DownloadItem;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.util.BookHelper;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private HttpServer server;
	private final Context app = RuntimeEnvironment.getApplication();
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		server = BookServer.start(0);
		ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		service = Robolectric.setupService(DownloadService.class);
		ProApplication.setDownloadService(service);
	}

	@After
	public void tearDown() {
		ProApplication.setDownloadService(null);
		server.stop(0);
	}

	private Book queue(int gid, int nid) {
		Book book = new Book();
		book.gid = gid;
		book.nid = nid;
		book.name = "book" + gid;
		BookStore.getInstance(app).addBook(book);
		BookHelper.addDownloadTask(app, book, new DownloadItem(), true);
		return book;
	}

	private void waitForFinish(int gid) {
		long end = System.currentTimeMillis() + 15000;
		while (service.getTask(gid).state != DownloadState.FINISH) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("state " + service.getTask(gid).state);
			}
			Thread.yield();
		}
	}

	@Test
	public void aBookWithNoChapterListDoesNotHoldUpTheNextDownload() {
		BookHelper.startDownload(app, queue(9999, 99991), 0);
		BookHelper.startDownload(app, queue(1001, 10011), 0);
		waitForFinish(1001);
		// the failed book is paused, so nothing counts as downloading any more
		assertFalse(service.hasActiveTask());
	}

	/** Keeps the callbacks a task got. */
	private static final class Calls implements DownloadCallback {
		final StringBuilder got = new StringBuilder();
		public void onStart() { got.append("start "); }
		public void onProgress(int gid) { got.append("progress ").append(gid); }
		public void onCancel() { got.append("cancel "); }
		public void onError() { got.append("error "); }
		public void onFinish() { got.append("finish "); }
	}

	@Test
	public void anUnfinishedNotificationShowsChaptersDoneWithTheirPercentAndOpensTheManager() {
		Calls calls = new Calls();
		DownloadTask task = new DownloadTask(queue(1001, 10011), DownloadState.DOWNLOADING, 20, 39, calls);
		// the batch of chapters 10..19 of 40 is done
		new DownloadProgressTask(service, 19, 40, task).run();
		assertEquals("progress 1001", calls.got.toString());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("20/40  50%", ((TextView) shown.findViewById(R.id.notify_desesc)).getText().toString());
		assertEquals(ActDownloadManager.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
