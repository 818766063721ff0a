package com.ixtetia.novel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.BookCover;
import com.ixtetia.novel.bean.BookUpdateInfo;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.FindBookClassify;
import com.ixtetia.novel.bean.FindBookClassifyGrop;
import com.ixtetia.novel.bean.FindBookDetailGroupItem;
import com.ixtetia.novel.bean.FindBookDetailItem;
import com.ixtetia.novel.bean.FindBookLables;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.bean.FindBookRankGrop;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.bean.SearchResult;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.cache.FileCache;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.sun.net.httpserver.HttpServer;

import bookserver.BookServer;

import java.io.File;
import java.util.ArrayList;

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
    public void searchesByWordTypeAndSort() throws Exception {
        SearchResult byName = BookRepository.searchBooks("剑", 1, 1, 20, 0);
        assertEquals(1, byName.total);
        assertEquals("青云剑歌", ((SearchResultItem) byName.items.get(0)).name);

        // By update, the category's most recently updated book comes first.
        SearchResult byUpdate = BookRepository.searchBooks("都市", 2, 1, 20, 1);
        assertEquals(1, byUpdate.sortType);
        assertEquals("长街灯火", ((SearchResultItem) byUpdate.items.get(0)).name);

        // Finished only, by label: the two finished books labelled 温情.
        SearchResult finished = BookRepository.searchBooks("温情", 7, 1, 1, 5);
        assertEquals(5, finished.sortType);
        assertEquals(2, finished.total);
        assertEquals(1, finished.items.size());
        assertEquals("完本", ((SearchResultItem) finished.items.get(0)).status);
    }

    @Test
    public void loadsTheFindLists() throws Exception {
        FindBookRankGrop ranks = BookRepository.getRankList();
        FindBookRank rank = (FindBookRank) ranks.rank_list.get(2);
        assertEquals("完本榜", rank.rank_name);
        FindBookDetailGroupItem detail = BookRepository.getRankBookDetail(rank.rank_group_type, rank.rank_child_type, 1);
        assertEquals(Integer.parseInt(rank.rank_count), detail.detailList.size());
        assertEquals(rank.rank_top_book_name, ((FindBookDetailItem) detail.detailList.get(0)).book_name);

        FindBookClassifyGrop classify = BookRepository.getClassifyList();
        assertEquals(3, classify.classify_list.size());
        FindBookClassify first = (FindBookClassify) classify.classify_list.get(0);
        SearchResult inCategory = BookRepository.searchBooks(first.classify_name, 2, 1, 20, 0);
        assertEquals(first.classify_book_count, String.valueOf(inCategory.total));

        FindBookLables labels = (FindBookLables) BookRepository.getHotLabels(1).lable_list.get(0);
        assertTrue(labels.lables.contains("修真"));
    }

    @Test
    public void savesChapterTextsAndReadsThemBackFromTheFiles() throws Exception {
        ArrayList chapters = BookRepository.getChapterList(context, 1001, 10011);
        assertEquals(4, chapters.size());
        assertEquals(4, new ChapterDao(context, 1001).count2());

        Chapter second = (Chapter) chapters.get(1);
        Chapter fetched = BookRepository.getChapter(context, second);
        assertEquals("镇上的人都说，最近夜里不太平。", fetched.content);
        assertTrue(new File(AppConfig.bookDir + "1001/1.text").exists());

        server.stop(0);
        Chapter again = BookRepository.getChapter(context, (Chapter) chapters.get(1));
        assertEquals("镇上的人都说，最近夜里不太平。", again.content);
    }

    @Test
    public void updateCheckInsertsTheNewChapters() throws Exception {
        Book book = new Book();
        book.gid = 1001;
        book.nid = 10011;
        BookStore.getInstance(context).addBook(book);
        BookRepository.getChapterList(context, 1001, 10011);
        new ChapterDao(context, 1001).deleteFromSequence(2);
        book.last_sort = 2;
        book.gsort = 2;
        book.last_chapter_name = "第二章 小镇";
        ArrayList books = new ArrayList();
        books.add(book);

        ArrayList updated = BookRepository.checkNovelUpdates(context, books);
        assertEquals(2, ((BookUpdateInfo) updated.get(0)).updateCount);
        assertEquals(4, new ChapterDao(context, 1001).count2());
        assertEquals("第四章 妖踪", BookStore.getInstance(context).getBook(1001).last_chapter_name);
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
