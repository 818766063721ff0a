/*
 * Shows a book's chapter list, marking each chapter whose file is cached and highlighting one
 * selected chapter with a color and an icon. Rows are recycled through a ChapterListHolder kept in
 * the view's tag, which finds its child views on first use.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.util.BookHelper;

import java.util.List;

public final class ChapterListAdapter extends ListBaseAdapter
{
  /**
   * Starts at 0 by Java default, so the first row is highlighted until setSelectedPosition runs.
   */
  private int selectedPosition;
  private String cachedText;
  private Resources res;
  public boolean selectable = false;

  public ChapterListAdapter(Context context, List list)
  {
    super(context, list);
    this.res = context.getResources();
    // The cached label is read once here rather than on every getView.
    this.cachedText = this.res.getString(R.string.catalog_cached);
  }

  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  public final void setSelectedPosition(int position)
  {
    // Clamps to the last index, so with 50 chapters a position of 60 becomes 49. An empty list
    // gives -1, which matches no row.
    this.selectedPosition = position >= getItems().size() ? -1 + getItems().size() : position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ChapterListHolder holder;
    if (convertView == null)
    {
      convertView = getInflater().inflate(R.layout.catalog_chapter_item, null);
      holder = new ChapterListHolder(this, convertView);
      convertView.setTag(holder);
    }
    else
      holder = (ChapterListHolder)convertView.getTag();
    Chapter chapter = (Chapter)getItems().get(position);
    String chapterName = chapter.chapter_name;
    String title = chapterName;
    // Any chapter type other than this marker, compared after trimming, is appended in parentheses
    // after the name.
    if (!"文".equals(chapter.ctype.trim()))
      title = chapterName + "(" + chapter.ctype + ")";
    holder.getTitleView().setText(title);
    holder.getTitleView().setTextColor(this.res.getColor(R.color.catalog_item_selected));
    // File presence is checked by list position and book gid. When there is no file, the mark is
    // set empty so a recycled row drops its old label.
    holder.getMarkView().setText(BookHelper.chapterFileExists(position, chapter.gid) ? this.cachedText : "");
    // Each branch sets both the color and the icon, so a recycled row never keeps the look of the
    // previous selection.
    if (position == this.selectedPosition)
    {
      holder.getTitleView().setTextColor(this.res.getColor(R.color.catalog_item_selected));
      holder.getIconView().setVisibility(View.VISIBLE);
    }
    else
    {
      holder.getTitleView().setTextColor(this.res.getColor(R.color.catalog_item_normal));
      holder.getIconView().setVisibility(View.INVISIBLE);
    }
    return convertView;
  }
}
