/*
 * Exercises the download service and the download manager screen against a local book server.
 * Books are shelved in the book store, and downloads start through the reader's choice listener or
 * the manager's row buttons. The main looper runs until the task states change. setUp registers a
 * Robolectric-built service with ProApplication so app code finds it, and tearDown clears it.
 * Results are read from chapter files, the saved download index, the notification, started intents
 * and task states.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.receiver.DownBookClickReceiver;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Downloads against the book server stand-in: books 1001 (4 chapters), 1002 (3), 1005 (4). */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private HttpServer server;
	private Context app;
	private DownloadService service;

	@Before
	public void setUp() throws Exception {
		// Port 0 is passed, so the base URL is built from the port the server reports back.
		server = BookServer.start(0);
		ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(DownloadService.class);
		// App code looks the service up here; tearDown sets it back to null so the next test
		// starts without it.
		ProApplication.setDownloadService(service);
	}

	@After
	public void tearDown() {
		ProApplication.setDownloadService(null);
		server.stop(0);
	}

	private Book shelve(int gid, int nid, int chapters, int sequence) {
		Book book = new Book();
		book.gid = gid;
		book.nid = nid;
		book.name = "book" + gid;
		book.chapter_count = chapters;
		book.sequence = sequence;
		BookStore.getInstance(app).addBook(book);
		// The book is read back by gid so tests work on what the store actually holds, not on the
		// object they built.
		return BookStore.getInstance(app).getBook(gid);
	}

	/** Runs the main looper (where the service posts its callbacks) until cond holds. */
	private static void waitFor(BooleanSupplier cond) {
		// Fifteen seconds of wall time. The loop keeps draining the main looper while download
		// work proceeds, and fails the test on timeout.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Yielding gives other threads a chance to run between idle passes.
			Thread.yield();
		}
		// One last idle runs callbacks posted just as the condition turned true, so the asserts
		// that follow see them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DownloadState state(int gid) {
		// Gives null instead of throwing when the service holds no task for the gid.
		return service.getTask(gid) == null ? null : service.getTask(gid).state;
	}

	private ActNovel reader(Book book, int sequence) {
		// The activity is only constructed and its lifecycle is never run; the book and sequence
		// set here are what the tests hand to the listener.
		ActNovel novel = Robolectric.buildActivity(ActNovel.class).get();
		novel.book = book;
		novel.sequence = sequence;
		return novel;
	}

	@Test
	public void wholeBookFromTheReaderFetchesEveryChapterAndItsNotificationOpensTheReader() {
		Book book = shelve(1001, 10011, 0, -1);
		// Choice 0 downloads the whole book: chapters 0 to 3 are all fetched, and the saved index
		// ends at 4, the chapter count.
		new DownloadChoiceListener(reader(book, 1)).onClick(null, 0);
		waitFor(() -> state(1001) == DownloadState.FINISH);

		for (int i = 0; i < 4; i++) {
			assertTrue("chapter " + i, BookHelper.chapterFileExists(i, 1001));
		}
		assertEquals(4, BookHelper.getDownIndex(app, 1001));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = nm.getActiveNotifications()[0].getNotification();
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so their texts
		// can be read.
		View shown = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("book1001", ((TextView) shown.findViewById(R.id.notify_description)).getText().toString());
		assertEquals("4/4  100%", ((TextView) shown.findViewById(R.id.notify_desesc)).getText().toString());

		// The receiver gets the intent saved inside the notification's PendingIntent, the same one
		// a tap would deliver, and must start the reader for book 1001.
		new DownBookClickReceiver().onReceive(app, shadowOf(n.contentIntent).getSavedIntent());
		Intent started = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(ActNovel.class.getName(), started.getComponent().getClassName());
		assertEquals(1001, ((Book) started.getSerializableExtra("book")).gid);
	}

	@Test
	public void fromTheCurrentChapterStartsAfterIt() {
		Book book = shelve(1002, 10021, 0, -1);
		// Choice 1 starts after the current chapter. With sequence 0, chapters 1 and 2 are
		// fetched, chapter 0 is not, and the index reaches 3.
		new DownloadChoiceListener(reader(book, 0)).onClick(null, 1);
		waitFor(() -> state(1002) == DownloadState.FINISH);

		assertFalse(BookHelper.chapterFileExists(0, 1002));
		assertTrue(BookHelper.chapterFileExists(1, 1002));
		assertTrue(BookHelper.chapterFileExists(2, 1002));
		assertEquals(3, BookHelper.getDownIndex(app, 1002));
	}

	private static int row(ActDownloadManager m, int gid) {
		// This is a linear search over the adapter that gives -1 when the gid isn't listed;
		// rowView is only used for gids that are listed.
		for (int i = 0; i < m.downloadPager.getAdapter().getCount(); i++) {
			if (((Book) m.downloadPager.getAdapter().getItem(i)).gid == gid) {
				return i;
			}
		}
		return -1;
	}

	private static View rowView(ActDownloadManager m, int gid) {
		ListView list = m.downloadPager.getListView();
		return m.downloadPager.getAdapter().getView(row(m, gid), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void managerListsUnfinishedDownloadsAndItsRowButtonStartsPausesAndResumes() {
		// Book 1001 has 4 chapters and index 2, so it lists as paused at 2/4, 50%. Book 1003 has
		// index 3 of 3 and is finished, so it is left out. Books 1002 and 1005 have no index.
		shelve(1001, 10011, 4, 0);
		BookHelper.saveDownIndex(app, 1001, 2);
		shelve(1002, 10021, 3, -1);
		shelve(1003, 10031, 3, -1);
		BookHelper.saveDownIndex(app, 1003, 3);
		shelve(1005, 10051, 4, -1);
		ActDownloadManager m = Robolectric.buildActivity(ActDownloadManager.class).setup().get();

		assertEquals("a finished download is not listed", -1, row(m, 1003));
		View paused = rowView(m, 1001);
		assertEquals("2/4", text(paused, R.id.download_size));
		assertEquals("50%", text(paused, R.id.download_percent));
		assertEquals(DownloadState.PAUSEED, state(1001));

		// a waiting download pauses
		service.getTask(1002).state = DownloadState.WAITTING;
		// The state is first forced to waiting, and the row button then pauses it.
		rowView(m, 1002).findViewById(R.id.download_right).performClick();
		assertEquals(DownloadState.PAUSEED, state(1002));

		// a paused one resumes from its index
		paused.findViewById(R.id.download_right).performClick();
		// Resuming continues from index 2, so chapter 3 is fetched and chapter 0 never is.
		waitFor(() -> state(1001) == DownloadState.FINISH);
		assertFalse(BookHelper.chapterFileExists(0, 1001));
		assertTrue(BookHelper.chapterFileExists(3, 1001));

		// a new one asks whole book / from the current chapter
		rowView(m, 1005).findViewById(R.id.download_right).performClick();
		// A download never started offers two choices; item 0, the whole book, fetches from
		// chapter 0.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		waitFor(() -> state(1005) == DownloadState.FINISH);
		assertTrue(BookHelper.chapterFileExists(0, 1005));

		// a tap opens the book
		ListView list = m.downloadPager.getListView();
		// The row view taken before the downloads ran serves as the clicked view, and the position
		// comes from a fresh lookup.
		list.performItemClick(paused, row(m, 1001), 0);
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals(ActNovel.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void managerOpenedBeforeTheServiceIsBoundListsTheDownloadsOnResume() {
		shelve(1001, 10011, 4, 0);
		BookHelper.saveDownIndex(app, 1001, 2);
		// With no service set, the manager starts unbound. Robolectric is told to answer a bind to
		// DownloadService with this service's binder.
		ProApplication.setDownloadService(null);
		Intent bind = new Intent(app, DownloadService.class);
		shadowOf((android.app.Application) app).setComponentNameAndServiceForBindServiceForIntent(bind,
				bind.getComponent(), service.onBind(null));
		ActivityController<ActDownloadManager> controller = Robolectric.buildActivity(ActDownloadManager.class).setup();
		// Idling delivers the service connection, and the pause and resume that follow must then
		// list the saved download.
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().resume();
		assertTrue(row(controller.get(), 1001) >= 0);
	}

	@Test
	public void editBarDeletesTheSelectedDownloadsAndTheirIndex() {
		shelve(1001, 10011, 4, 0);
		BookHelper.saveDownIndex(app, 1001, 2);
		shelve(1002, 10021, 3, -1);
		ActDownloadManager m = Robolectric.buildActivity(ActDownloadManager.class).setup().get();
		ListView list = m.downloadPager.getListView();
		int row = row(m, 1001);

		// The long-click listener is called directly, with a null view, to enter edit mode.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
		assertTrue(m.downloadPager.isEditMode());
		((CheckBox) rowView(m, 1001).findViewById(0x7f090150)).setChecked(true);
		PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
		((Button) popup.getContentView().findViewById(R.id.btn_menu_third)).performClick();

		assertEquals(-1, row(m, 1001));
		assertEquals(1, m.downloadPager.getAdapter().getCount());
		assertFalse(m.downloadPager.isEditMode());
		// The task and its saved index clear after the row is gone, so the test polls for them;
		// the other book's task stays.
		waitFor(() -> service.getTask(1001) == null && BookHelper.getDownIndex(app, 1001) == -1);
		assertTrue(service.getTask(1002) != null);
	}

	@Test
	public void losingTheNetworkPausesTheDownloadsWhileTheManagerShows() {
		shelve(1001, 10011, 4, -1);
		ActDownloadManager m = Robolectric.buildActivity(ActDownloadManager.class).setup().get();
		// The task is set to waiting so the lost connection has something to pause.
		service.getTask(1001).state = DownloadState.WAITTING;
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network plus the connectivity broadcast pauses the download and flags the
		// manager as paused. The row button then only shows the toast and leaves the download
		// paused.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DownloadState.PAUSEED, state(1001));
		assertTrue(m.isDownloadsPaused());
		rowView(m, 1001).findViewById(R.id.download_right).performClick();
		assertEquals(app.getString(0x7f0b003e), ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadState.PAUSEED, state(1001));

		// A connected Wi-Fi network and another broadcast resume the download to the end and clear
		// the paused flag.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> state(1001) == DownloadState.FINISH);
		assertFalse(m.isDownloadsPaused());
	}
}
