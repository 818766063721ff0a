/*
 * Fetches one chapter by its index in the reader's chapter list and posts it to the reader's
 * handler under the message code it was given. The list is loaded first if it is missing or empty.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.Chapter;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class ChapterPageLoadTask implements Callable {

    final ActNovel novel;
    final int index;
    final int messageWhat;

    ChapterPageLoadTask(ActNovel novel, int index, int messageWhat) {
        this.novel = novel;
        this.index = index;
        this.messageWhat = messageWhat;
    }

    @Override
    public final Object call() throws JSONException {
        if (novel.chapterList == null || novel.chapterList.isEmpty()) {
            // A null result from getChapterList leaves the task with nothing to post.
            novel.chapterList = BookRepository.getChapterList(novel, novel.gid, novel.nid);
        }
        if (novel.chapterList != null) {
            novel.chapterCount = novel.chapterList.size();
            // index must be valid for the list, or get throws.
            Chapter chapter = (Chapter) novel.chapterList.get(index);
            Chapter ct = BookRepository.getChapter(novel, chapter);
            // NovelMessageHandler treats code 0 as the current chapter, 1 as the previous, 2 as
            // the next and 6 as a seek result.
            novel.messageHandler.obtainMessage(messageWhat, ct).sendToTarget();
        }
        return null;
    }
}
