package com.ixtetia.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetia.novel.R;

/**
 * A vertical layout holding a pull header above a refreshable view. Pulling the view down from its
 * start past the header's height and letting go shows the header as refreshing and calls the
 * refresh listener once; stopRefreshing hides it again.
 */
public abstract class PullToRefreshBase extends LinearLayout
{
  protected View refreshableView;
  private LinearLayout pullHeader;
  private TextView pullText;
  private ProgressBar pullProgress;
  private int headerHeight;
  private int touchSlop;
  private float initialY;
  private boolean pulling = false;
  private boolean refreshing = false;
  private boolean refreshDisabled = false;
  private long lastRefreshTime = 0L;
  private OnRefreshListener refreshListener;

  public PullToRefreshBase(Context context)
  {
    super(context);
    setUp(context);
  }

  // The int form takes no mode here: pulling is always from the start.
  public PullToRefreshBase(Context context, int mode)
  {
    super(context);
    setUp(context);
  }

  public PullToRefreshBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setUp(context);
  }

  private void setUp(Context context)
  {
    setOrientation(VERTICAL);
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.headerHeight = (int)context.getResources().getDimension(R.dimen.pull_header_height);
    this.refreshableView = createListView(context);
    addRefreshableView(context, this.refreshableView);
  }

  /** Builds the view that is pulled. */
  protected abstract View createListView(Context context);

  /** Adds the pulled view to this layout. */
  protected abstract void addRefreshableView(Context context, View view);

  protected abstract boolean isReadyForPullStart();

  protected abstract boolean isReadyForPullEnd();

  /** Called on a tap on an empty list; nothing happens here. */
  protected void onEmptyListTap()
  {
  }

  /** Adds the pull header above the refreshable view. */
  public final void initialize()
  {
    if (this.pullHeader != null)
      return;
    Context context = getContext();
    this.pullHeader = new LinearLayout(context);
    this.pullHeader.setGravity(Gravity.CENTER);
    this.pullProgress = new ProgressBar(context);
    this.pullHeader.addView(this.pullProgress, new LinearLayout.LayoutParams(this.headerHeight / 2, this.headerHeight / 2));
    this.pullText = new TextView(context);
    this.pullHeader.addView(this.pullText);
    addView(this.pullHeader, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.headerHeight));
  }

  /** Puts the list in its resting state: header hidden, not refreshing. */
  public final void setUpList()
  {
    this.refreshing = false;
    this.pulling = false;
    setHeaderOffset(0);
  }

  public final View getListView()
  {
    return this.refreshableView;
  }

  public final void setOnRefreshListener(OnRefreshListener listener)
  {
    this.refreshListener = listener;
  }

  /** While true the list cannot be pulled. */
  public final void setRefreshDisabled(boolean disabled)
  {
    this.refreshDisabled = disabled;
  }

  public final boolean isRefreshing()
  {
    return this.refreshing;
  }

  /** The time the last refresh ended, 0 before the first one. */
  public final long getLastRefreshTime()
  {
    return this.lastRefreshTime;
  }

  /** Shows the header as refreshing; the refresh listener is not called. */
  public final void startRefreshing()
  {
    this.refreshing = true;
    this.pulling = false;
    setHeaderOffset(this.headerHeight);
  }

  public final void stopRefreshing()
  {
    if (this.refreshing)
      this.lastRefreshTime = System.currentTimeMillis();
    this.refreshing = false;
    this.pulling = false;
    setHeaderOffset(0);
  }

  // offset 0 hides the header, headerHeight shows all of it
  private void setHeaderOffset(int offset)
  {
    if (this.pullHeader == null)
      return;
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.pullHeader.getLayoutParams();
    params.topMargin = offset - this.headerHeight;
    this.pullHeader.setLayoutParams(params);
    this.pullProgress.setVisibility(this.refreshing ? View.VISIBLE : View.GONE);
    int text = this.refreshing ? R.string.pull_refreshing : offset >= this.headerHeight ? R.string.pull_release : R.string.pull_to_refresh;
    this.pullText.setText(text);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    if (this.refreshDisabled || this.refreshing || this.pullHeader == null)
      return false;
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.initialY = event.getY();
      this.pulling = false;
      break;
    case MotionEvent.ACTION_MOVE:
      if (event.getY() - this.initialY > this.touchSlop && isReadyForPullStart())
        this.pulling = true;
      break;
    }
    return this.pulling;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (this.refreshDisabled || this.refreshing || this.pullHeader == null)
      return false;
    // The header follows half the finger's travel.
    int offset = Math.max(0, (int)(event.getY() - this.initialY) / 2);
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.initialY = event.getY();
      this.pulling = false;
      return isReadyForPullStart();
    case MotionEvent.ACTION_MOVE:
      if (event.getY() - this.initialY > this.touchSlop)
        this.pulling = true;
      if (this.pulling)
        setHeaderOffset(Math.min(offset, this.headerHeight * 2));
      return true;
    case MotionEvent.ACTION_UP:
      if (this.pulling && offset >= this.headerHeight)
      {
        startRefreshing();
        if (this.refreshListener != null)
          this.refreshListener.onRefresh();
      }
      else
        stopRefreshing();
      return true;
    case MotionEvent.ACTION_CANCEL:
      stopRefreshing();
      return true;
    }
    return true;
  }
}
