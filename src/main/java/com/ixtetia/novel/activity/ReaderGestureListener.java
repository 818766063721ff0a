/*
 * Turns the reader's gestures into page turns and menu toggles. A horizontal fling turns a page
 * one way or the other. A tap is placed by screen zones, or it closes the chapter list when that
 * list is open.
 */
package com.ixtetia.novel.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ActNovel novel;

    ReaderGestureListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 != null && e2 != null) {
            // A swipe from right to left goes forward and one from left to right goes back. Equal
            // X positions do nothing, yet the fling is still consumed.
            if (e1.getX() > e2.getX()) {
                novel.turnToNextPage();
            }
            if (e1.getX() < e2.getX()) {
                novel.prevPage();
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        boolean handled = true;
        // 目录打开时，单击关闭目录
        if(novel.chapterListOpen && novel.chapterListView!=null){
            novel.chapterListView.setVisibility(View.GONE);
            novel.hideMenus();
        }else{
            // 处理单击事件
            if (e.getX() < novel.screenWidth / 3||
                    (e.getX() > novel.screenWidth / 3 && e.getX() < novel.screenWidth * 2 / 3 && e.getY() < novel.screenHeight / 7)) {
                novel.prevPage(); // 前一页
            } else if (e.getX() > novel.screenWidth * 2 / 3||
                    (e.getX() > novel.screenWidth / 3 && e.getX() < novel.screenWidth * 2 / 3 && e.getY() > novel.screenHeight * 6 / 7)) {
                novel.turnToNextPage();
            } else if (novel.menuShowing) {
                novel.toggleMenu(false);
            } else {
                novel.toggleMenu(true);
            }
            // The tap result is whatever the base listener returns, which is false by default.
            handled = super.onSingleTapUp(e);
        }
        return handled;
    }
}
