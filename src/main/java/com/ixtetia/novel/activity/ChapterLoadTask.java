/*
 * Reloads the chapter at novel.sequence from another source, described by a SearchChapter, in the
 * reader's background work. It first clears cached chapter files: from sequence to the end of the
 * list on a reload, which also moves the download service's index, or only the current chapter
 * otherwise. With novel.chapterLoading set, it rebuilds the whole chapter list from the new
 * source. Otherwise it keeps the fetched chapter in place, saved to the chapter database when its
 * flag is 0. In every case it ends by posting message 4 to the reader's handler.
 */
package com.ixtetia.novel.activity;

import android.text.TextUtils;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.chapterdb.ChapterDao;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;

final class ChapterLoadTask implements Callable {

    final ActNovel novel;
    final boolean reload;
    final SearchChapter chapter;

    ChapterLoadTask(ActNovel novel, boolean reload, SearchChapter chapter) {
        this.novel = novel;
        this.reload = reload;
        this.chapter = chapter;
    }

    @Override
    public final Object call() throws UnsupportedEncodingException, JSONException {
        if (reload) {
            // The saved download index is set to the reloaded chapter, so later downloads resume
            // from there.
            BookHelper.saveDownIndex(novel, novel.gid, novel.sequence);
            DownloadService ds = ProApplication.getDownloadService();
            if (ds != null) {
                ds.setStartIndex(novel.gid, novel.sequence);
                // The task pauses at the saved index; false keeps that index instead of restarting at 0.
                ds.pauseTask(novel.gid, false);
            }
            // With sequence 5 and 20 chapters, this passes 5 and 20. Without a reload, the else
            // branch passes 5 and 6.
            BookHelper.deleteChapterFiles(novel.gid, novel.sequence, novel.chapterList.size());
        } else {
            BookHelper.deleteChapterFiles(novel.gid, novel.sequence, novel.sequence + 1);
        }
        Chapter ct = BookRepository.getChapter(novel, chapter);
        // The loader is given ct even when ct is null.
        novel.chapterLoader.updateChapter(ct, novel.sequence);
        if (ct != null) {
            if (novel.chapterLoading) {
                // The book's stored records are cleared before the list is refetched, because they
                // describe the old source.
                novel.bookshelf.clearBookRecords(novel.gid);

                ArrayList chapters = BookRepository.updateChapterList(novel, novel.gid, chapter.nid, chapter.sort, chapter.gsort, chapter.chapter_name, novel.sequence);
                if (chapters != null && !chapters.isEmpty()) {
                    novel.chapterList = novel.chapterLoader.getAllChapters();
                    novel.chapterCount = novel.chapterList.size();
                    // The new list can be shorter than the old one. With 8 chapters and sequence
                    // 10, sequence is clamped to 7, the last valid index.
                    if (novel.chapterCount < novel.sequence + 1) {
                        novel.sequence = novel.chapterCount - 1;
                    }
                    // The preloaded next chapter came from the old list, so it is dropped.
                    novel.nextChapter = null;
                    if (novel.subscribed) {
                        novel.book = novel.bookshelf.getBook(novel.gid);
                    }
                }
            } else if (ct.isSuccess && !TextUtils.isEmpty(ct.content)) {
                // Only a chapter with flag 0 is written to the per-book ChapterDao. Other chapters
                // replace the list entry in memory only.
                if (ct.flag == 0) {
                    ChapterDao dao = new ChapterDao(novel, novel.gid);
                    ct.sequence = novel.sequence;
                    dao.updateChapter(ct, novel.sequence);
                    novel.chapterList.set(novel.sequence, ct);
                } else {
                    ct.sequence = novel.sequence;
                    novel.chapterList.set(novel.sequence, ct);
                }
            }
            // currentChapter is only replaced when a chapter was actually returned.
            novel.currentChapter = ct;
        }
        // Sent even when ct is null. NovelMessageHandler answers 4 by showing the chapter again from its first page.
        novel.messageHandler.obtainMessage(4).sendToTarget();
        return null;
    }
}
