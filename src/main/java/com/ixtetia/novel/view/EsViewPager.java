package com.ixtetia.novel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EsViewPager extends ViewPager
{
  float x;

  public EsViewPager(Context paramContext)
  {
    super(paramContext);
  }

  public EsViewPager(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      // Start point for measuring horizontal drag.
      this.x = paramMotionEvent.getX();
      break;
    case MotionEvent.ACTION_MOVE:
      // take over the gesture once it moved far enough horizontally
      if (Math.abs(paramMotionEvent.getX() - this.x) > 30.0F)
        return true;
      break;
    default:
      break;
    }
    return super.onInterceptTouchEvent(paramMotionEvent);
  }
}
