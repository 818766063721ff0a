/*
 * Makes a RelativeLayout claim every touch event before any child sees it, so the whole layout
 * handles taps itself.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ButtonRelativeLayout extends RelativeLayout
{
  public ButtonRelativeLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    return true;
  }
}
