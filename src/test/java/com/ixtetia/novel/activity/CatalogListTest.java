/*
 * Drives the chapter catalog screen under Robolectric against a local HTTP book server whose book
 * 1001 has four chapters. Each test opens the activity with the extras the cover or reader screen
 * would pass. It then builds list rows straight from the adapter and clicks them, idling the main
 * looper so posted work runs. Finally it checks rows, started intents, results, toasts or stored
 * bookmarks. Bookmark tests seed the book store before opening, because the bookmark tab reads
 * from it.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Bookmark;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.util.NetworkState;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.io.File;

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
public class CatalogListTest {

    private HttpServer server;
    private ActCatalogList catalog;

    @Before
    public void setUp() throws Exception {
        // Started on port 0, so the base URL is built from the port the server reports back.
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // This static flag is shared by every test: 1 is the online value they start from, and the
        // offline test switches it to -1.
        NetworkState.networkType = 1;
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Restored so that a test which set -1 does not leave the flag offline for the next one.
        NetworkState.networkType = 1;
    }

    /** Opens the catalog with the extras ActBookCover (fromCover) or ActNovel passes. */
    private ActCatalogList open(int sequence, boolean fromCover) {
        // sequence marks the current chapter, and fromCover decides, as the tap test shows,
        // whether a tap starts the reader or returns a result.
        Book book = new Book();
        book.gid = 1001;
        book.name = "青云剑歌";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCatalogList.class)
            .putExtra("cover", book).putExtra("sequence", sequence).putExtra("nid", 10011)
            .putExtra("fromCover", fromCover);
        // setup() runs create, start and resume, and the idle afterwards lets work posted to the
        // main looper during loading finish before the list is read.
        catalog = Robolectric.buildActivity(ActCatalogList.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return catalog;
    }

    private View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row from its current data on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheChaptersWithCachedMarkedAndCurrentSelected() throws Exception {
        // The file 1001/1.text makes chapter index 1 the only cached one, so only row 1 carries
        // the cached label in the loop.
        new File(AppConfig.bookDir + "1001").mkdirs();
        new File(AppConfig.bookDir + "1001/1.text").createNewFile();
        // With sequence 2, row 2 is the current chapter and the only one with a visible marker;
        // the other rows are INVISIBLE, not GONE.
        open(2, true);
        ListView list = catalog.chapterListView;
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4", ((TextView) catalog.findViewById(R.id.chapter_count)).getText().toString());
        for (int i = 0; i < 4; i++) {
            View row = row(list, i);
            assertEquals(i == 1 ? "已缓存" : "", ((TextView) row.findViewById(0x7f0900b0)).getText().toString());
            assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, row.findViewById(0x7f0900ae).getVisibility());
        }
        assertEquals("第三章 夜行", ((TextView) row(list, 2).findViewById(0x7f0900af)).getText().toString());
    }

    @Test
    public void tapOpensTheReaderOrReturnsTheChapter() {
        // Opened from the cover, tapping row 3 starts the reader at sequence 3 and passes on the
        // nid from the extras.
        open(0, true);
        tap(catalog.chapterListView, 3);
        Intent reader = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ActNovel.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("sequence", -1));
        assertEquals(10011, reader.getIntExtra("nid", 0));

        // Opened from the reader instead, a tap starts nothing and sets RESULT_OK with the tapped
        // sequence.
        open(0, false);
        tap(catalog.chapterListView, 1);
        assertNull(shadowOf(catalog).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        assertEquals(1, shadowOf(catalog).getResultIntent().getIntExtra("sequence", -1));
    }

    @Test
    public void uncachedChapterOfflineShowsTheToast() {
        open(0, true);
        // The test goes offline only after the list has loaded; row 2 has no cached file, so the
        // tap must show the toast.
        NetworkState.networkType = -1;
        tap(catalog.chapterListView, 2);
        assertEquals("网络不可用，本章尚未缓存", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(catalog).getNextStartedActivity());
    }

    private void addBookmarks() {
        BookStore store = BookStore.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            Bookmark mark = new Bookmark();
            mark.gid = 1001;
            mark.nid = 10011;
            mark.sequence = i;
            // Offsets 0, 10 and 20 let the bookmark test expect offset 20 for sequence 2.
            mark.offset = 10 * i;
            mark.chapter_name = "章" + i;
            mark.chapter_content = "内容" + i;
            mark.last_time = System.currentTimeMillis();
            store.addBookmark(mark);
        }
    }

    @Test
    public void bookmarkTabListsAndOpensTheReaderThere() {
        addBookmarks();
        open(0, true);
        catalog.findViewById(R.id.tab_bookmark).performClick();
        ListView marks = (ListView) catalog.findViewById(R.id.bookmark_listview);
        assertEquals(View.VISIBLE, marks.getVisibility());
        assertEquals(3, marks.getAdapter().getCount());
        assertEquals("3", ((TextView) catalog.findViewById(R.id.nid)).getText().toString());
        int at = -1;
        for (int i = 0; i < 3; i++) {
            // No adapter order is assumed, so the row holding sequence 2 is searched for.
            if (((Bookmark) marks.getAdapter().getItem(i)).sequence == 2) at = i;
        }
        tap(marks, at);
        Intent reader = shadowOf(catalog).getNextStartedActivity();
        assertEquals(ActNovel.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, reader.getIntExtra("sequence", -1));
        assertEquals(20, reader.getIntExtra("offset", -1));
    }

    @Test
    public void selectedBookmarksAreDeletedOnConfirm() {
        addBookmarks();
        open(0, true);
        catalog.findViewById(R.id.tab_bookmark).performClick();
        ListView marks = (ListView) catalog.findViewById(R.id.bookmark_listview);
        // The long click puts the list into selection mode, so the row checkboxes and the popup's
        // delete button take effect.
        catalog.onItemLongClick(marks, row(marks, 0), 0, 0);
        ((CheckBox) row(marks, 0).findViewById(0x7f090150)).setChecked(true);
        ((CheckBox) row(marks, 2).findViewById(0x7f090150)).setChecked(true);
        // The third popup button only asks for confirmation. The positive button then removes
        // checked rows 0 and 2, which leaves one mark in the store, the adapter and the count
        // view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.btn_menu_third).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BookStore.getInstance(catalog).getBookmarks(1001).size());
        assertEquals(1, marks.getAdapter().getCount());
        assertEquals("1", ((TextView) catalog.findViewById(R.id.nid)).getText().toString());
    }
}
