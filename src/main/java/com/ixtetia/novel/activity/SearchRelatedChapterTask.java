/*
 * Asks the server for chapters related to the current chapter, by book id, chapter nid and chapter
 * name, and stores them in novel.searchChapters. It then posts message 3 so the handler shows the
 * source list.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.api.BookRepository;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * 搜索相关章节
 */
final class SearchRelatedChapterTask implements Callable {

    final ActNovel novel;

    SearchRelatedChapterTask(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final Object call() throws UnsupportedEncodingException, JSONException {
        // currentChapter must be non-null here, or reading nid throws.
        novel.searchChapters = BookRepository.fetchChaptersFromUrl("/api/bookapp/search_chapterrel.m", novel.gid, this.novel.currentChapter.nid, novel.currentChapter.chapter_name);
        novel.messageHandler.obtainMessage(3).sendToTarget();
        return null;
    }
}
