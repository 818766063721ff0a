/*
 * Shows the reader's top controls: the top panel at the start of the animation and the top icon at
 * its end. When the toolbar exists, it also sets the chapter seek bar to the reading position as a
 * percentage.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowControlsAnimationListener implements Animation.AnimationListener {

    final ActNovel novel;

    ShowControlsAnimationListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        novel.topIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        novel.topPanel.setVisibility(View.VISIBLE);
        if (novel.toolbarLayout != null) {
            // Progress is sequence * 100 / (chapterCount - 1); with sequence 5 and 11 chapters
            // this gives 50. A single chapter, or a sequence past the last index, gives 0.
            if (novel.chapterCount - 1 > 0 && novel.chapterCount - 1 >= novel.sequence) {
                novel.chapterSeekBar.setProgress((novel.sequence * 100) / (novel.chapterCount - 1));
            } else {
                novel.chapterSeekBar.setProgress(0);
            }
            novel.toolbarLayout.setVisibility(View.VISIBLE);
        }
    }
}
