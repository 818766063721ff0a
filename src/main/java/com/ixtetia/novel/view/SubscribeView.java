package com.ixtetia.novel.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtetia.novel.util.Logger;

import java.util.concurrent.Callable;

/**
 * One tab page of the find-books screen: a list with a "loading more" footer row, a loading
 * indicator shown until the first load ends, and a background loader. The footer is not
 * selectable and the list has no header, so item positions index the tab's own list.
 */
public class SubscribeView extends FrameLayout
{
  private final ListView listView;
  private final LinearLayout footerView;
  private final ProgressBar loadingView;
  private View content;
  private final Loader loader = new Loader();

  public SubscribeView(Context context)
  {
    super(context);
    this.listView = new ListView(context);
    this.footerView = new LinearLayout(context);
    this.footerView.setGravity(Gravity.CENTER);
    this.footerView.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
    TextView footerText = new TextView(context);
    footerText.setText("加载中...");
    this.footerView.addView(footerText);
    this.footerView.setVisibility(View.GONE);
    this.listView.addFooterView(this.footerView, null, false);
    this.content = this.listView;
    this.content.setVisibility(View.GONE);
    addView(this.content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.loadingView = new ProgressBar(context);
    addView(this.loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  public final void setOnItemClickListener(AdapterView.OnItemClickListener listener)
  {
    this.listView.setOnItemClickListener(listener);
  }

  public final void setOnScrollListener(AbsListView.OnScrollListener listener)
  {
    this.listView.setOnScrollListener(listener);
  }

  public final void setAdapter(ListAdapter adapter)
  {
    this.listView.setAdapter(adapter);
  }

  public final ListView getListView()
  {
    return this.listView;
  }

  /**
   * An empty page that can stand in for the list.
   */
  public final View getAlternateContent()
  {
    return new FrameLayout(getContext());
  }

  public final void setContent(View view)
  {
    removeView(this.content);
    view.setVisibility(this.content.getVisibility());
    this.content = view;
    addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
  }

  public final Loader getLoader()
  {
    return this.loader;
  }

  /**
   * Ends the loading state: the indicator and the footer row are hidden.
   */
  public final void stopLoading()
  {
    this.loadingView.setVisibility(View.GONE);
    this.footerView.setVisibility(View.GONE);
  }

  public final void showContent()
  {
    this.content.setVisibility(View.VISIBLE);
  }

  public final boolean isScrolledToBottom()
  {
    return this.listView.getLastVisiblePosition() == this.listView.getCount() - 1;
  }

  public final View getFooterView()
  {
    return this.footerView;
  }

  public final void showFooterLoading()
  {
    this.footerView.setVisibility(View.VISIBLE);
  }

  /**
   * Runs the load task (if one is set) on a background thread, then the post task. Setting the
   * post task starts the run; the load task is used once.
   */
  public static final class Loader implements Runnable
  {
    private Callable loadTask;
    private Runnable postTask;

    public final void setLoadTask(Callable loadTask)
    {
      this.loadTask = loadTask;
    }

    public final void setPostTask(Runnable postTask)
    {
      Loader run = new Loader();
      run.loadTask = this.loadTask;
      run.postTask = postTask;
      this.loadTask = null;
      new Thread(run).start();
    }

    public final void run()
    {
      try
      {
        if (this.loadTask != null)
          this.loadTask.call();
      }
      catch (Exception e)
      {
        Logger.d("SubscribeView", "load failed: " + e);
      }
      this.postTask.run();
    }
  }
}
