/*
 * Shows the reader's bottom controls: the panel when the animation starts and the bottom icon when
 * it ends.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.animation.Animation;

final class ShowControlsEndAnimationListener implements Animation.AnimationListener {

    final ActNovel novel;

    ShowControlsEndAnimationListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        novel.bottomIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        novel.bottomPanel.setVisibility(View.VISIBLE);
    }
}
