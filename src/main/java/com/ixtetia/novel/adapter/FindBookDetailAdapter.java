/*
 * Shows the books of a find-book list with cover, name, author, chapter count, follower count, a
 * finished badge and a follow button. Each bind first resets the badge and the button image, then
 * sets them from the item and from whether the book store has the book subscribed. The follow
 * button gets a new FollowClickListener carrying that subscription state, and the listener acts
 * only in the click mode set through setClickMode.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.FindBookDetailItem;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.imagecache.ImageCacheManager;

import java.util.List;

public final class FindBookDetailAdapter extends ListBaseAdapter
{
  /**
   * Stays -1 until setClickMode runs. FollowClickListener acts only for modes 1 and 3, so the
   * follow button does nothing before then.
   */
  int clickMode = -1;
  private BookStore bookStore;

  public FindBookDetailAdapter(Context context, List list)
  {
    super(context, list);
    this.context = context;
    this.bookStore = BookStore.getInstance(context);
  }

  public final void setClickMode(int clickMode)
  {
    this.clickMode = clickMode;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    FindBookDetailHolder holder;
    if (convertView == null)
    {
      convertView = getInflater().inflate(R.layout.find_book_detail_item, null);
      holder = new FindBookDetailHolder();
      holder.cover = ((NetworkImageView)convertView.findViewById(R.id.find_book_detail_item_cover));
      holder.statusBadge = ((ImageView)convertView.findViewById(R.id.find_book_detail_item_status));
      holder.nameView = ((TextView)convertView.findViewById(R.id.find_book_detail_item_name));
      holder.authorView = ((TextView)convertView.findViewById(R.id.find_book_detail_item_author));
      holder.countView = ((TextView)convertView.findViewById(R.id.find_book_detail_item_chapters));
      holder.followButton = ((ImageView)convertView.findViewById(R.id.find_book_detail_item_follow));
      holder.followCountView = ((TextView)convertView.findViewById(R.id.find_book_detail_item_follow_count));
      holder.cover.setDefaultImageResId(R.drawable.cover_default);
      holder.cover.setErrorImageResId(R.drawable.cover_error);
      convertView.setTag(holder);
    }
    else
      holder = (FindBookDetailHolder)convertView.getTag();
    FindBookDetailItem item = (FindBookDetailItem)getItems().get(position);
    // Clears recycled state: the badge is hidden and the icon restored before this item's values
    // are applied.
    holder.followButton.setImageResource(R.drawable.find_book_follow_icon);
    holder.statusBadge.setVisibility(View.GONE);
    holder.cover.setImageUrl(item.book_cover_url, ImageCacheManager.getInstance().getImageLoader());
    if (item.book_name != null)
      holder.nameView.setText(item.book_name);
    else
      holder.nameView.setText("");
    if (item.book_author != null)
      holder.authorView.setText(item.book_author);
    else
      holder.authorView.setText("");
    // The chapter count shows as the number followed by a unit string from resources.
    if (String.valueOf(item.book_last_count) != null)
      holder.countView.setText(String.valueOf(item.book_last_count) + getContext().getResources().getString(R.string.find_book_chapter_unit));
    // The finished badge shows only when the item has a status and that status equals the finished
    // string. In every other case the badge stays hidden by the reset above.
    if (item.is_book_have_status)
    {
      if (item.book_status.equals(getContext().getResources().getString(R.string.find_book_status_finished)))
      {
        holder.statusBadge.setVisibility(View.VISIBLE);
        holder.statusBadge.setImageResource(R.drawable.book_status_finished_icon);
      }
    }
    else
      holder.statusBadge.setVisibility(View.GONE);
    // The follower count is divided by 15 before display and wrapped in a colored font tag, so
    // only the number is colored.
    holder.followCountView.setText(Html.fromHtml("<font color=\"#27627c\">" + String.valueOf(item.book_count_follow / 15) + "</font>" + getContext().getResources().getString(R.string.find_book_follow_unit)));
    // Subscription is read at bind time. The listener keeps this value, so the button acts on it
    // until the row is bound again.
    boolean inBookshelf = this.bookStore.isSubscribed(item.book_gid);
    if (inBookshelf)
      holder.followButton.setImageResource(R.drawable.shelf_icon_on);
    else
      holder.followButton.setImageResource(R.drawable.shelf_icon_off);
    holder.followButton.setOnClickListener(new FollowClickListener(this, item, inBookshelf));
    holder.followButton.setTag(Integer.valueOf(position));
    return convertView;
  }
}
