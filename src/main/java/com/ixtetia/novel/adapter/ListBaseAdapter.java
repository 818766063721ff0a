/*
 * Base for plain list adapters. It keeps the context, resources, a layout inflater and the item
 * list, and answers count, item and id from that list, using the position as the id.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListBaseAdapter extends BaseAdapter
{
  protected Context context;
  protected Resources resources;
  private List items;
  private LayoutInflater inflater;

  public ListBaseAdapter(Context context, List items)
  {
    this.context = context;
    this.items = items;
    inflater = LayoutInflater.from(this.context);
    resources = context.getResources();
  }

  public final Context getContext()
  {
    return this.context;
  }

  public final void setItems(List items)
  {
    // Only swaps the backing list; observers are not notified here.
    this.items = items;
  }

  public final List getItems()
  {
    return this.items;
  }

  public final LayoutInflater getInflater()
  {
    return this.inflater;
  }

  public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }
}
