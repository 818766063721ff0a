/*
 * Adapts the pull-to-refresh base to AbsListView content. The list is wrapped in a FrameLayout
 * that can also hold an empty view. Each constructor registers this class as the list's scroll
 * listener, and scroll events are forwarded to an optional second listener. isReadyForPullStart
 * and isReadyForPullEnd tell the base whether the list is scrolled fully to its top or bottom, and
 * touch interception reports a tap on an empty list.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshAdapterViewBase extends PullToRefreshBase
  implements AbsListView.OnScrollListener
{
  private Context context;
  private EmptyViewClickListener emptyClickListener;
  private FrameLayout emptyContainer;
  private LoadMoreListener loadMoreListener;
  private int lastFirstVisible = -1;
  private float touchDownX;
  private float touchUpX;
  private AbsListView.OnScrollListener userScrollListener;

  public PullToRefreshAdapterViewBase(Context context)
  {
    super(context);
    this.context = context;
    ((AbsListView)this.refreshableView).setOnScrollListener(this);
  }

  public PullToRefreshAdapterViewBase(Context context, int mode)
  {
    super(context, mode);
    this.context = context;
    ((AbsListView)this.refreshableView).setOnScrollListener(this);
  }

  public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    ((AbsListView)this.refreshableView).setOnScrollListener(this);
  }

  @Override
  protected final void addRefreshableView(Context context, View view)
  {
    AbsListView listView = (AbsListView)view;
    this.emptyContainer = new FrameLayout(context);
    this.emptyContainer.addView(listView, -1, -1);
    // Zero height with weight 1 lets the wrapper fill the height left over by the other children.
    addView(this.emptyContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
  }

  @Override
  public abstract ContextMenu.ContextMenuInfo getContextMenuInfo();

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    // The down position is recorded so the up branch below can measure how far the finger moved.
    if (event.getAction() == MotionEvent.ACTION_DOWN)
      this.touchDownX = event.getX();
    // A horizontal movement under 6 pixels counts as a tap. It triggers onEmptyListTap only when
    // the list has no child views and an empty-click listener is set. The event is passed on to
    // the base in every case.
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      this.touchUpX = event.getX();
      // a tap on an empty list
      if ((Math.abs(this.touchDownX - this.touchUpX) < 6.0F) && (((AbsListView)this.refreshableView).getChildCount() == 0) && (this.emptyClickListener != null))
      {
        onEmptyListTap();
      }
    }
    return super.onInterceptTouchEvent(event);
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // the last item became visible for a new first position
    if ((this.loadMoreListener != null) && (visibleItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount) && (firstVisibleItem != this.lastFirstVisible))
    {
      // Remembering firstVisibleItem stops repeated callbacks at the same position from matching
      // again. For example, first 15, visible 5 and total 20 match once, and match again only
      // after the first position changes.
      this.lastFirstVisible = firstVisibleItem;
    }
    if (this.userScrollListener != null)
      this.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    if (this.userScrollListener != null)
      this.userScrollListener.onScrollStateChanged(view, scrollState);
  }

  /**
   * A view can have only one parent, so any previous parent releases it before it is added to fill
   * the wrapper. The view is then handed to the list, or to its EmptyViewContainer setter when the
   * list implements that type. A null view skips the adding but is still passed on. This relies on
   * emptyContainer, which addRefreshableView creates.
   */
  public final void setEmptyViewContent(View view)
  {
    if (view != null)
    {
      ViewParent parent = view.getParent();
      if ((parent != null) && ((parent instanceof ViewGroup)))
        ((ViewGroup)parent).removeView(view);
      this.emptyContainer.addView(view, -1, -1);
    }
    if ((this.refreshableView instanceof EmptyViewContainer))
    {
      ((EmptyViewContainer)this.refreshableView).setEmptyView(view);
      return;
    }
    ((AbsListView)this.refreshableView).setEmptyView(view);
  }

  @Override
  protected final boolean isReadyForPullStart()
  {
    // An empty list always counts as being at the top.
    if (((AbsListView)this.refreshableView).getCount() == 0)
      return true;
    if (((AbsListView)this.refreshableView).getFirstVisiblePosition() == 0)
    {
      View child = ((AbsListView)this.refreshableView).getChildAt(0);
      // The first child must sit at or below the top padding. A child shifted partly above it
      // means the list is still scrolled.
      if (child != null)
        return child.getTop() >= ((AbsListView)this.refreshableView).getPaddingTop();
    }
    return false;
  }

  @Override
  protected final boolean isReadyForPullEnd()
  {
    int i = ((AbsListView)this.refreshableView).getCount();
    int j = ((AbsListView)this.refreshableView).getLastVisiblePosition();
    if ((i != 0) && (j == i - 1))
    {
      // Child views are indexed from the first visible position. For example, count 20, first
      // visible 15 and last visible 19 give child index 4.
      View child = ((AbsListView)this.refreshableView).getChildAt(j - ((AbsListView)this.refreshableView).getFirstVisiblePosition());
      // The last child's bottom must not pass the list's height minus its bottom padding for the
      // list to count as scrolled to the end.
      if (child != null)
        return child.getBottom() <= ((AbsListView)this.refreshableView).getHeight() - ((AbsListView)this.refreshableView).getPaddingBottom();
    }
    return false;
  }
}
