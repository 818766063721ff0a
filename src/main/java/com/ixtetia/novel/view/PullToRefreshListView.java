package com.ixtetia.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

/**
 * The pull-to-refresh list: a ListView under the pull header.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase
{
  public PullToRefreshListView(Context context)
  {
    super(context);
  }

  public PullToRefreshListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected final View createListView(Context context)
  {
    return new ListView(context);
  }

  // No context menu is registered on the list, so there is no menu info (as View returns by default).
  @Override
  public final ContextMenu.ContextMenuInfo getContextMenuInfo()
  {
    return null;
  }
}
