/*
 * Fetches up to a given number of chapters that follow novel.sequence in the reader's list, in the
 * background. Only the first of them is kept as novel.nextChapter; the rest are fetched through
 * BookRepository and not stored here. The loop can be cancelled between fetches.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.task.ParallelAsyncTask;

/**
 * 预加载章节
 */
final class PreloadChaptersTask extends ParallelAsyncTask {

    final ActNovel novel;

    PreloadChaptersTask(ActNovel novel) {
        this.novel = novel;
    }

    /**
     * numbers[0] is how many chapters ahead to fetch. With sequence 3, numbers[0] 2 and 10
     * chapters, it fetches indexes 4 and 5; near the end of the list it stops at the last index.
     */
    private Void preloadChapters(Integer[] numbers) {
        if (novel.chapterList != null) {
            int size = novel.chapterList.size();
            int i = novel.sequence + 1;
            while (i < novel.sequence + numbers[0] + 1 && i < size) {
                Chapter chapter = (Chapter) novel.chapterList.get(i);
                try {
                    // If the fetch fails, the exception is printed and the list entry itself is
                    // used in its place.
                    chapter = BookRepository.getChapter(novel, chapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == novel.sequence + 1) {
                    novel.nextChapter = chapter;
                }
                // Cancellation is checked after each fetch, so a cancel takes effect only after
                // the fetch that is running.
                if (isCancelled()) {
                    return null;
                }
                i += 1;
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return preloadChapters((Integer[]) params);
    }

    @Override
    protected final void onPostExecute(Object o) {
        Void v = (Void) o;
        // Completion is passed on only if the task was not cancelled and the reader is not
        // finishing.
        if (!isCancelled() && !novel.isFinishing()) {
            super.onPostExecute(v);
        }
    }
}
