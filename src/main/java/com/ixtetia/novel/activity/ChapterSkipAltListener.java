/*
 * Handles the click that switches the source for one chapter and then closes the chapter dialog.
 */
package com.ixtetia.novel.activity;

import android.view.View;

final class ChapterSkipAltListener implements View.OnClickListener {

    final ActNovel novel;
    final int index;

    ChapterSkipAltListener(ActNovel novel, int index) {
        this.novel = novel;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // With chapterLoading false, ChapterLoadTask keeps only the fetched chapter instead of
        // rebuilding the chapter list.
        novel.chapterLoading = false;
        novel.switchSourceForChapter(index);
        novel.chapterDialog.dismiss();
    }
}
