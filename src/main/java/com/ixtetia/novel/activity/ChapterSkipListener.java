/*
 * Handles the click that asks to switch the source for the whole book, then closes the chapter
 * dialog.
 */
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
        // Set before confirmWholeSourceSwitch so ChapterLoadTask rebuilds the full chapter list.
        novel.chapterLoading = true;
        novel.confirmWholeSourceSwitch(index);
        // The dialog is dismissed only after the confirmation step has been started.
        novel.chapterDialog.dismiss();
    }
}
