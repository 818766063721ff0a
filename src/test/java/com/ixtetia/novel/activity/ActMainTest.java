/*
 * Checks the shelf screen, ActMain, against a BookStore prepared in setUp, a local BookServer, and
 * the download and update services, whose binders are handed to Robolectric for binding. Each test
 * first puts books on the shelf with shelve, which writes the book, then its read progress, then,
 * if asked, its update flag; open then builds the activity and runs the main looper so the list is
 * filled. Rows are found by book name through row, and work that finishes off the main thread is
 * polled with waitFor. Tests cover row text, taps, edit-mode selection and deletion, back-press
 * handling, the bottom buttons, pull-to-refresh and the cleanup of leftover folders.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.view.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	private BookStore store;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Network type 1 counts as connected in these tests; the no-network test sets -1.
		NetworkState.networkType = 1;
		server = BookServer.start(0);
		ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		store = BookStore.getInstance(app);
		store.prepare();
		// The shelf binds the two services; hand it the real ones.
		bindable(app, DownloadService.class, Robolectric.setupService(DownloadService.class).onBind(null));
		bindable(app, CheckNovelUpdateService.class,
				Robolectric.setupService(CheckNovelUpdateService.class).onBind(null));
	}

	/**
	 * Registers the binder for the service's intent, so a bindService call from the activity is
	 * answered with the service's real binder.
	 */
	private static void bindable(Application app, Class service, IBinder binder) {
		Intent intent = new Intent(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Adds a book whose nid is gid * 10 and whose last chapter is named after the chapter count,
	 * then records the read position in a second write that gives only gid, sequence and offset. A
	 * negative updateStatus skips the third write and leaves the flag as addBook stored it. For
	 * example, shelve(1, name, 10, 3, 1) shows progress 4/10 with 6 chapters unread.
	 */
	private Book shelve(int gid, String name, int chapters, int sequence, int updateStatus) {
		Book book = new Book();
		book.gid = gid;
		book.nid = gid * 10;
		book.name = name;
		book.last_chapter_name = "第" + chapters + "章";
		book.chapter_count = chapters;
		book.last_updatetime_native = System.currentTimeMillis();
		// Fails at once if the book cannot be added.
		assertTrue(store.addBook(book));
		Book progress = new Book();
		progress.gid = gid;
		progress.sequence = sequence;
		progress.offset = 0;
		store.updateReadProgress(progress);
		if (updateStatus >= 0) {
			Book flag = new Book();
			flag.gid = gid;
			flag.update_status = updateStatus;
			store.updateBook(flag);
		}
		return book;
	}

	private ActMain open() {
		ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
		// Runs posted work so the shelf list is filled before rows are looked up.
		idle();
		return main;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls for up to 5 seconds, sleeping 20 ms and running the main looper between checks, then
	 * fails with "timed out" if the condition is still false.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!done.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out", done.call());
	}

	/** The shelf row of a book (position counts the list header). */
	private static View row(ActMain main, String name) {
		ListView list = (ListView) main.pullRefreshList.getListView();
		// Only rows that are laid out now are searched; the null check passes over the header and
		// any row without a name view.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView nameView = (TextView) list.getChildAt(i).findViewById(R.id.shelf_item_name);
			if (nameView != null && name.contentEquals(nameView.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted(ActMain main) {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void listShowsShelfBooksAndHeaderCount() {
		shelve(1, "斗破", 10, 3, 1);
		shelve(2, "凡人", 5, 4, 0);
		ActMain main = open();

		View first = row(main, "斗破");
		// Sequence 3 of 10 chapters shows as 4/10, with the current chapter counted as read, and
		// leaves 10 - 4 = 6 unread; an update_status of 1 shows the updating badge.
		assertEquals("最新：第10章", text(first, R.id.shelf_item_last_chapter));
		assertEquals("4/10", text(first, R.id.shelf_item_progress));
		assertEquals("6", text(first, R.id.shelf_item_unread));
		assertEquals(View.VISIBLE, first.findViewById(R.id.shelf_item_updating_badge).getVisibility());
		View second = row(main, "凡人");
		// At the last of 5 chapters nothing is unread, so the unread count is hidden, and an
		// update_status of 0 hides the badge.
		assertEquals("5/5", text(second, R.id.shelf_item_progress));
		assertEquals(View.GONE, second.findViewById(R.id.shelf_item_updating_badge).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.shelf_item_unread).getVisibility());

		TextView title = (TextView) main.findViewById(R.id.header_title);
		assertEquals("书架共2本书", title.getText().toString());
	}

	@Test
	public void tapOpensReaderWhenChaptersStoredElseCoverAndClearsMark() {
		shelve(1, "无章", 10, 0, 1);
		shelve(2, "有章", 10, 0, 1);
		// Stores one chapter for book 2 only, so the two books differ just in whether chapters are
		// on file.
		ArrayList chapters = new ArrayList();
		Chapter chapter = new Chapter();
		chapter.gid = 2;
		chapter.chapter_name = "第一章";
		chapters.add(chapter);
		new ChapterDao(RuntimeEnvironment.getApplication(), 2).insertChapters(chapters);
		ActMain main = open();
		ListView list = (ListView) main.pullRefreshList.getListView();

		View noChapters = row(main, "无章");
		// A book with no stored chapters opens its cover screen, and the tap clears its update
		// flag.
		list.performItemClick(noChapters, list.getPositionForView(noChapters), 0);
		Intent cover = nextStarted(main);
		assertEquals(ActBookCover.class.getName(), cover.getComponent().getClassName());
		assertEquals(1, cover.getIntExtra("gid", 0));
		assertEquals(0, store.getBook(1).update_status);

		View withChapters = row(main, "有章");
		list.performItemClick(withChapters, list.getPositionForView(withChapters), 0);
		// With a chapter stored, the tap goes straight to the reader and again clears the flag.
		assertEquals(ActNovel.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(0, store.getBook(2).update_status);
	}

	private static PopupWindow startEditMode(ActMain main) {
		ListView list = (ListView) main.pullRefreshList.getListView();
		// Skips the header views so the long press lands on the first book row.
		View first = list.getChildAt(list.getHeaderViewsCount());
		// The long-click listener is called directly, with the header count as the position.
		list.getOnItemLongClickListener().onItemLongClick(list, first, list.getHeaderViewsCount(), 0);
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(main.bookListController.isSelectMode());
		return popup;
	}

	@Test
	public void manageButtonStartsEditMode() {
		shelve(1, "一本", 10, 0, 0);
		ActMain main = open();
		// The manage button enters the same edit mode as a long press: it shows the menu popup and
		// each row's check box.
		main.findViewById(R.id.main_manage_book).performClick();
		idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(main.bookListController.isSelectMode());
		assertEquals(View.VISIBLE, row(main, "一本").findViewById(R.id.selectable_item_check).getVisibility());
	}

	@Test
	public void selectAllThenDeleteEmptiesTheShelf() throws Exception {
		shelve(1, "一本", 10, 0, 0);
		shelve(2, "两本", 10, 0, 0);
		final ActMain main = open();
		PopupWindow popup = startEditMode(main);
		// The first popup button selects every row, which shows in the second book's box being
		// ticked.
		popup.getContentView().findViewById(R.id.btn_menu_first).performClick();
		idle();
		assertTrue(((CheckBox) row(main, "两本").findViewById(R.id.selectable_item_check)).isChecked());
		// The third popup button asks for confirmation before deleting; the dialog's positive
		// button confirms.
		popup.getContentView().findViewById(R.id.btn_menu_third).performClick();
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes after the click returns, so the test polls until the activity's book
		// list is empty.
		waitFor(() -> main.books.isEmpty());
		assertEquals(0, store.getBookCount());
	}

	/**
	 * Shared body of the two deletion tests: book 2 gets a folder under bookDir holding one file,
	 * is selected on its own and is deleted, and withFiles decides whether the dialog's cache box
	 * is ticked.
	 */
	private void deleteSelected(boolean withFiles) throws Exception {
		shelve(1, "留下", 10, 0, 0);
		shelve(2, "删掉", 10, 0, 0);
		File files = new File(AppConfig.bookDir + 2);
		files.mkdirs();
		new File(files, "0.text").createNewFile();
		final ActMain main = open();
		PopupWindow popup = startEditMode(main);

		CheckBox check = (CheckBox) row(main, "删掉").findViewById(R.id.selectable_item_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.performClick();
		popup.getContentView().findViewById(R.id.btn_menu_third).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (withFiles) {
			((CheckBox) dialog.findViewById(R.id.CB_delete_cache)).setChecked(true);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> main.books.size() == 1);
		assertEquals(1, store.getBookCount());
		assertEquals("留下", ((Book) main.books.get(0)).name);
		// One book row plus the header views make up the list's count.
		assertEquals(1 + ((ListView) main.pullRefreshList.getListView()).getHeaderViewsCount(),
				((ListView) main.pullRefreshList.getListView()).getCount());
		// With files, this waits for the folder named 2 to be gone; without files, it expects the
		// folder to stay, which holds at once. A folder named 2.delete must then exist only when
		// files were removed.
		waitFor(() -> files.exists() != withFiles);
		assertEquals(withFiles, new File(AppConfig.bookDir + "2.delete").exists());
	}

	@Test
	public void editModeDeletesSelectedBookAndItsFilesAfterConfirm() throws Exception {
		deleteSelected(true);
	}

	@Test
	public void editModeDeleteKeepsFilesWhenBoxNotTicked() throws Exception {
		deleteSelected(false);
	}

	@Test
	public void deleteWithNothingSelectedShowsToast() {
		shelve(1, "一本", 10, 0, 0);
		ActMain main = open();
		PopupWindow popup = startEditMode(main);
		popup.getContentView().findViewById(R.id.btn_menu_third).performClick();
		idle();
		// Deleting with nothing ticked only shows a toast, and the shelf keeps its book.
		assertEquals("没有选中书籍", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.getBookCount());
	}

	private static void pressBack(ActMain main) {
		// Only the key-down event is sent; that is enough for the press to count.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesOnceShowsHint() {
		ActMain main = open();
		pressBack(main);
		// The first press shows the exit hint and does not finish the activity.
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After two seconds the count is reset, so the next press is a first press again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		// After the reset, the first of two quick presses only shows the hint, and the second
		// finishes the activity.
		pressBack(main);
		assertFalse(main.isFinishing());
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void bottomButtonsOpenTheirScreens() {
		shelve(1, "一本", 10, 0, 0);
		ActMain main = open();
		main.findViewById(R.id.main_setting).performClick();
		assertEquals(ActSetting.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.main_find_book).performClick();
		Intent find = nextStarted(main);
		assertEquals(ActFindBooks.class.getName(), find.getComponent().getClassName());
		// The default passed is true, so this holds only if the extra is present and set to false.
		assertFalse(find.getBooleanExtra("from_bookrack", true));
		main.findViewById(R.id.main_search_book).performClick();
		assertEquals(ActSearchBooks.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.main_download_manager).performClick();
		assertEquals(ActDownloadManager.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/**
	 * Builds a downward drag: down at y 10, moves to 200 and then 300, and up at 300, all at x 50
	 * and 20 ms apart, so the list is pulled well past its top.
	 */
	private static void pull(ActMain main) {
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 200, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			// The events go to the pull view itself rather than through the activity.
			main.pullRefreshList.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void pullAsksTheUpdateServiceForACheckOnceWithinThirtySeconds() throws Exception {
		shelve(1001, "青云剑歌", 4, 0, 0);
		ActMain main = open();
		// The check the shelf asks for when the service binds.
		waitFor(() -> !main.pullRefreshList.isRefreshing());
		// Toasts from the first check are cleared, so the count below covers only the pull.
		ShadowToast.reset();

		pull(main);
		// The pull starts a refresh, which ends once the service answers and leaves exactly one
		// toast.
		assertTrue(main.pullRefreshList.isRefreshing());
		waitFor(() -> !main.pullRefreshList.isRefreshing());
		assertEquals(1, ShadowToast.shownToastCount());

		// A second pull within 30 s runs no check: it stops at once with the no-update toast.
		pull(main);
		assertFalse(main.pullRefreshList.isRefreshing());
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullWithNoNetworkOrNoBoundServiceEndsAtOnce() throws Exception {
		shelve(1001, "青云剑歌", 4, 0, 0);
		ActMain offline = open();
		waitFor(() -> !offline.pullRefreshList.isRefreshing());
		// A value of -1 marks the network as down; a pull then does not stay refreshing.
		NetworkState.networkType = -1;
		pull(offline);
		assertFalse(offline.pullRefreshList.isRefreshing());

		NetworkState.networkType = 1;
		ActMain unbound = open();
		waitFor(() -> !unbound.pullRefreshList.isRefreshing());
		// Dropping the service reference makes the pull end at once, even with the network up.
		unbound.updateService = null;
		pull(unbound);
		assertFalse(unbound.pullRefreshList.isRefreshing());
	}

	@Test
	public void shortListShowingItsLastRowIsReadyForPullFromTheEnd() {
		// The anonymous subclass exposes the protected isReadyForPullEnd for the assertion.
		var pull = new PullToRefreshListView(RuntimeEnvironment.getApplication()) {
			boolean readyForPullEnd() {
				return isReadyForPullEnd();
			}
		};
		ListView list = (ListView) pull.getListView();
		list.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] {"一本", "两本"}));
		// Measures and lays out at 480 by 800 pixels, tall enough that both rows fit and the last
		// row is on screen.
		pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pull.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		assertTrue(pull.readyForPullEnd());
	}

	@Test
	public void startCleansDeleteFoldersLeftByBookDeletion() throws Exception {
		// init is called first so that AppConfig.bookDir is set before the paths below are built
		// from it.
		AppConfig.init(RuntimeEnvironment.getApplication());
		File left = new File(AppConfig.bookDir + "7.delete");
		// Creates a folder with the .delete suffix holding one file, and a plain numbered folder
		// beside it.
		left.mkdirs();
		new File(left, "3.text").createNewFile();
		File kept = new File(AppConfig.bookDir + "8");
		kept.mkdirs();
		open();
		// Opening the shelf removes the .delete folder and its file in the background, so the test
		// polls for that; the plain folder is left in place.
		waitFor(() -> !left.exists());
		assertTrue(kept.exists());
	}
}
