/*
 * A ViewPager that takes over a gesture once the finger has moved more than 30 pixels horizontally
 * from where it went down. Until then it leaves the decision to ViewPager's own interception
 * logic.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EsViewPager extends ViewPager
{
  float x;

  public EsViewPager(Context context)
  {
    super(context);
  }

  public EsViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.x = event.getX();
      break;
    case MotionEvent.ACTION_MOVE:
      // take over the gesture once it moved far enough horizontally
      if (Math.abs(event.getX() - this.x) > 30.0F)
        return true;
      break;
    default:
      break;
    }
    return super.onInterceptTouchEvent(event);
  }
}
