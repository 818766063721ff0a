/*
 * Connects remote book API calls, an on-disk object cache, per-book chapter databases and the
 * shelf store. Discovery lists such as ranks, labels, categories and search results follow a
 * read-cache-then-fetch pattern keyed by the full request URL. Chapter lists come from ChapterDao
 * first and fall back to the server, after which the shelf row in BookStore is refreshed. Chapter
 * text goes through loadChapterContents, which loads local files, batches missing chapters into
 * one POST with "!@"-joined fields, and writes the results back as files. Update checks merge new
 * chapters into the database and tell the download service the new last chapter index.
 */
package com.ixtetia.novel.api;

import android.content.Context;
import android.text.TextUtils;

import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.BookCover;
import com.ixtetia.novel.bean.BookUpdateInfo;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.FindBookClassifyGrop;
import com.ixtetia.novel.bean.FindBookDetailGroupItem;
import com.ixtetia.novel.bean.FindBookLablesGrop;
import com.ixtetia.novel.bean.FindBookRankGrop;
import com.ixtetia.novel.bean.SearchResult;
import com.ixtetia.novel.cache.FileCache;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.stream.StreamDecoder;
import com.ixtetia.novel.util.FileUtil;
import com.ixtetia.novel.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Book 数据存储类
 *
 */
public final class BookRepository {

    /**
     * 获取章节详细信息
     */
    public static Chapter getChapter(Context context, Chapter chapter) {
        // The "gid_sequence" key matches the key that saveFetchedChapters and
        // saveSuccessfulChapters use when they put chapters back, so a fetched replacement is
        // found here; for example gid 12 and sequence 3 give "12_3".
        String key = chapter.gid + "_" + chapter.sequence;
        Map<String, Chapter> chapterMap = new HashMap<String, Chapter>();
        chapterMap.put(key, chapter);
        // Passing false makes the loader read the chapter text rather than only test that the file
        // exists, and the entry under the key may come back as a different Chapter object.
        chapterMap = loadChapterContents(context, chapterMap, false);
        chapter = chapterMap.get(key);
        chapterMap.clear();
        return chapter;
    }

    /**
     * 获取小说排行榜中的详细列表
     */
    public static FindBookDetailGroupItem getRankBookDetail(int type, int ranktype, int pageId) throws JSONException {
        String urlString = "/api/bookapp/rank_book.m?type=" + type + "&ranktype=" + ranktype + "&page_id=" + pageId;
        String url = ApiUrlBuilder.buildUrl(urlString);
        // The cache file name is derived from the whole built URL, client parameters included, so
        // each type, ranktype and page gets its own file.
        String fileName = AppConfig.cachePath + FileCache.getFileName(url) + FileCache.CacheType.FIND_DETAIL_LIST.extension;
        File f = new File(fileName);
        FindBookDetailGroupItem findBookDetailGroupItem = null;
        // A null read deletes the file. A cached object with isSuccess false also gets its file
        // deleted, but it is still returned this time because only a null value triggers the fetch
        // below.
        if (!FileCache.isExpired(f, FileCache.CacheType.CACHE_RESULT)) {
            Object o = FileUtil.readObject(fileName);
            if (o != null) {
                findBookDetailGroupItem = (FindBookDetailGroupItem) o;
                if (null != findBookDetailGroupItem && !findBookDetailGroupItem.isSuccess) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
        if (null == findBookDetailGroupItem) {

            findBookDetailGroupItem = BookApi.fetchRankBookDetail(url);

            // Only a response with a non-null detailList is written to the cache, so a failed
            // fetch leaves no file and the next call asks the server again.
            if (null != findBookDetailGroupItem && null != findBookDetailGroupItem.detailList) {
                FileUtil.writeObject(fileName, findBookDetailGroupItem);
            }
        }
        return findBookDetailGroupItem;
    }

    /**
     * 获取热搜标签列表
     */
    public static FindBookLablesGrop getHotLabels(int p) throws JSONException {
        String urlString = "/api/bookapp/hot_label.m?p=" + p;
        String url = ApiUrlBuilder.buildUrl(urlString);
        String fileName = AppConfig.cachePath + FileCache.getFileName(url) + FileCache.CacheType.FIND_LIST.extension;
        File f = new File(fileName);
        FindBookLablesGrop lablesGrop = null;
        // Freshness is judged with CACHE_LABEL, while the file name uses the FIND_LIST extension.
        if (!FileCache.isExpired(new File(fileName), FileCache.CacheType.CACHE_LABEL)) {
            Object o = FileUtil.readObject(fileName);
            if (o != null) {
                lablesGrop = (FindBookLablesGrop) o;
                if (null != lablesGrop && !lablesGrop.isSuccess) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
        if (null == lablesGrop) {

            lablesGrop = BookApi.fetchHotLabels(url);

            // A response is cached only when lable_list is non-null.
            if (null != lablesGrop && null != lablesGrop.lable_list) {
                FileUtil.writeObject(fileName, lablesGrop);
            }
        }
        return lablesGrop;
    }

    /**
     * 排行榜工作列表
     */
    public static FindBookRankGrop getRankList() throws JSONException {
        String urlString = "/api/bookapp/rank.m?a=1";
        String url = ApiUrlBuilder.buildUrl(urlString);
        String fileName = AppConfig.cachePath + FileCache.getFileName(url) + FileCache.CacheType.FIND_LIST.extension;
        File f = new File(fileName);
        FindBookRankGrop rankGrop = null;
        // Same cache pattern as the label list, with freshness judged by CACHE_RANK.
        if (!FileCache.isExpired(new File(fileName), FileCache.CacheType.CACHE_RANK)) {
            Object o = FileUtil.readObject(fileName);
            if (o != null) {
                rankGrop = (FindBookRankGrop) o;
                if (null != rankGrop && !rankGrop.isSuccess) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
        if (null == rankGrop) {

            rankGrop = BookApi.fetchRankList(url);

            if (null != rankGrop && null != rankGrop.rank_list) {
                FileUtil.writeObject(fileName, rankGrop);
            }
        }
        return rankGrop;
    }

    /**
     * 搜索书籍
     */
    public static SearchResult searchBooks(String keyWord, int type, int pageNo, int pageSize, int sortType)
            throws UnsupportedEncodingException, JSONException {

        // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the query;
        // for example "a b" becomes "a+b".
        String urlString = "/api/bookapp/search.m?word=" + URLEncoder.encode(keyWord, "utf-8") + "&type=" + type
                + "&page_id=" + pageNo + "&count=" + pageSize + "&sort_type=" + sortType;
        String url = ApiUrlBuilder.buildUrl(urlString);
        String fileName = AppConfig.cachePath + FileCache.getFileName(url) +
                FileCache.CacheType.FIND_DETAIL_LIST.extension;
        File f = new File(fileName);
        SearchResult searchResult = null;
        if (!FileCache.isExpired(new File(fileName), FileCache.CacheType.CACHE_RESULT)) {
            Object o = FileUtil.readObject(fileName);
            if (o != null) {
                searchResult = (SearchResult) o;
                // Here a cached result is treated as bad when total is zero or less, rather than
                // by an isSuccess flag.
                if (null != searchResult && searchResult.total <= 0) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
        if (null == searchResult) {

            searchResult = BookApi.fetchSearchResult(url);

            // Only results with a non-null items list are cached.
            if (null != searchResult && null != searchResult.items) {
                FileUtil.writeObject(fileName, searchResult);
            }
        }
        return searchResult;
    }

    /**
     * 获取章节列表
     */
    public static ArrayList getChapterList(Context context, int gid, int nid)
            throws JSONException {

        ChapterDao chapterDao = new ChapterDao(context, gid);
        ArrayList chapters = chapterDao.getAllChapters();
        // The server is asked only when the per-book database has no chapters.
        if (null == chapters || chapters.size() == 0) {
            // page_id 1 with size Integer.MAX_VALUE asks for the whole chapter list in a single
            // page.
            String urlString = "/api/bookapp/chapter_list.m?gid=" + gid + "&nid=" + nid + "&page_id=1&size=2147483647";
            String url = ApiUrlBuilder.buildUrl(urlString);
            chapters = BookApi.fetchChapterList(url);
            if (null != chapters && !chapters.isEmpty()) {
                // Inserting before countChapters makes the shelf count reflect the stored rows
                // rather than the size of the fetched list.
                chapterDao.insertChapters(chapters);
                // 同时更新书架表
                Chapter lastChapter = (Chapter) chapters.get(chapters.size() - 1);

                // The shelf row is rebuilt from the last fetched chapter, which is taken to be the
                // newest one.
                Book book = new Book();
                book.gid = gid;
                book.nid = nid;
                book.chapter_count = chapterDao.countChapters();
                book.last_updatetime_native = lastChapter.time;
                book.last_chapter_name = lastChapter.chapter_name;
                book.last_sort = lastChapter.sort;
                book.gsort = lastChapter.gsort;
                BookStore.getInstance(context).updateBook(book);
            }
        }

        return chapters;
    }

    /**
     * 更新章节列表
     */
    public static ArrayList updateChapterList(Context context, int gid, int nid, int sort, int gsort,
                                              String chapterName, int selectSeq)
            throws UnsupportedEncodingException, JSONException {

        // The current chapter name is URL-encoded as UTF-8 because it can contain spaces or
        // non-ASCII text.
        String urlString = "/api/bookapp/chapter_list_update.m?gid=" + gid + "&nid=" + nid + "&sort=" + sort +
                "&gsort=" + gsort + "&chapter_name=" + URLEncoder.encode(chapterName, "utf-8") +
                "&size=2147483647&select_seq=" + selectSeq;
        String url = ApiUrlBuilder.buildUrl(urlString);

        BookStore bookStore = BookStore.getInstance(context);
        ArrayList chapters = BookApi.fetchUpdatedChapterList(gid, url);
        if (null != chapters && !chapters.isEmpty()) {
            ChapterDao chapterDao = new ChapterDao(context, gid);
            // The stored chapters from selectSeq + 1 onward are cleared before the fetched ones
            // are inserted, so the fetched list replaces the tail after the selected chapter; for
            // example selectSeq 9 keeps everything up to sequence 9.
            chapterDao.deleteFromSequence(selectSeq + 1);
            chapterDao.insertChapters(chapters);

            int count = chapterDao.countChapters();

            Chapter lastChapter = (Chapter) chapters.get(chapters.size() - 1);

            Book book = new Book();
            book.gid = gid;
            book.nid = nid;
            book.chapter_count = count;
            book.last_sort = lastChapter.sort;
            book.gsort = lastChapter.gsort;
            book.last_updatetime_native = lastChapter.time;
            book.last_chapter_name = lastChapter.chapter_name;
            // A saved reading position past the new end is clamped to the last index; for example
            // with count 50 and a saved sequence of 60, 50 < 61, so sequence becomes 49.
            // getBook(gid) must return a book here.
            if (count < bookStore.getBook(gid).sequence + 1) {
                book.sequence = count - 1;
            }

            bookStore.updateBook(book);

            // The download service receives count - 1 as the last valid chapter index.
            notifyDownloadService(gid, count);
        }

        return chapters;
    }

    /**
     * 检查全本更新
     */
    @SneakyThrows
    public static synchronized ArrayList checkNovelUpdates(Context context, ArrayList books) {

        // Stays null when books is null or empty, or when the server returns no update entries.
        ArrayList resultList = null;

        ArrayList parasList = null;

        if (null != books && books.size() != 0) {
            // Seven joined strings are added in a fixed order; the reading code below takes them
            // back by index 0 to 6.
            parasList = new ArrayList(6);
            StringBuilder gids = new StringBuilder();
            StringBuilder nids = new StringBuilder();
            StringBuilder lastSorts = new StringBuilder();
            StringBuilder gsorts = new StringBuilder();
            StringBuilder lastTimes = new StringBuilder();
            StringBuilder chapterNames = new StringBuilder();
            StringBuilder badNids = new StringBuilder();
            int size = books.size();
            // Each field is joined with "-" in book order, so position i in every string describes
            // the same book; for example gids 3 and 8 give "3-8".
            for (int i = 0; i < size; i++) {
                Book book = (Book) books.get(i);
                gids.append(book.gid);
                nids.append(book.nid);
                lastSorts.append(book.last_sort);
                gsorts.append(book.gsort);
                lastTimes.append(book.last_updatetime_native);
                badNids.append(book.bad_nid);
                // Hyphens are stripped from chapter names because "-" is the separator;
                // last_chapter_name must be non-null.
                chapterNames.append(book.last_chapter_name.replaceAll("-", ""));
                if (i < size - 1) {
                    gids.append("-");
                    nids.append("-");
                    lastSorts.append("-");
                    gsorts.append("-");
                    lastTimes.append("-");
                    chapterNames.append("-");
                    badNids.append("-");
                }
            }
            parasList.add(gids.toString());
            parasList.add(nids.toString());
            parasList.add(lastSorts.toString());
            parasList.add(gsorts.toString());
            parasList.add(lastTimes.toString());
            parasList.add(chapterNames.toString());
            parasList.add(badNids.toString());

        }

        if (null != parasList && !parasList.isEmpty()) {

            String gids = (String) parasList.get(0);
            String nids = (String) parasList.get(1);
            String lastSorts = (String) parasList.get(2);
            String gsorts = (String) parasList.get(3);
            String lastTimes = (String) parasList.get(4);
            String chapterNames = (String) parasList.get(5);
            String badNids = (String) parasList.get(6);

            Logger.d("getNovelUpdate", "gid -- > " + gids.toString());
            Logger.d("getNovelUpdate", "nid -- > " + nids.toString());
            Logger.d("getNovelUpdate", "last_sort -- > " + lastSorts.toString());
            Logger.d("getNovelUpdate", "gsort -- > " + gsorts.toString());
            Logger.d("getNovelUpdate", "last_time -- > " + lastTimes.toString());
            Logger.d("getNovelUpdate", "chapter_name -- > " + chapterNames.toString());
            Logger.d("getNovelUpdate", "bad_nid -- > " + badNids.toString());

            // Only the joined chapter names are URL-encoded before they go into the POST body.
            String chapterNameStr = URLEncoder.encode(chapterNames, "utf-8");

            String urlStr = "/api/bookapp/novel_update.m?a=1";
            String url = ApiUrlBuilder.buildUrl(urlStr);
            ArrayList list = new ArrayList();
            list.add(new BasicNameValuePair("gid", gids));
            list.add(new BasicNameValuePair("nid", nids));
            list.add(new BasicNameValuePair("last_sort", lastSorts));
            list.add(new BasicNameValuePair("gsort", gsorts));
            list.add(new BasicNameValuePair("last_time", lastTimes));
            list.add(new BasicNameValuePair("last_chapter_name", chapterNameStr));
            list.add(new BasicNameValuePair("bad_nid", badNids));

            ArrayList updateInfos = BookApi.fetchNovelUpdates(url, list);
            // A non-null empty list means the server answered but no book received new chapters.
            resultList = new ArrayList();
            Logger.d("getNovelUpdate", "checkUpdate result1====>" + updateInfos);
            if (updateInfos != null && !updateInfos.isEmpty()) {

                Map<Integer, BookUpdateInfo> staleUpdates = new HashMap<Integer, BookUpdateInfo>();
                for (Object object : updateInfos) {

                    boolean isExist = false;
                    BookUpdateInfo bookUpdateInfo = (BookUpdateInfo) object;
                    ArrayList chapters = bookUpdateInfo.chapters;
                    // Entries with no chapters are skipped and are neither stored nor marked
                    // stale.
                    if (null != chapters && !chapters.isEmpty()) {

                        ChapterDao chapterDao = new ChapterDao(context, bookUpdateInfo.gid);
                        // Returns true when the newest chapter is already stored; otherwise it
                        // removes the already-stored chapters from bookUpdateInfo.chapters in
                        // place, so only new ones remain.
                        isExist = isChapterListUpToDate(chapterDao, bookUpdateInfo);

                        if (isExist || chapters.isEmpty()) {
                            // Books whose newest update chapter is already stored are collected by
                            // gid for the source handling below.
                            staleUpdates.put(bookUpdateInfo.gid, bookUpdateInfo);
                            Logger.d("getNovelUpdate", "isExist--- >" + bookUpdateInfo);

                        } else {
                            // Only the chapters left after pruning are inserted, and the count is
                            // read back from the database.
                            chapterDao.insertChapters(chapters);
                            int count = chapterDao.countChapters();

                            //更新成功的才认为是全本端更新
                            bookUpdateInfo.updateCount = chapters.size();
                            bookUpdateInfo.lastChapterName = ((Chapter) chapters.get(chapters.size() - 1)).chapter_name;

                            Book book = new Book();
                            book.gid = bookUpdateInfo.gid;
                            book.nid = bookUpdateInfo.nid;

                            book.chapter_count = count;
                            book.last_sort = bookUpdateInfo.lastSort;
                            // gsort takes the update's chapterCount rather than a value from the
                            // last chapter.
                            book.gsort = bookUpdateInfo.chapterCount;
                            book.last_updatetime_native = bookUpdateInfo.lastTime;
                            book.last_chapter_name = bookUpdateInfo.lastChapterName;
                            // A real update marks the book as updated and clears its bad_nid list.
                            book.update_status = 1;
                            book.bad_nid = "";

                            BookStore.getInstance(context).updateBook(book);
                            resultList.add(bookUpdateInfo);

                            notifyDownloadService(book.gid, count);
                        }
                    }
                }

                // For each stale book, the source nid is appended to bad_nid as a comma-separated
                // list; for example "" becomes "5" and then "5,7".
                if (!staleUpdates.isEmpty()) { // 判断源更新

                    for (Object o : books) {
                        Book book = (Book) o;
                        BookUpdateInfo bookUpdateInfo = staleUpdates.get(book.gid);
                        if (bookUpdateInfo != null) {

                            if (TextUtils.isEmpty(book.bad_nid)) {
                                book.bad_nid = String.valueOf(bookUpdateInfo.nid);
                            } else {
                                book.bad_nid += "," + String.valueOf(bookUpdateInfo.nid);
                            }

                            // The shelf fields are rebuilt from the last stored chapter;
                            // chapter_count = sequence + 1 relies on sequences counting from 0,
                            // and getLastChapter must not return null.
                            Chapter lastChapter = new ChapterDao(context, book.gid).getLastChapter();
                            book.chapter_count = lastChapter.sequence + 1;
                            book.last_sort = lastChapter.sort;
                            book.gsort = lastChapter.gsort;
                            // A stored time of 0 is replaced with the current time so the book
                            // still gets an update timestamp.
                            if (lastChapter.time == 0) {
                                book.last_updatetime_native = System.currentTimeMillis();
                            } else {
                                book.last_updatetime_native = lastChapter.time;
                            }
                            book.last_chapter_name = lastChapter.chapter_name;
                            book.update_status = 0;

                            BookStore.getInstance(context).updateBook(book);
                            notifyDownloadService(book.gid, book.chapter_count);
                        }
                    }
                }

                Logger.d("getNovelUpdate", "checkUpdate result2====>" + resultList);
            } else {
                // With no update entries, null is returned instead of an empty list.
                resultList = null;
            }

        }
        return resultList;

    }

    /**
     * 从指定URL拉取章节列表
     */
    public static ArrayList fetchChaptersFromUrl(String url, int gid, int nid, String chapterName)
            throws UnsupportedEncodingException, JSONException {
        // The given url is a path that buildUrl prefixes with the base address; the chapter name
        // is URL-encoded as UTF-8.
        String urlStr = url + "?gid=" + gid + "&nid=" + nid + "&chapter_name=" +
                URLEncoder.encode(chapterName, "utf-8");
        urlStr = ApiUrlBuilder.buildUrl(urlStr);
        return BookApi.fetchChaptersByName(urlStr);
    }

    /**
     * 根据章节加载章节内容
     */
    public static Map loadChapterContents(Context context, Map chapterList, boolean isExists) {

        // Six parallel builders collect one entry per chapter that still needs text, so the same
        // position in each field refers to the same chapter.
        StringBuilder gidsStr = new StringBuilder();
        StringBuilder nidsStr = new StringBuilder();
        StringBuilder sortsStr = new StringBuilder();
        StringBuilder gsortsStr = new StringBuilder();
        StringBuilder chapterNameStr = new StringBuilder();
        StringBuilder sequencesStr = new StringBuilder();

        for (Map.Entry entry : (Set<Map.Entry>) chapterList.entrySet()) {
            Chapter chapter = (Chapter) entry.getValue();
            if (chapter != null) {
                String content = null;
                // In isExists mode the file is only checked for existence, not read. A chapter
                // whose file exists gets the "isChapterExists" marker and is neither requested
                // nor written again.
                if (isExists) {
                    int sequence = chapter.sequence;
                    int gid = chapter.gid;
                    String fileName = AppConfig.bookDir + gid + "/" + sequence + ".text";
                    File f = new File(fileName);
                    boolean success = f.exists();

                    if (success) {
                        content = "isChapterExists";
                    }
                } else {

                    // ChapterTextLoader.loadText is given the chapter's sequence and gid.
                    content = ChapterTextLoader.loadText(chapter.sequence, chapter.gid);
                }

                // Empty text or the literal "null" written below counts as missing, so that
                // chapter is requested again on every load.
                if (TextUtils.isEmpty(content) || "null".equals(content)) {
                    // The "!@" separator goes before every entry except the first, which is
                    // detected by gidsStr still being empty.
                    if (gidsStr.length() > 0) {
                        gidsStr.append("!@");
                        nidsStr.append("!@");
                        sortsStr.append("!@");
                        gsortsStr.append("!@");
                        sequencesStr.append("!@");
                        chapterNameStr.append("!@");
                    }
                    gidsStr.append(chapter.gid);
                    nidsStr.append(chapter.nid);
                    sortsStr.append(chapter.sort);
                    gsortsStr.append(chapter.gsort);
                    sequencesStr.append(chapter.sequence);
                    chapterNameStr.append(chapter.chapter_name);
                } else {
                    // Locally loaded text marks the chapter successful, and that chapter is left
                    // out of the batch request.
                    chapter.content = content;
                    chapter.isSuccess = true;
                }
            }
        }

        // With nothing missing, no request is made and no files are written.
        if (gidsStr.length() > 0) {
            String urlStr = "/api/bookapp/batch_chapter.m?a=1";
            String url = ApiUrlBuilder.buildUrl(urlStr);

            ArrayList list = new ArrayList();
            list.add(new BasicNameValuePair("gid", gidsStr.toString()));
            list.add(new BasicNameValuePair("nid", nidsStr.toString()));
            list.add(new BasicNameValuePair("sort", sortsStr.toString()));
            list.add(new BasicNameValuePair("gsort", gsortsStr.toString()));
            list.add(new BasicNameValuePair("sequence", sequencesStr.toString()));
            list.add(new BasicNameValuePair("chapter_name", chapterNameStr.toString()));
            ArrayList fetchedChapters = BookApi.fetchBatchChapters(url, list);
            if (null != fetchedChapters && !fetchedChapters.isEmpty()) {
                // Each successful fetched chapter replaces the map entry under its "gid_sequence"
                // key, so callers must use that key form to find the result.
                saveFetchedChapters(context, chapterList, fetchedChapters);
            } else if (null == fetchedChapters || fetchedChapters.isEmpty()) {
                // With no fetched chapters, saveSuccessfulChapters puts back only those map
                // chapters that are already marked successful.
                saveSuccessfulChapters(context, chapterList);
            }

            // Every chapter in the map is written, the locally loaded ones included, but only
            // after a request was made.
            for (Map.Entry entry : (Set<Map.Entry>) chapterList.entrySet()) {
                Chapter chapter = (Chapter) entry.getValue();
                if (chapter != null) {
                    String content = chapter.content;
                    // A chapter with no text is still written, as "null", and the check above
                    // treats it as missing next time.
                    if (TextUtils.isEmpty(content)) { // 内容为空时写入 "null" 占位
                        content = "null";
                    }
                    int sequence = chapter.sequence;
                    int gid = chapter.gid;
                    String fileName = AppConfig.bookDir + gid + "/" + sequence + ".text";
                    // A file that was only found to exist is not written again.
                    if (!"isChapterExists".equals(content)) {
                        // The text bytes, in the platform default charset, pass through
                        // StreamDecoder.xorBytes before they are written.
                        FileUtil.writeBytes(fileName, StreamDecoder.xorBytes(content.getBytes()));
                    }
                }
            }
        }
        return chapterList;
    }

    /**
     * 获取封面
     */
    public static BookCover getBookCover(int gid) throws JSONException {
        // The cover is fetched on every call with no file cache.
        String urlStr = "/api/bookapp/cover.m?gid=" + gid;
        String url = ApiUrlBuilder.buildUrl(urlStr);
        return BookApi.fetchBookCover(url);
    }

    /**
     * 获取分类信息列表
     */
    public static FindBookClassifyGrop getClassifyList() throws JSONException {
        String urlString = "/api/bookapp/category_list.m?a=1";
        String url = ApiUrlBuilder.buildUrl(urlString);
        String fileName = AppConfig.cachePath + FileCache.getFileName(url) + FileCache.CacheType.FIND_LIST.extension;
        File f = new File(fileName);
        FindBookClassifyGrop classifyGrop = null;
        // Same cache pattern, with freshness judged by CACHE_CLASSIFY and a non-null classify_list
        // required before a response is cached.
        if (!FileCache.isExpired(new File(fileName), FileCache.CacheType.CACHE_CLASSIFY)) {

            Object o = FileUtil.readObject(fileName);
            if (o != null) {
                classifyGrop = (FindBookClassifyGrop) o;
                if (null != classifyGrop && !classifyGrop.isSuccess) {
                    f.delete();
                }
            } else {
                f.delete();
            }
        }
        if (null == classifyGrop) {

            classifyGrop = BookApi.fetchClassifyList(url);

            if (null != classifyGrop && null != classifyGrop.classify_list) {
                FileUtil.writeObject(fileName, classifyGrop);
            }
        }
        return classifyGrop;
    }

    /**
     * 多源数据
     */
    public static ArrayList getMultiSource(int gid) throws JSONException {
        // Asks only for the first page of up to five sources.
        String urlString = "/api/bookapp/multi_source.m?gid=" + gid + "&p=1&size=5";
        String url = ApiUrlBuilder.buildUrl(urlString);
        return BookApi.fetchMultiSource(url);
    }

    /**
     * Does nothing when no download service is available; otherwise it passes newCount - 1 as the
     * last valid chapter index.
     */
    private static void notifyDownloadService(int gid, int newCount) {
        DownloadService downloadService = ProApplication.getDownloadService();
        if (null != downloadService) {
            downloadService.setEndIndex(gid, newCount - 1);
        }
    }

    /**
     * 保存下载并且成功的章节内容
     */
    private static void saveSuccessfulChapters(Context context, Map chapterList) {
        // Iterates the request map itself and puts back entries under "gid_sequence" keys, which
        // matches the keys built by getChapter.
        for (Map.Entry entry : (Set<Map.Entry>) chapterList.entrySet()) {
            Chapter chapter = (Chapter) entry.getValue();
            if (null != chapter && chapter.isSuccess) {
                chapterList.put(chapter.gid + "_" + chapter.sequence, chapter);
                // Only chapters with flag 1 and non-empty text are also written to the chapter
                // database.
                if (chapter.flag == 1 && !TextUtils.isEmpty(chapter.content)) {
                    int gid = chapter.gid;
                    new ChapterDao(context, gid).updateChapter(chapter, chapter.sequence);
                }
            }
        }
    }

    /**
     * 保存下载的获取成功的章节内容
     */
    private static void saveFetchedChapters(Context context, Map chapterList, ArrayList fetchedChapters) {
        // Chapters that are null or not successful are ignored, so their map entries keep the
        // original request objects.
        for (Object obj : fetchedChapters) {
            Chapter chapter = (Chapter) obj;
            if (null != chapter && chapter.isSuccess) {
                chapterList.put(chapter.gid + "_" + chapter.sequence, chapter);
                if (chapter.flag == 1 && !TextUtils.isEmpty(chapter.content)) {
                    int gid = chapter.gid;
                    new ChapterDao(context, gid).updateChapter(chapter, chapter.sequence);
                }
            }
        }
    }

    /**
     * Precondition: bookUpdateInfo.chapters is non-empty, since its last element is read without a
     * check.
     */
    private synchronized static boolean isChapterListUpToDate(ChapterDao chapterDao, BookUpdateInfo bookUpdateInfo) {
        boolean isExist = false;
        ArrayList chapters = bookUpdateInfo.chapters;
        Chapter lastChapter = (Chapter) chapters.get(chapters.size() - 1);
        // When the newest chapter is already stored, the whole batch counts as known and the list
        // is left unpruned.
        isExist = chapterDao.isChapterExist(lastChapter.nid, lastChapter.sort, lastChapter.chapter_name);
        if (!isExist) {

            int i = 0;
            // After a removal, i is not advanced because the next element shifts into index i; for
            // example with [A, B, C] and A stored, A is removed and B is checked at index 0.
            while (i < chapters.size()) {
                Chapter chapter = (Chapter) chapters.get(i);
                if (chapterDao.isChapterExist(chapter.nid, chapter.sort, chapter.chapter_name)) {
                    chapters.remove(i);
                    continue;
                }
                i++;
            }
        }
        return isExist;
    }
}
