/*
 * A dialog listener that switches the book to the source chosen from the chapter search results.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import com.ixtetia.novel.bean.SearchChapter;

final class SearchChapterPickListener implements DialogInterface.OnClickListener {

    final int index;
    final ActNovel novel;

    SearchChapterPickListener(ActNovel novel, int index) {
        this.novel = novel;
        this.index = index;
    }

    // 章节搜索
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The index captured at construction is 1-based against searchChapters, so index 1 picks
        // element 0. The clicked position i is ignored.
        novel.switchSourceForBook((SearchChapter) novel.searchChapters.get(index - 1));
    }
}
