/*
 * Hides the reader's controls: the top panel and icon disappear as soon as the animation starts,
 * and full screen is entered when it ends.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.animation.Animation;

final class HideControlsAnimationListener implements Animation.AnimationListener {

    final ActNovel novel;

    HideControlsAnimationListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        novel.enterFullScreen();
        // menuShowing is cleared only at the end of the animation, so a centre tap in
        // ReaderGestureListener afterwards opens the menu again.
        novel.menuShowing = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        novel.topPanel.setVisibility(View.GONE);
        novel.topIcon.setVisibility(View.GONE);
    }
}
