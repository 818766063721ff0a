/*
 * Opens the reader, ActNovel, the same way the shelf does, through BookHelper.openBook, on book
 * 1001, whose four chapters are fetched from a local BookServer shared by every test in the class.
 * setUp resets the static reading settings and the network flag, so values that one test changes
 * do not carry into the next, and it binds DownloadService. Each test calls shelfBook to store the
 * chapters and, if asked, subscribe the book, and then calls open, which waits until the loading
 * page is gone and the read view has laid out lines. Private reader state, such as the laid-out
 * lines and the paper drawable, is read by reflection through field.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.util.ThemeResolver;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bookserver.BookServer;

/**
 * The reader as the shelf opens it: a shelf book whose chapters came from the book server
 * stand-in. A narrow screen gives a few lines per page, so a chapter has several pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w120dp-h200dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActNovelTest {

    /**
     * Static so that one server serves the whole class; a test that stops it sets it to null, and
     * the next setUp then starts a fresh one.
     */
    private static HttpServer server;
    private Application app;
    private ActivityController<ActNovel> controller;

    @AfterClass
    public static void stopServer() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    @Before
    public void setUp() throws Exception {
        if (server == null)
            server = BookServer.start(0);
        // The URL is rebuilt every time, since a restarted server may use another port.
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // These settings are static and outlive a test, so each is reset: read mode 0, font size
        // 20, read count 0, no theme mode and network type 1.
        AppConfig.readMode = 0;
        AppConfig.fontSize = 20;
        AppConfig.readCount = 0;
        ThemeResolver.mode = "";
        NetworkState.networkType = 1;
        // The reader binds DownloadService; its binder is registered for that component so the
        // bind succeeds.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
    }

    /** Puts book 1001 on the shelf at the given place, with its chapters stored from the server. */
    private Book shelfBook(boolean subscribed, int sequence, int offset) throws Exception {
        Book book = new Book();
        book.gid = 1001;
        book.nid = 10011;
        book.name = "青云剑歌";
        book.sequence = sequence;
        book.offset = offset;
        // Only a subscribed book goes into the BookStore; otherwise the plain object is passed to
        // open.
        if (subscribed)
            assertTrue(BookStore.getInstance(app).addBook(book));
        // Fetches the chapter list for gid 1001 and nid 10011 and expects all four chapters.
        assertEquals(4, BookRepository.getChapterList(app, 1001, 10011).size());
        // For a stored book the stored copy is returned, so the reader sees the fields as the
        // store holds them.
        return subscribed ? BookStore.getInstance(app).getBook(1001) : book;
    }

    /** Opens the book the way the shelf does and waits for its page. */
    private ActNovel open(Book book) {
        // A bare activity plays the shelf, so openBook has an activity to start the intent from.
        android.app.Activity shelf = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        BookHelper.openBook(shelf, book);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActNovel.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActNovel.class, intent).setup();
        final ActNovel novel = controller.get();
        // Waits until the loading page is gone and the read view holds at least one laid-out line.
        waitFor(() -> loaded(novel) && !lines(novel).isEmpty());
        return novel;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs up to 400 rounds of running the main looper and then sleeping 25 ms; one final idle
        // after the loop delivers anything posted during the last sleep before the condition is
        // judged.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(25); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** True once no loading page covers the reader, so its result has been handled. */
    private static boolean loaded(ActNovel novel) {
        return ((ViewGroup) novel.findViewById(android.R.id.content)).getChildCount() == 1;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not at its superclasses, so
            // the named field must be declared there.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List lines(ActNovel novel) {
        return (List) field(novel.readView, "lines");
    }

    private static int paper(ActNovel novel) {
        // Returns the resource id that the paper drawable was created from, which tells which
        // background the read view uses.
        return shadowOf((Drawable) field(novel.readView, "paper")).getCreatedFromResId();
    }

    private static String text(ActNovel novel, int id) {
        return ((TextView) novel.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down and an up at one point, 50 ms apart, then runs the looper so any page turn is
     * applied before the caller checks it.
     */
    private static void tap(ActNovel novel, float x, float y) {
        long t = SystemClock.uptimeMillis();
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pages(ActNovel novel) {
        // The label has the form 本章第3/5页; the text after the slash, up to the last character, is
        // the chapter's page count, 5 in this example.
        String label = text(novel, 2131296543);
        return Integer.parseInt(label.substring(label.indexOf('/') + 1, label.length() - 1));
    }

    @Test
    public void opensAtSavedChapterAndPageWithStatusLine() throws Exception {
        // Saved at chapter index 1 with offset 8, the book opens at the second of four chapters,
        // on a page past the first, and keeps the offset as given.
        ActNovel novel = open(shelfBook(true, 1, 8));
        assertEquals(1, novel.sequence);
        assertEquals("第二章 小镇", text(novel, 2131296538));
        assertEquals("2/4章", text(novel, 2131296542));
        assertTrue(novel.currentPage > 1);
        assertEquals(8, novel.pageOffset);
        assertEquals("本章第" + novel.currentPage + "/" + pages(novel) + "页", text(novel, 2131296543));
        // The clock text is one or two hour digits, a colon and two minute digits.
        assertTrue(text(novel, 2131296541).matches("\\d{1,2}:\\d\\d"));
        // A battery broadcast with level 45 out of a scale of 100 sets the battery view's progress
        // to 0.45.
        novel.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.45F, (Float) field(novel.batteryView, "progress"), 0.001F);
    }

    @Test
    public void tapsFlingsAndVolumeKeysTurnPagesAcrossChaptersToTheEnd() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        int width = novel.screenWidth;
        int height = novel.screenHeight;
        // A tap near the right edge moves forward one page.
        tap(novel, width - 5, height / 2);
        assertEquals(2, novel.currentPage);
        long t = SystemClock.uptimeMillis();
        // A drag from the left edge to the right edge, with one move in between, counts as a fling
        // and goes back a page.
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, height / 2, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width / 2, height / 2, 0));
        novel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, width - 5, height / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a fling to the right goes back", 1, novel.currentPage);
        // On the first page of the first chapter, a step back has nowhere to go.
        novel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("first page of the first chapter stays", 0, novel.sequence);
        // Volume down turns forward; the loop makes at most 100 presses, each waiting until no
        // loading page shows, and stops once chapter index 3 is reached.
        for (int i = 0; i < 100 && novel.sequence < 3; i++) {
            novel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            waitFor(() -> loaded(novel));
        }
        assertEquals("第四章 妖踪", text(novel, 2131296538));
        assertEquals("4/4章", text(novel, 2131296542));
        // A tap near the left edge, on the first page of the last chapter, steps back into chapter
        // index 2 at its final page.
        tap(novel, 5, height / 2);
        assertEquals("back into chapter three at its last page", 2, novel.sequence);
        assertEquals(pages(novel), novel.currentPage);
        // Taps forward to the last page of the last chapter; one tap more starts the book-over
        // screen and finishes the reader.
        while (novel.sequence < 3 || novel.currentPage < pages(novel))
            tap(novel, width - 5, height / 2);
        tap(novel, width - 5, height / 2);
        Intent next = shadowOf(novel).getNextStartedActivity();
        assertEquals(ActBookOver.class.getName(), next.getComponent().getClassName());
        assertTrue(novel.isFinishing());
    }

    @Test
    public void volumeKeysTurnNoPageWhenTheSettingIsOff() throws Exception {
        // With sound_turnover off, a volume key press is not consumed, so dispatchKeyEvent returns
        // false and the page does not move.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sound_turnover", false).commit();
        ActNovel novel = open(shelfBook(true, 0, 0));
        int page = novel.currentPage;
        assertFalse(novel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(page, novel.currentPage);
    }

    @Test
    public void menuSeekBarAndChapterButtons() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        // A tap in the middle toggles the menu: the first tap shows it and the second hides it.
        tap(novel, novel.screenWidth / 2, novel.screenHeight / 2);
        assertTrue(novel.menuShowing);
        assertEquals(View.VISIBLE, novel.topPanel.getVisibility());
        tap(novel, novel.screenWidth / 2, novel.screenHeight / 2);
        assertFalse(novel.menuShowing);
        assertEquals(View.GONE, novel.bottomPanel.getVisibility());

        // The menu key shows the menu as well.
        novel.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(novel.menuShowing);
        SeekBar bar = novel.chapterSeekBar;
        // Progress 100 on the chapter bar maps to the last chapter and shows 4/4; the jump happens
        // only when tracking stops, and it lands on page 1.
        novel.onProgressChanged(bar, 100, true);
        assertEquals("4/4", text(novel, 2131296551));
        novel.onStopTrackingTouch(bar);
        waitFor(() -> novel.sequence == 3);
        assertEquals("第四章 妖踪", text(novel, 2131296538));
        assertEquals(1, novel.currentPage);

        // Moves back one chapter, to index 2, and opens it at its first page.
        novel.findViewById(2131296554).performClick();
        waitFor(() -> novel.sequence == 2);
        assertEquals("the previous chapter opens at its first page", 1, novel.currentPage);
        assertEquals("第三章 夜行", text(novel, 2131296538));
        // Moves forward one chapter, back to index 3.
        novel.findViewById(2131296556).performClick();
        waitFor(() -> novel.sequence == 3);
        assertEquals("第四章 妖踪", text(novel, 2131296538));
    }

    @Test
    public void fontSizeButtonsRepageWithinTenToThirty() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        // The page count at size 20 is the baseline for the repaging checks.
        int pagesAt20 = pages(novel);
        View bigger = novel.findViewById(2131296570);
        View smaller = novel.findViewById(2131296569);
        // Each click changes the size by 2: 20 becomes 22, shown as 22号.
        bigger.performClick();
        assertEquals(22, AppConfig.fontSize);
        assertEquals("22号", text(novel, 2131296568));
        // Ten more clicks would pass 30; the size stops at 30 after four of them, and the button
        // is disabled.
        for (int i = 0; i < 10; i++)
            bigger.performClick();
        assertEquals(30, AppConfig.fontSize);
        assertFalse(bigger.isEnabled());
        // Bigger text needs more pages for the same chapter.
        assertTrue(pages(novel) > pagesAt20);
        // Twelve clicks down from 30 reach 10 after ten; the size stays at 10, the button is
        // disabled, and the chapter takes fewer pages than at size 20.
        for (int i = 0; i < 12; i++)
            smaller.performClick();
        assertEquals(10, AppConfig.fontSize);
        assertFalse(smaller.isEnabled());
        assertTrue(pages(novel) < pagesAt20);
        // The final size is written to preferences under novel_font_size.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("novel_font_size", 0));
    }

    @Test
    public void readModesAndDayNightChangeColoursAndAreKept() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        // Checking this radio button sets read mode 3 and recolours the title text, battery
        // drawable, paper and text paint to match; the mode is also saved under content_mode.
        novel.modeGroup.check(2131296576);
        assertEquals(3, AppConfig.readMode);
        assertEquals(app.getResources().getColor(2131165542), ((TextView) novel.findViewById(2131296538)).getCurrentTextColor());
        assertEquals(2130837515, shadowOf(novel.batteryView.getDrawable()).getCreatedFromResId());
        assertEquals(2130837525, paper(novel));
        assertEquals(app.getResources().getColor(2131165535), ((TextPaint) field(novel.readView, "textPaint")).getColor());
        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(app).getInt("content_mode", 0));

        // The day/night button switches to mode 1 and the night theme, and a second click returns
        // to mode 3 and the light theme.
        novel.findViewById(2131296561).performClick();
        assertEquals("day/night goes to night", 1, AppConfig.readMode);
        assertEquals("night", ThemeResolver.mode);
        assertEquals(2130837514, shadowOf(novel.batteryView.getDrawable()).getCreatedFromResId());
        assertEquals(2130837524, paper(novel));
        assertEquals(app.getResources().getColor(2131165541), ((TextView) novel.findViewById(2131296538)).getCurrentTextColor());
        novel.findViewById(2131296561).performClick();
        assertEquals("and back to the mode before", 3, AppConfig.readMode);
        assertEquals("light", ThemeResolver.mode);

        // After the reader is destroyed, the static mode is reset to 0, so finding mode 3 and its
        // battery drawable on reopening shows the mode was restored from saved settings.
        controller.pause().stop().destroy();
        AppConfig.readMode = 0;
        novel = open(BookStore.getInstance(app).getBook(1001));
        assertEquals(3, AppConfig.readMode);
        assertEquals(2130837515, shadowOf(novel.batteryView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void brightnessAutoToggleAndBarSetTheWindowAndAreKept() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        // Turning auto brightness off stores false and applies a fixed window brightness of
        // 30/255.
        novel.findViewById(2131296581).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_brightness", true));
        assertEquals(30 / 255F, novel.getWindow().getAttributes().screenBrightness, 0.001F);
        SeekBar bar = (SeekBar) novel.findViewById(2131296580);
        // Moving the bar to 100 and releasing it sets 120/255 on the window and saves 100 under
        // screen_bright.
        bar.setProgress(100);
        novel.onProgressChanged(bar, 100, true);
        novel.onStopTrackingTouch(bar);
        assertEquals(120 / 255F, novel.getWindow().getAttributes().screenBrightness, 0.001F);
        assertEquals(100, PreferenceManager.getDefaultSharedPreferences(app).getInt("screen_bright", -1));
        // Turning auto back on stores true and sets a negative window brightness, which in
        // WindowManager.LayoutParams means the screen uses its normal brightness.
        novel.findViewById(2131296581).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("auto_brightness", false));
        assertTrue(novel.getWindow().getAttributes().screenBrightness < 0);
    }

    @Test
    public void bookmarkButtonAddsAndRemovesAndAddShelfSubscribes() throws Exception {
        // The book is opened without being subscribed, so the reader starts unsubscribed; this
        // button adds the book to the shelf.
        ActNovel novel = open(shelfBook(false, 0, 0));
        BookStore store = BookStore.getInstance(app);
        assertFalse(novel.subscribed);
        novel.findViewById(2131296582).performClick();
        assertTrue(store.isSubscribed(1001));

        // A page turn gives a non-zero offset, so the bookmark does not sit at the start of the
        // chapter.
        tap(novel, novel.screenWidth - 5, novel.screenHeight / 2);
        int offset = novel.pageOffset;
        assertTrue(offset > 0);
        // The bookmark button adds a mark for chapter 0 at that offset; clicking it again removes
        // the mark.
        novel.findViewById(2131296546).performClick();
        assertTrue(store.hasBookmark(1001, 0, offset));
        assertEquals(1, store.getBookmarks(1001).size());
        novel.findViewById(2131296546).performClick();
        assertFalse(store.hasBookmark(1001, 0, offset));
    }

    @Test
    public void switchSourceListsOtherSitesAndSwitchesBookOrChapter() throws Exception {
        ActNovel novel = open(shelfBook(true, 1, 0));
        // This button loads the list of other sites for the open chapter; the header plus one site
        // make two adapter rows.
        novel.findViewById(2131296558).performClick();
        waitFor(() -> novel.chapterListOpen);
        assertEquals(View.VISIBLE, novel.chapterListView.getVisibility());
        assertEquals("the header and the one other site", 2, novel.chapterListView.getAdapter().getCount());
        // Picking the site, then the first option in the dialog, then confirming moves the whole
        // book: the chapter list becomes the other site's three chapters, and chapter index 2 now
        // has nid 10012.
        novel.chapterListView.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(2131296398).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> novel.chapterCount == 3 && !novel.chapterListOpen);
        assertEquals("jiange.example", novel.currentChapter.site);
        assertEquals("小镇不大，客栈只有一家。", novel.currentChapter.content);
        assertEquals(10012, ((Chapter) novel.chapterList.get(2)).nid);

        novel.findViewById(2131296558).performClick();
        waitFor(() -> novel.chapterListOpen);
        novel.chapterListView.performItemClick(null, 1, 1);
        // The other option needs no confirmation and changes only the open chapter to
        // qingyun.example; the chapter list at index 2 still holds nid 10012.
        ShadowDialog.getLatestDialog().findViewById(2131296399).performClick();
        waitFor(() -> "qingyun.example".equals(novel.currentChapter.site) && !novel.chapterListOpen);
        assertEquals("镇上的人都说，最近夜里不太平。", novel.currentChapter.content);
        assertEquals("only this chapter changed", 10012, ((Chapter) novel.chapterList.get(2)).nid);
    }

    @Test
    public void leavingSavesThePositionAndReopeningReturnsToIt() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        // Goes to the next chapter, then turns a page so the offset is not zero.
        novel.findViewById(2131296556).performClick();
        waitFor(() -> novel.sequence == 1);
        tap(novel, novel.screenWidth - 5, novel.screenHeight / 2);
        int offset = novel.pageOffset;
        assertNotEquals(0, offset);
        // The first laid-out line is kept to compare with the reopened page.
        Object firstLine = lines(novel).get(0);
        // Destroying the reader saves the chapter index and offset to the BookStore.
        controller.pause().stop().destroy();
        Book saved = BookStore.getInstance(app).getBook(1001);
        assertEquals(1, saved.sequence);
        assertEquals(offset, saved.offset);

        // Reopening from the saved book lands on the same chapter, offset and first line.
        ActNovel again = open(saved);
        assertEquals(1, again.sequence);
        assertEquals(offset, again.pageOffset);
        assertEquals(firstLine, lines(again).get(0));
    }

    @Test
    public void afterASeekGoingBackShowsTheChapterBeforeTheNewPlace() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        novel.findViewById(2131296556).performClick();
        // Waits until a chapter before the current one has been loaded, then seeks to the last
        // chapter.
        waitFor(() -> novel.sequence == 1 && novel.previousChapter != null);
        novel.onProgressChanged(novel.chapterSeekBar, 100, true);
        novel.onStopTrackingTouch(novel.chapterSeekBar);
        waitFor(() -> novel.sequence == 3);
        // One step back must show chapter index 2, the chapter before the new place, with its own
        // content.
        novel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        waitFor(() -> novel.sequence == 2 && novel.currentChapter.sequence == 2);
        assertEquals("第三章 夜行", text(novel, 2131296538));
        assertEquals("月色很淡，剑光很亮。", novel.currentChapter.content);
    }

    @Test
    public void offlineAtTheFirstChapterTellsItIsTheFirst() throws Exception {
        ActNovel novel = open(shelfBook(true, 0, 0));
        NetworkState.networkType = -1;
        // With the network down, stepping back from the first page of the first chapter shows the
        // toast from that string resource.
        novel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(app.getString(2131427413), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheNextPageOpensOnlyAChapterWithContent() throws Exception {
        Book book = shelfBook(true, 0, 0);
        // Reads the stored chapter list and downloads chapter 0's content while the server is
        // still up.
        List chapters = new ChapterDao(app, 1001).getAllChapters();
        BookRepository.getChapter(app, (Chapter) chapters.get(0));
        // With the server down, the preload leaves the "null" placeholder for the next chapter.
        server.stop(0);
        server = null;
        ActNovel novel = open(book);
        // Waits for the file that the failed preload leaves for chapter 1.
        waitFor(() -> BookHelper.chapterFileExists(1, 1001));
        NetworkState.networkType = -1;
        // With the network down, taps to the last page of chapter 0; one more tap stays in chapter
        // 0 and shows a toast, since chapter 1 has no content.
        while (novel.currentPage < pages(novel))
            tap(novel, novel.screenWidth - 5, novel.screenHeight / 2);
        tap(novel, novel.screenWidth - 5, novel.screenHeight / 2);
        assertEquals(0, novel.sequence);
        assertEquals(app.getString(2131427390), ShadowToast.getTextOfLatestToast());

        // A new server is started and chapter 1's content is fetched, so the same tap now opens
        // chapter 1.
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        BookRepository.getChapter(app, (Chapter) chapters.get(1));
        tap(novel, novel.screenWidth - 5, novel.screenHeight / 2);
        assertEquals(1, novel.sequence);
        assertEquals("镇上的人都说，最近夜里不太平。", novel.currentChapter.content);
    }
}
