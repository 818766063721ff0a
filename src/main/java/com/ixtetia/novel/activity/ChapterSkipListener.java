package com.ixtetia.novel.activity;

import android.view.View;

final class ChapterSkipListener implements View.OnClickListener {

    final ActNovel novel;
    final int index;

    ChapterSkipListener(ActNovel novel, int index) {
        this.novel = novel;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // Set before loadChapter so ChapterLoadTask rebuilds the full chapter list.
        novel.chapterLoading = true;
        ActNovel.loadChapter(novel, index);
        novel.chapterDialog.dismiss();
    }
}
