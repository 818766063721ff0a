/*
 * Base adapter whose rows wrap subclass content in a layout with a checkbox. getView builds a new
 * row through the ItemBinder (createHolder, then createView added to the holder's content
 * container), binds it on every call, and in select mode scrolls the content aside so the checkbox
 * shows. CheckBoxListener keeps each checkbox's state per position in checkedStates, and getView
 * restores it on rebind, so recycled rows show the right state. Each subclass here sets itemBinder
 * in its constructor.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SelectableListAdapter extends BaseAdapter
{
  /**
   * Bottom padding in pixels, from a dimension resource, used by applyListPadding.
   */
  int paddingPx;
  /**
   * Maps an Integer position to a Boolean checked state. Positions never toggled have no entry and
   * show unchecked.
   */
  public HashMap checkedStates;
  Context context;
  ItemBinder itemBinder;
  final int minSwipe = 16;
  private List items;
  private boolean selectMode;
  final int maxSwipe = 32;
  final int swipeStep = 16;
  /**
   * The holder of the row most recently handled by getView, replaced on each call.
   */
  SwipeHolder currentHolder;
  boolean swipeOpen;

  public SelectableListAdapter(Context context, List items)
  {
    this.selectMode = false;
    this.paddingPx = -1;
    this.currentHolder = null;
    this.swipeOpen = false;
    this.items = items;
    this.context = context;
    this.checkedStates = new HashMap();
    resetCheckStates();
    // getDimension returns pixels for the current density, and the cast truncates the fraction.
    this.paddingPx = ((int)this.context.getResources().getDimension(R.dimen.edit_list_padding));
  }

  // Adds bottom padding only when the rows fill the height left below the headers
  public final void applyListPadding(ListView listView, boolean addPadding)
  {
    int headerCount = listView.getHeaderViewsCount();
    int itemCount = listView.getCount() - headerCount;
    int freeHeight = listView.getHeight();
    for (int index = 0; index < headerCount; index++)
      freeHeight -= listView.getChildAt(index).getHeight();
    View itemView = null;
    if (itemCount > 0)
      itemView = listView.getChildAt(headerCount);
    // The first row after the headers gives the height used for every row. For example, a height
    // of 800 with one 100 px header leaves 700; six 120 px rows plus padding 40 need 760, so 700 ≤
    // 760 and addPadding gives a bottom padding of 50.
    if (freeHeight <= (itemView == null ? 0 : itemView.getHeight()) * itemCount + paddingPx)
    {
      if (addPadding)
      {
        listView.setPadding(0, 0, 0, paddingPx + 10);
        return;
      }
      listView.setPadding(0, 0, 0, 0);
      return;
    }
    listView.setPadding(0, 0, 0, 0);
  }

  public final void setSelectMode(boolean selectMode)
  {
    this.selectMode = selectMode;
  }

  public final void setSwipeOpen(boolean swipeOpen)
  {
    this.swipeOpen = swipeOpen;
  }

  public final boolean isSelectMode()
  {
    return this.selectMode;
  }

  /**
   * Sets every existing entry to false but keeps the keys. On the empty map of the constructor it
   * does nothing.
   */
  public final void resetCheckStates()
  {
    Iterator iterator = this.checkedStates.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      entry.setValue(Boolean.valueOf(false));
      Logger.d("RemoveModeAdapter", "" + entry.getValue());
    }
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

  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      if (this.itemBinder != null)
      {
        this.currentHolder = this.itemBinder.createHolder();
        convertView = LayoutInflater.from(this.context).inflate(R.layout.selectable_item, null);
        this.currentHolder.checkBox = ((CheckBox)convertView.findViewById(R.id.selectable_item_check));
        this.currentHolder.content = ((ViewGroup)convertView.findViewById(R.id.selectable_item_content));
        View contentView = this.itemBinder.createView(this.currentHolder);
        // INVISIBLE, not GONE, so the checkbox keeps its space.
        this.currentHolder.checkBox.setVisibility(View.INVISIBLE);
        this.currentHolder.content.addView(contentView);
        convertView.setTag(this.currentHolder);
      }
    }
    else
      this.currentHolder = ((SwipeHolder)convertView.getTag());
    if (this.itemBinder != null)
      this.itemBinder.bindView(position, this.currentHolder);
    // The offset is read from resources on every call. In select mode, a negative scrollTo shifts
    // the content right by that amount.
    int offset = (int)this.context.getResources().getDimension(R.dimen.select_content_offset);
    if (this.selectMode)
    {
      this.currentHolder.content.scrollTo(-offset, 0);
      this.currentHolder.checkBox.setVisibility(View.VISIBLE);
    }
    else
    {
      this.currentHolder.content.scrollTo(0, 0);
      this.currentHolder.checkBox.setVisibility(View.INVISIBLE);
    }
    CheckBox checkBox = this.currentHolder.checkBox;
    // The tag is set before the listener so that CheckBoxListener reads this row's current
    // position, not the one it had before recycling.
    checkBox.setTag(Integer.valueOf(position));
    // A new listener replaces the old one on each bind. The setChecked below may then fire it,
    // which stores the restored value back.
    this.currentHolder.checkBox.setOnCheckedChangeListener(new CheckBoxListener(this, checkBox));
    // The int position autoboxes to Integer, matching the keys that CheckBoxListener stores.
    if (this.checkedStates.get(position) != null)
      checkBox.setChecked(((Boolean)this.checkedStates.get(position)).booleanValue());
    else
      checkBox.setChecked(false);
    return convertView;
  }
}
