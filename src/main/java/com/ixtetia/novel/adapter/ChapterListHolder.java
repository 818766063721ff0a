/*
 * Caches the child views of one chapter row. Each getter runs findViewById on the row's root the
 * first time and returns the stored view afterwards, so repeated binds of a recycled row skip the
 * lookup.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetia.novel.R;

final class ChapterListHolder
{
  private TextView titleView;
  private TextView markView;
  private ImageView selectedIcon;
  private View root;
  final ChapterListAdapter adapter;

  public ChapterListHolder(ChapterListAdapter adapter, View root)
  {
    this.adapter = adapter;
    this.root = root;
  }

  public final TextView getTitleView()
  {
    if (titleView == null)
      titleView = ((TextView)root.findViewById(R.id.catalog_item_title));
    return titleView;
  }

  public final TextView getMarkView()
  {
    if (markView == null)
      markView = ((TextView)root.findViewById(R.id.catalog_item_cached));
    return markView;
  }

  public final ImageView getIconView()
  {
    if (selectedIcon == null)
      selectedIcon = ((ImageView)root.findViewById(R.id.catalog_item_current_icon));
    return selectedIcon;
  }
}
