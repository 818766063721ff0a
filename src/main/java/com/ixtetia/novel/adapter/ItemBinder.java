/*
 * Callbacks that SelectableListAdapter.getView uses: createHolder and then createView when
 * building a new row, and bindView on every call.
 */
package com.ixtetia.novel.adapter;

import android.view.View;

public abstract interface ItemBinder
{
  public abstract void bindView(int position, SwipeHolder holder);

  public abstract SwipeHolder createHolder();

  public abstract View createView(SwipeHolder holder);
}
