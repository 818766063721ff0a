/*
 * Robolectric tests drive the book cover activity against a local book server started for each
 * test, with the API base URL pointed at it and the network flag set to the value the tests use
 * for online (the offline test uses -1). Each test opens the activity with only a gid extra and
 * idles the main looper so loaded data reaches the views. It then checks view text, button
 * backgrounds, the shelf store, the download service's task or the intent the next click starts.
 * Setup wires the download service binder into the application so the activity's binding reaches
 * the same instance the tests inspect. Teardown resets the shared static state.
 */
package com.ixtetia.novel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.NetworkState;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookCoverTest {

    private HttpServer server;
    private ActBookCover cover;
    private DownloadService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the next line reads the port actually bound.
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        NetworkState.networkType = 1;
        // BookCoverLoadTask binds the download service; the binding hands over the service's binder.
        service = Robolectric.setupService(DownloadService.class);
        // Maps bindService calls for the DownloadService component to this instance's binder, so
        // the task that downloadQueuesTheWholeBook reads from service is the one the activity
        // queued.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The offline test changes this static flag, so it is restored for whichever test runs
        // next.
        NetworkState.networkType = 1;
        // Clears the application-wide service so the next test's binding sets it again;
        // downloadQueuesTheWholeBook asserts it is non-null after opening.
        ProApplication.setDownloadService(null);
    }

    /** Opens the cover as BookHelper.openBook does: an intent holding only the gid. */
    private ActBookCover open(int gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActBookCover.class).putExtra("gid", gid);
        // setup() takes the activity through create, start and resume; the idle below runs
        // whatever the load posted to the main looper before assertions read the views.
        cover = Robolectric.buildActivity(ActBookCover.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cover;
    }

    private String text(int id) {
        return ((TextView) cover.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next activity intent the click started, or null if none, which the offline test
     * relies on for the site link.
     */
    private Intent click(int id) {
        cover.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(cover).getNextStartedActivity();
    }

    private int background(int id) {
        // Yields the drawable resource id the background was inflated from, so tests compare it
        // with R.drawable ids.
        return shadowOf(cover.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheBook() throws Exception {
        open(1001);
        assertEquals("青云剑歌", text(R.id.tv_book_name));
        assertEquals("林远山", text(R.id.tv_author));
        assertEquals("玄幻", text(R.id.tv_category));
        assertEquals("连载", text(R.id.tv_status));
        assertEquals("5小时前", text(R.id.tv_updatetime));
        assertEquals("少年持剑下山，一路斩妖除魔。", text(R.id.tv_desc));
        assertEquals("第四章 妖踪", text(R.id.tv_last_chapter));
        assertEquals("来源：qingyun.example", text(R.id.tv_site));
        assertEquals("来源：qingyun.example", text(R.id.site));
        // The image URL is read from the view's private field by reflection; for gid 1001 it must
        // be the base URL plus /img/1001.png.
        java.lang.reflect.Field url = com.android.volley.toolbox.NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertEquals(ApiUrlBuilder.baseUrl + "/img/1001.png", url.get(cover.coverImage));
    }

    @Test
    public void subscribeAndUnsubscribeChangeShelfAndButton() {
        open(1002);
        BookStore store = BookStore.getInstance(cover);
        // An unsubscribed book shows the plain subscribe background; the first click stores the
        // book and switches to the subscribed one, the second removes it.
        assertEquals(R.drawable.btn_book_sub, background(R.id.btn_sub));
        click(R.id.btn_sub);
        assertEquals("星河旧梦", store.getBook(1002).name);
        assertEquals(R.drawable.btn_book_subed, background(R.id.btn_sub));
        click(R.id.btn_sub);
        assertFalse(store.isSubscribed(1002));
        assertEquals(R.drawable.btn_book_sub, background(R.id.btn_sub));
    }

    @Test
    public void readOpensTheSavedPositionOrTheFirstChapter() {
        open(1003);
        // With no saved progress the read button opens the reader at sequence 0 with the first
        // chapter's nid from the server.
        Intent first = click(R.id.btn_read);
        assertEquals(ActNovel.class.getName(), first.getComponent().getClassName());
        assertEquals(0, first.getIntExtra("sequence", -1));
        assertEquals(10031, first.getIntExtra("nid", 0));

        // Subscribes first so the book is on the shelf before its progress is saved; reading then
        // resumes at sequence 2, offset 40.
        click(R.id.btn_sub);
        Book saved = new Book();
        saved.gid = 1003;
        saved.sequence = 2;
        saved.offset = 40;
        BookStore.getInstance(cover).updateReadProgress(saved);
        Intent again = click(R.id.btn_read);
        assertEquals(2, again.getIntExtra("sequence", -1));
        assertEquals(40, again.getIntExtra("offset", -1));
    }

    @Test
    public void downloadQueuesTheWholeBook() {
        open(1001);
        assertNotNull(ProApplication.getDownloadService());
        click(R.id.btn_download);
        assertTrue(BookStore.getInstance(cover).isSubscribed(1001));
        DownloadTask task = service.getTask(1001);
        assertEquals(0, task.progress);
        assertEquals(3, task.total);
        // Queuing subscribes the book, creates a task of 3 chapters at progress 0 starting from
        // index 0, and hides the download button.
        assertEquals(0, BookHelper.getDownIndex(cover, 1001));
        assertEquals(View.INVISIBLE, cover.downloadButton.getVisibility());
        // The pass posts its end to the main looper; let it run here, not in the next test.
        long end = System.currentTimeMillis() + 15000;
        while (task.state != DownloadState.FINISH && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(DownloadState.FINISH, task.state);
    }

    @Test
    public void catalogButtonsOpenTheCatalogAtStartOrLast() {
        open(1002);
        Intent start = click(R.id.tv_catalog);
        assertEquals(ActCatalogList.class.getName(), start.getComponent().getClassName());
        assertEquals(0, start.getIntExtra("sequence", -1));
        // The catalog intent from the cover carries fromCover and starts at sequence 0; the
        // last-chapter row opens it at sequence 2 with is_last_chapter and the loaded Book as the
        // cover extra.
        assertTrue(start.getBooleanExtra("fromCover", false));
        assertEquals(10021, start.getIntExtra("nid", 0));
        Intent last = click(R.id.btn_last_chapter);
        assertEquals(2, last.getIntExtra("sequence", -1));
        assertTrue(last.getBooleanExtra("is_last_chapter", false));
        assertEquals("星河旧梦", ((Book) last.getSerializableExtra("cover")).name);
    }

    @Test
    public void siteLinkOpensTheSite() {
        open(1004);
        Intent view = click(R.id.site);
        // The site link starts a view intent whose data is the full URL shown below.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.yunduan.example", view.getDataString());
        // A site that already has its scheme opens as it is.
        cover.bookCover.site = "http://yunduan.example";
        assertEquals("http://yunduan.example", click(R.id.site).getDataString());
    }

    @Test
    public void offlineFailedLoadStaysOpenAndTheLastChapterRowStillOpensTheCatalog() {
        // Stopping the server and setting the flag to -1 make the load fail; the activity must
        // show the failure toast and not finish.
        server.stop(0);
        NetworkState.networkType = -1;
        open(1005);
        assertEquals("书籍信息加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(cover.isFinishing());
        // With no cover loaded the site link opens nothing.
        assertNull(click(R.id.site));
        // Even without a loaded cover the last-chapter row still starts the catalog flagged as the
        // last chapter.
        Intent last = click(R.id.btn_last_chapter);
        assertEquals(ActCatalogList.class.getName(), last.getComponent().getClassName());
        assertTrue(last.getBooleanExtra("is_last_chapter", false));
    }
}
