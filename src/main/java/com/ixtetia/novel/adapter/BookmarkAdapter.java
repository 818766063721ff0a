/*
 * Lists a book's bookmarks in SelectableListAdapter rows, acting as that adapter's ItemBinder.
 * Each row shows the chapter name, a shortened excerpt ending in an ellipsis, the bookmark time
 * and a reading percentage. The percentage divides by a chapter count read once from the book's
 * chapter database when the adapter is built, so it does not follow later changes to that count.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Bookmark;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.chapterdb.ChapterDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class BookmarkAdapter extends SelectableListAdapter
  implements ItemBinder
{
  /**
   * The chapter total used as the denominator in bindView, counted once in the constructor.
   */
  private int chapterCount;
  private Context appContext;
  private BookStore bookStore;
  /**
   * Renders millisecond times as the date, two spaces, then hours and minutes.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
  public ArrayList bookmarks;

  public BookmarkAdapter(Context context, List list, int bookId)
  {
    super(context, list);
    this.appContext = context;
    this.bookmarks = ((ArrayList)list);
    this.bookStore = BookStore.getInstance(context);
    this.chapterCount = new ChapterDao(context, bookId).countChapters();
    this.itemBinder = this;
  }

  /**
   * Returning false makes ListView ask isEnabled for each position; the BaseAdapter default still
   * enables every item.
   */
  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  public final View createView(SwipeHolder holder)
  {
    View view = View.inflate(this.appContext, R.layout.catalog_bookmark_item, null);
    BookmarkHolder bookmarkHolder = (BookmarkHolder)holder;
    bookmarkHolder.titleView = ((TextView)view.findViewById(R.id.bookmark_item_title));
    bookmarkHolder.contentView = ((TextView)view.findViewById(R.id.bookmark_item_content));
    bookmarkHolder.timeView = ((TextView)view.findViewById(R.id.bookmark_item_time));
    bookmarkHolder.progressView = ((TextView)view.findViewById(R.id.bookmark_item_progress));
    return view;
  }

  public final SwipeHolder createHolder()
  {
    return new BookmarkHolder(this);
  }

  public final void bindView(int position, SwipeHolder holder)
  {
    Bookmark bookmark = (Bookmark)this.bookmarks.get(position);
    String chapterName = bookmark.chapter_name;
    BookmarkHolder bookmarkHolder = (BookmarkHolder)holder;
    if (bookmarkHolder.titleView == null)
      bookmarkHolder.titleView = ((TextView)bookmarkHolder.itemView.findViewById(R.id.bookmark_item_title));
    bookmarkHolder.titleView.setText(chapterName);
    String content = bookmark.chapter_content;
    String trimmed = content;
    // Removes a single trailing comma, period or exclamation mark, in ASCII or full-width form,
    // before the ellipsis is added. For example, "He left." becomes "He left……".
    if ((content.endsWith(",")) || (content.endsWith("，")) || (content.endsWith(".")) || (content.endsWith("。")) || (content.endsWith("!")) || (content.endsWith("！")))
      trimmed = content.substring(0, -1 + content.length());
    String excerpt = trimmed + "……";
    if (bookmarkHolder.contentView == null)
      bookmarkHolder.contentView = ((TextView)bookmarkHolder.itemView.findViewById(R.id.bookmark_item_content));
    bookmarkHolder.contentView.setText(excerpt);
    long lastTime = bookmark.last_time;
    if (bookmarkHolder.timeView == null)
      bookmarkHolder.timeView = ((TextView)bookmarkHolder.itemView.findViewById(R.id.bookmark_item_time));
    // SimpleDateFormat formats a Number as milliseconds since the epoch, so the boxed long is
    // accepted.
    bookmarkHolder.timeView.setText(this.dateFormat.format(Long.valueOf(lastTime)));
    // Progress is the chapter read over the total, shown with two decimals. Sequence 4 of 8
    // chapters gives 5/8 = "62.50%", and a position past the end shows "100%".
    String progress = 1 + bookmark.sequence > this.chapterCount ? "100%"
        : String.format("%.2f%%", new Object[] { Float.valueOf((float)(1 + bookmark.sequence) / this.chapterCount * 100.0F) });
    if (bookmarkHolder.progressView == null)
      bookmarkHolder.progressView = ((TextView)bookmarkHolder.itemView.findViewById(R.id.bookmark_item_progress));
    bookmarkHolder.progressView.setText(progress);
  }
}
