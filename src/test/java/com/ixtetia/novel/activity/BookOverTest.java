/*
 * Robolectric tests of the book-end activity against the same local book server. Books are shelved
 * straight into BookStore, then the activity is opened with a gid and polled until both its shelf
 * list and chapter list are set. Rows of the first container show shelf books and rows of the
 * second show other sources. switchTo clicks a source row, confirms the dialog and returns the
 * started intent. Tests check the row contents, the reset of stored progress and chapter files
 * after a switch, and that the resulting catalog and reader use the new source's chapters.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.NetworkState;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookOverTest {

    /**
     * Names of the books shelved in gid order 1001 to 1005.
     */
    private static final List<String> NAMES = Arrays.asList("青云剑歌", "星河旧梦", "长街灯火", "云端厨房", "大河长歌");
    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private ActBookOver over;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkState.networkType = 1;
    }

    @After
    public void tearDown() {
        server.stop(0);
        NetworkState.networkType = 1;
    }

    private void shelve(int gid, String name) {
        Book book = new Book();
        book.gid = gid;
        book.name = name;
        // Gives each shelved book a distinct last chapter name derived from its gid, for example
        // 末章1003 for gid 1003, and the current time as its update time.
        book.last_chapter_name = "末章" + gid;
        book.last_updatetime_native = System.currentTimeMillis();
        BookStore.getInstance(context).addBook(book);
    }

    /** Opens the book-end screen as ActNovel does and waits for the shelf task (bounded). */
    private ActBookOver open(int gid) throws InterruptedException {
        Intent intent = new Intent(context, ActBookOver.class).putExtra("gid", gid);
        over = Robolectric.buildActivity(ActBookOver.class, intent).setup().get();
        // Waits at most 100 rounds of 50 ms, about 5 seconds, for the shelf task to fill both
        // lists; the final idle runs anything posted after the last check.
        for (int i = 0; i < 100 && (over.shelfBooks == null || over.chapters == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return over;
    }

    private String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ViewGroup row(int container, int i) {
        return (ViewGroup) ((ViewGroup) over.findViewById(container)).getChildAt(i);
    }

    private Intent switchTo(int source) {
        row(R.id.tuijian_container_b, source).performClick();
        // The click shows a confirmation dialog; only its positive button performs the switch.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(over).getNextStartedActivity();
    }

    @Test
    public void showsFourShelfBooksAndTheOtherSources() throws Exception {
        // Five books are shelved but only four rows are checked, each for showing one of the
        // shelved names; which four is not asserted.
        for (int i = 0; i < 5; i++) shelve(1001 + i, NAMES.get(i));
        open(1001);
        for (int i = 0; i < 4; i++) {
            ViewGroup book = row(R.id.tuijian_container_a, i);
            assertEquals(View.VISIBLE, book.getVisibility());
            assertTrue(NAMES.contains(text(book, 0x7f09003c)));
        }
        // Source row 1 shows the other source's site, last chapter and chapter count, and row 2
        // stays hidden.
        ViewGroup source = row(R.id.tuijian_container_b, 1);
        assertEquals(View.VISIBLE, source.getVisibility());
        assertEquals("jiange.example", text(source, 0x7f090036));
        assertEquals("第三章 夜行", text(source, 0x7f090033));
        assertEquals("共3章", text(source, 0x7f090035));
        assertEquals(View.GONE, row(R.id.tuijian_container_b, 2).getVisibility());
    }

    @Test
    public void confirmedSourceSwitchesTheBookAndOpensItsCatalog() throws Exception {
        // Builds old-source state: saved progress at sequence 3 offset 50, one stored chapter and
        // an empty chapter file 0.text.
        shelve(1001, "青云剑歌");
        Book read = new Book();
        read.gid = 1001;
        read.sequence = 3;
        read.offset = 50;
        BookStore.getInstance(context).updateReadProgress(read);
        Chapter old = new Chapter();
        old.chapter_name = "旧章";
        old.ctype = "文";
        new ChapterDao(context, 1001).insertChapters(new ArrayList(Arrays.asList(old)));
        new File(AppConfig.bookDir + "1001").mkdirs();
        new File(AppConfig.bookDir + "1001/0.text").createNewFile();

        open(1001);
        Intent intent = switchTo(1);
        assertEquals(ActCatalogList.class.getName(), intent.getComponent().getClassName());
        assertEquals(10012, intent.getIntExtra("nid", 0));
        Book stored = BookStore.getInstance(context).getBook(1001);
        // After the switch the progress is back to 0, 0 and the old chapter file is gone.
        assertEquals(0, stored.sequence);
        assertEquals(0, stored.offset);
        assertFalse(BookHelper.chapterFileExists(0, 1001));

        // Builds the catalog from the returned intent to check that it lists the new source's 3
        // chapters, starting with nid 10012.
        ActCatalogList catalog = Robolectric.buildActivity(ActCatalogList.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, catalog.chapterListView.getAdapter().getCount());
        Chapter first = (Chapter) catalog.chapterListView.getAdapter().getItem(0);
        assertEquals(10012, first.nid);
    }

    @Test
    public void aChapterOnlyTheNewSourceHasOpensInTheReader() throws Exception {
        shelve(1001, "青云剑歌");
        Book oldSource = new Book();
        oldSource.gid = 1001;
        // The old source records 2 chapters while the new one has 3, so position 2 exists only in
        // the new source.
        oldSource.chapter_count = 2;
        BookStore.getInstance(context).updateBook(oldSource);
        open(1001);
        ActCatalogList catalog = Robolectric.buildActivity(ActCatalogList.class, switchTo(1)).setup().get();
        // Polls up to about 5 seconds until the catalog shows all 3 chapters before clicking the
        // third.
        for (int i = 0; i < 100 && catalog.chapterListView.getAdapter().getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        catalog.chapterListView.performItemClick(null, 2, 2);
        Intent read = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ActNovel.class.getName(), read.getComponent().getClassName());
        // Only create() runs, which is enough to check that the reader takes sequence 2 from the
        // intent.
        assertEquals(2, Robolectric.buildActivity(ActNovel.class, read).create().get().sequence);
    }

    @Test
    public void bookNotOnTheShelfSwitchesToo() throws Exception {
        // Gid 1002 is never shelved, yet the switch still returns an intent with the new source's
        // nid and the book as the cover extra.
        open(1002);
        Intent intent = switchTo(1);
        assertEquals(10022, intent.getIntExtra("nid", 0));
        assertEquals(1002, ((Book) intent.getSerializableExtra("cover")).gid);
    }
}
