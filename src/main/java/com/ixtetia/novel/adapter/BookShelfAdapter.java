/*
 * Shows shelf books as rows of a SelectableListAdapter, which wraps each row in a checkbox layout
 * and calls back into this class as its ItemBinder. createHolder makes a BookShelfHolder,
 * createView inflates the row and fills the holder's views, and bindView fills those views from
 * the Book at that position. Two maps keyed by book gid, supplied through the setters, decide per
 * row whether the updating badge and the cached badge show. Binding also clamps a book's read
 * position to its chapter count and writes the clamped value back into the Book.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.imagecache.ImageCacheManager;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BookShelfAdapter extends SelectableListAdapter
  implements ItemBinder
{
  /**
   * The same list object passed to the superclass, cast to ArrayList; getCount and bindView both
   * read it.
   */
  private ArrayList books;
  /**
   * Maps gid to Boolean, where a true entry marks the book as updating. It starts empty and is
   * replaced whole by setUpdatingMap.
   */
  private HashMap updatingMap;
  /**
   * Maps gid to Boolean, where a true entry shows the cached label and badge. It holds whatever
   * setDownloadedMap last passed.
   */
  private HashMap downloadedMap;

  public BookShelfAdapter(Context context, List list)
  {
    super(context, list);
    this.context = context;
    this.books = ((ArrayList)list);
    this.updatingMap = new HashMap();
    // Registering itself as the binder makes the superclass's getView hand holder creation, view
    // creation and binding to this class.
    this.itemBinder = this;
  }

  public final View createView(SwipeHolder holder)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.shelf_book_item, null);
    BookShelfHolder shelfHolder = (BookShelfHolder)holder;
    shelfHolder.itemLayout = ((RelativeLayout)view.findViewById(R.id.shelf_item_layout));
    shelfHolder.newBadge = ((ImageView)view.findViewById(R.id.shelf_item_new_badge));
    shelfHolder.cover = ((NetworkImageView)view.findViewById(R.id.shelf_item_cover));
    shelfHolder.nameView = ((TextView)view.findViewById(R.id.shelf_item_name));
    shelfHolder.lastChapterView = ((TextView)view.findViewById(R.id.shelf_item_last_chapter));
    shelfHolder.progressView = ((TextView)view.findViewById(R.id.shelf_item_progress));
    shelfHolder.updateTimeView = ((TextView)view.findViewById(R.id.shelf_item_update_time));
    shelfHolder.updatingBadge = ((ImageView)view.findViewById(R.id.shelf_item_updating_badge));
    shelfHolder.unreadView = ((TextView)view.findViewById(R.id.shelf_item_unread));
    shelfHolder.downloadedView = ((TextView)view.findViewById(R.id.shelf_item_downloaded));
    shelfHolder.downloadedBadge = ((ImageView)view.findViewById(R.id.shelf_item_downloaded_badge));
    shelfHolder.unreadLabel = ((TextView)view.findViewById(R.id.shelf_item_unread_label));
    // The placeholder and failure images are set once per inflated row, so every later setImageUrl
    // on a recycled row reuses them.
    shelfHolder.cover.setDefaultImageResId(R.drawable.cover_default);
    shelfHolder.cover.setErrorImageResId(R.drawable.cover_error);
    return view;
  }

  public final SwipeHolder createHolder()
  {
    return new BookShelfHolder(this);
  }

  public final void bindView(int position, SwipeHolder holder)
  {
    BookShelfHolder shelfHolder = (BookShelfHolder)holder;
    Book book = (Book)this.books.get(position);
    // Status 2 shows the new badge, and the updating badge below stays hidden for that status, so
    // the two never show together.
    if (book.status == 2)
      shelfHolder.newBadge.setVisibility(View.VISIBLE);
    else
      shelfHolder.newBadge.setVisibility(View.GONE);
    // A missing gid entry counts as false, so books absent from the map show no updating badge.
    if ((this.updatingMap.get(book.gid) != null) && (((Boolean)this.updatingMap.get(book.gid)).booleanValue()) && (book.status != 2))
      shelfHolder.updatingBadge.setVisibility(View.VISIBLE);
    else
      shelfHolder.updatingBadge.setVisibility(View.GONE);
    shelfHolder.nameView.setText(book.name);
    shelfHolder.lastChapterView.setText("最新：" + book.last_chapter_name);
    shelfHolder.updateTimeView.setText(MiscUtils.formatRelativeTime(AppUtils.dateFormat, book.last_updatetime_native) + "更新");
    // A read position past the end is clamped to the last chapter and stored in the Book. With 10
    // chapters and sequence 12, 13 > 10 sets sequence to 9.
    if (book.sequence + 1 > book.chapter_count)
      book.sequence = (-1 + book.chapter_count);
    // Integer addition runs before string concatenation here, so sequence 9 with 10 chapters
    // prints "10/10", not "19/10".
    shelfHolder.progressView.setText(1 + book.sequence + "/" + book.chapter_count);
    // Unread is the number of chapters after the one read. For example, 10 chapters with sequence
    // 3 leaves 6, and a result of 0 hides both the count and its label.
    int unread = book.chapter_count - (1 + book.sequence);
    if (unread > 0)
    {
      shelfHolder.unreadView.setVisibility(View.VISIBLE);
      shelfHolder.unreadView.setText(String.valueOf(unread));
      shelfHolder.unreadLabel.setVisibility(View.VISIBLE);
    }
    else
    {
      shelfHolder.unreadView.setVisibility(View.GONE);
      shelfHolder.unreadLabel.setVisibility(View.GONE);
    }
    if ((this.downloadedMap.get(book.gid) != null) && (((Boolean)this.downloadedMap.get(book.gid)).booleanValue()))
    {
      shelfHolder.downloadedView.setVisibility(View.VISIBLE);
      shelfHolder.downloadedBadge.setVisibility(View.VISIBLE);
      shelfHolder.downloadedView.setText("已缓存");
    }
    else
    {
      shelfHolder.downloadedView.setVisibility(View.GONE);
      shelfHolder.downloadedBadge.setVisibility(View.GONE);
    }
    // Loads the cover through the loader of the shared image cache.
    shelfHolder.cover.setImageUrl(book.img_url, ImageCacheManager.getInstance().getImageLoader());
  }

  public final void setUpdatingMap(HashMap map)
  {
    this.updatingMap = map;
  }

  public final void setDownloadedMap(HashMap map)
  {
    this.downloadedMap = map;
  }

  public final int getCount()
  {
    return this.books.size();
  }
}
