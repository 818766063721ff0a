/*
 * Holds the four text views of a bookmark row, which BookmarkAdapter.createView fills, plus an
 * itemView that bindView searches when one of them is unset.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.TextView;

final class BookmarkHolder extends SwipeHolder
{
  public View itemView;
  public TextView contentView;
  public TextView progressView;
  public TextView timeView;
  public TextView titleView;
  final BookmarkAdapter adapter;

  public BookmarkHolder(BookmarkAdapter adapter)
  {
    this.adapter = adapter;
  }
}
