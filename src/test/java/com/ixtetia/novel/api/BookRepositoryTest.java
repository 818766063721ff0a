package com.ixtetia.novel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtetia.novel.bean.BookCover;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.cache.FileCache;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.stream.EsencInputStream;
import com.ixtetia.novel.stream.GzipEsencInputStream;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookRepositoryTest {

    private HttpServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = BookServer.start(0);
        ApiUrlBuilder.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void savesChapterTextsAndReadsThemBackFromTheFiles() throws Exception {
        ArrayList chapters = BookRepository.getChapterList(context, 1001, 10011);
        assertEquals(4, chapters.size());
        assertEquals(4, new ChapterDao(context, 1001).countChapters());

        Chapter second = (Chapter) chapters.get(1);
        Chapter fetched = BookRepository.getChapter(context, second);
        assertEquals("镇上的人都说，最近夜里不太平。", fetched.content);
        assertTrue(new File(AppConfig.bookDir + "1001/1.text").exists());

        server.stop(0);
        // a download batch that gets nothing back leaves the stored chapter as it was
        HashMap batch = new HashMap();
        batch.put("1001_1", chapters.get(1));
        batch.put("1001_2", chapters.get(2));
        BookRepository.loadChapterContents(context, batch, true);
        Chapter again = BookRepository.getChapter(context, (Chapter) chapters.get(1));
        assertEquals("镇上的人都说，最近夜里不太平。", again.content);
    }

    @Test
    public void theEsencStreamsDecodeOnlyTheBytesRead() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(new byte[] { ~'a', ~'b' });
        out.close();
        InputStream[] streams = { new EsencInputStream(new ByteArrayInputStream(new byte[] { ~'a', ~'b' })),
                new GzipEsencInputStream(new ByteArrayInputStream(gz.toByteArray())) };
        for (InputStream in : streams) {
            byte[] buffer = "xyz--".getBytes();
            assertEquals(2, in.read(buffer, 1, 4));
            assertEquals(-1, in.read(buffer, 3, 2));
            assertEquals("xab--", new String(buffer));
        }
    }

    @Test
    public void loadsACoverAndTheOtherSources() throws Exception {
        BookCover cover = BookRepository.getBookCover(1002);
        assertEquals("星河旧梦", cover.name);
        assertEquals(1, cover.status);
        assertEquals(3, cover.lastSort);

        assertEquals(2, BookRepository.getMultiSource(1002).size());
        ArrayList related = BookRepository.fetchChaptersFromUrl("/api/bookapp/search_chapterrel.m", 1001, 10011, "第二章 小镇");
        SearchChapter other = (SearchChapter) related.get(0);
        assertEquals(10012, other.nid);
        assertEquals(1001, other.gid);
        assertEquals("第三章 夜行", other.last_chapter_name);
    }

    @Test
    public void readsAListFromTheCacheFileOnlyWithinItsLifetime() throws Exception {
        assertNotNull(BookRepository.getRankList());
        server.stop(0);
        assertNotNull(BookRepository.getRankList());

        File cached = new File(AppConfig.cachePath + FileCache.getFileName(ApiUrlBuilder.buildUrl("/api/bookapp/rank.m?a=1"))
                + FileCache.CacheType.FIND_LIST.extension);
        cached.setLastModified(System.currentTimeMillis() - FileCache.CacheType.CACHE_RANK.lifetime - 60000);
        assertNull(BookRepository.getRankList());
    }

    @Test
    public void aServerThatIsDownGivesNull() throws Exception {
        server.stop(0);
        assertNull(BookRepository.searchBooks("剑", 1, 1, 20, 0));
        assertNull(BookRepository.getChapterList(context, 1001, 10011));
        assertNull(BookRepository.getBookCover(1001));
        assertNull(BookRepository.getMultiSource(1001));
    }
}
