package com.ixtetia.novel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixtetia.novel.activity.ActMain;
import com.ixtetia.novel.api.ApiUrlBuilder;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.receiver.PushClickReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import bookserver.BookServer;

/**
 * The update check against the book server stand-in: book 1001's source 10011 has four chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckNovelUpdateServiceTest {
    private static final String[] NAMES = {"第一章 下山", "第二章 小镇", "第三章 夜行", "第四章 妖踪"};
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private BookStore store;

    @Before
    public void setUp() throws Exception {
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        store = BookStore.getInstance(app);
        for (Class<? extends Service> service : Arrays.asList(DownloadService.class, CheckNovelUpdateService.class)) {
            Intent intent = new Intent(app, service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.setupService(service).onBind(null));
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Puts book 1001 on the shelf with the first stored chapters; the shelf knows the first two. */
    private void shelve(int storedChapters) {
        ArrayList chapters = new ArrayList();
        for (int i = 0; i < storedChapters; i++) {
            Chapter chapter = new Chapter();
            chapter.gid = 1001;
            chapter.nid = 10011;
            chapter.sort = chapter.gsort = i + 1;
            chapter.chapter_name = NAMES[i];
            chapters.add(chapter);
        }
        new ChapterDao(app, 1001).insertChapters(chapters);
        Book book = new Book();
        book.gid = 1001;
        book.nid = 10011;
        book.name = "青云剑歌";
        book.last_sort = 2;
        book.gsort = 2;
        book.last_chapter_name = NAMES[1];
        book.bad_nid = "";
        assertTrue(store.addBook(book));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void shelfBindingChecksAndShowsTheUpdatedBooks() throws Exception {
        shelve(2);
        Robolectric.buildActivity(ActMain.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("《青云剑歌》更新了2章", ShadowToast.getTextOfLatestToast());
        assertEquals(4, new ChapterDao(app, 1001).countChapters());
    }

    @Test
    public void shelfWithNothingNewShowsTheNoUpdateToast() throws Exception {
        shelve(2);
        Book latest = new Book();
        latest.gid = 1001;
        latest.last_sort = 4;
        store.updateBook(latest);
        Robolectric.buildActivity(ActMain.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startedCheckStoresMarksNotifiesAndTheTapOpensTheShelf() throws Exception {
        shelve(2);
        Intent check = new Intent(app, CheckNovelUpdateService.class)
                .setAction(CheckNovelUpdateService.ACTION_CHECK_UPDATE);
        Robolectric.buildService(CheckNovelUpdateService.class, check).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(CheckNovelUpdateService.notificationId) != null);

        assertEquals(4, new ChapterDao(app, 1001).countChapters());
        assertEquals(1, store.getBook(1001).update_status);
        assertEquals(4, store.getBook(1001).last_sort);
        boolean notified = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            notified |= "com.ixtetia.novel.update_notify".equals(sent.getAction());
        }
        assertTrue(notified);

        // The tap reaches PushClickReceiver, which opens the shelf when no screen of the app runs.
        Notification notification = shadowOf(manager).getNotification(CheckNovelUpdateService.notificationId);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = launcher.baseActivity = new ComponentName("launcher", "launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(launcher));
        new PushClickReceiver().onReceive(app, tap);
        assertEquals(ActMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, CheckNovelUpdateService.pendingNotification);
    }

    @Test
    public void sourceThatBroughtNothingNewGoesToBadNid() throws Exception {
        shelve(4);
        Intent check = new Intent(app, CheckNovelUpdateService.class)
                .setAction(CheckNovelUpdateService.ACTION_CHECK_UPDATE);
        Robolectric.buildService(CheckNovelUpdateService.class, check).create().startCommand(0, 1);
        waitFor(() -> "10011".equals(store.getBook(1001).bad_nid));
        assertEquals(0, store.getBook(1001).update_status);
    }
}
