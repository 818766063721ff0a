/*
 * Binds each SearchResultItem in items to a search_result_item row. A new row is inflated once.
 * Its child views are looked up into a SearchResultViewHolder, which is stored as the view's tag,
 * and a BookshelfToggleListener is attached to the shelf icon. A recycled row takes the holder
 * back from its tag and only rebinds data. Each bind also stores the item as the shelf icon's tag,
 * which the listener reads at tap time.
 */
package com.ixtetia.novel.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.ListBaseAdapter;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.imagecache.ImageCacheManager;

import java.util.List;

final class SearchResultAdapter extends ListBaseAdapter
{

    public SearchResultAdapter(ActSearchResult searchresult, Context context, List list)
    {
        super(context, list);
        searchResult = searchresult;
        // This is the same list passed to the base adapter. getView reads it directly for both the
        // bounds check and the item lookup.
        items = list;
    }

    @Override
    public final long getItemId(int i)
    {
        return super.getItemId(i);
    }

    /**
     * For example, with 3 items, positions 0 to 2 each return a bound row.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        // Positions outside items return null instead of a row.
        if(i >= 0 && i <= items.size() - 1)
        {
            SearchResultItem searchResultItem = (SearchResultItem)items.get(i);
            // A null view means there is no row to reuse, so the holder and its listener are
            // created only in this branch.
            if(view == null)
            {
                view = getInflater().inflate(R.layout.search_result_item, null);
                SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(searchResult);
                searchResultViewHolder.coverImage = (NetworkImageView)view.findViewById(R.id.search_result_item_cover);
                // NetworkImageView shows the default image while the URL loads and the error image
                // when loading fails.
                searchResultViewHolder.coverImage.setDefaultImageResId(R.drawable.cover_default);
                searchResultViewHolder.coverImage.setErrorImageResId(R.drawable.cover_error);
                searchResultViewHolder.statusIcon = (ImageView)view.findViewById(R.id.search_result_item_status_icon);
                searchResultViewHolder.nameText = (TextView)view.findViewById(R.id.search_result_item_name);
                searchResultViewHolder.authorText = (TextView)view.findViewById(R.id.search_result_item_author);
                searchResultViewHolder.chapterText = (TextView)view.findViewById(R.id.search_result_item_chapters);
                searchResultViewHolder.collectIcon = (ImageView)view.findViewById(R.id.search_result_item_shelf_icon);
                // One listener per row is enough, because it reads the item from the icon's tag on
                // each tap, not at creation.
                searchResultViewHolder.collectIcon.setOnClickListener(new BookshelfToggleListener(this));
                searchResultViewHolder.followText = (TextView)view.findViewById(R.id.search_result_item_follow);
                view.setTag(searchResultViewHolder);
                // The cover is fetched through the shared ImageCacheManager image loader.
                searchResultViewHolder.coverImage.setImageUrl(searchResultItem.imgUrl, ImageCacheManager.getInstance().getImageLoader());
                // status is compared with equals, so a null status throws NullPointerException.
                // The first literal shows the finished icon and the second the updating icon. Any
                // other value hides the icon with GONE.
                if(searchResultItem.status.equals("\u5B8C\u672C"))
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    searchResultViewHolder.statusIcon.setBackgroundResource(R.drawable.book_status_finished_icon);
                } else
                if(searchResultItem.status.equals("\u66F4\u65B0"))
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    searchResultViewHolder.statusIcon.setBackgroundResource(R.drawable.book_status_updating_icon);
                } else
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.GONE);
                }
                searchResultViewHolder.nameText.setText(searchResultItem.name);
                if(searchResultItem.author != null)
                {
                    String s = searchResultItem.author.trim();
                    // Names longer than 7 characters keep their first 6 characters plus a suffix
                    // character. For example, an 8-character name shows as 7 characters, while a
                    // name of exactly 7 is shown whole.
                    if(s.length() > 7)
                        searchResultViewHolder.authorText.setText(s.substring(0, 6) + "\u2026");
                    else
                        searchResultViewHolder.authorText.setText(s);
                }
                // The field is cleared first so that a zero count leaves it empty. For example, a
                // count of 120 shows as 120 followed by the suffix literal.
                searchResultViewHolder.chapterText.setText("");
                if(searchResultItem.chapterCount != 0 && !TextUtils.isEmpty(String.valueOf(searchResultItem.chapterCount)))
                    searchResultViewHolder.chapterText.setText(String.valueOf(searchResultItem.chapterCount) + "\u7AE0");
                // The shelf icon reflects the book store at bind time. BookshelfToggleListener
                // updates it on tap.
                if(searchResult.bookStore.isSubscribed(searchResultItem.gid))
                    searchResultViewHolder.collectIcon.setImageResource(R.drawable.shelf_icon_on);
                else
                    searchResultViewHolder.collectIcon.setImageResource(R.drawable.shelf_icon_off);
                searchResultViewHolder.collectIcon.setTag(searchResultItem);
                // The figure is countFollow divided by 15 with integer division, placed in a
                // colored font tag and rendered by Html.fromHtml before the trailing literal. For
                // example, countFollow 47 shows 3 and 14 shows 0.
                searchResultViewHolder.followText.setText(Html.fromHtml((new StringBuilder("<font color=\"")).append("#27627c").append("\">").append(String.valueOf(searchResultItem.countFollow / 15)).append("</font>").append("\u7528\u6237\u540C\u65F6\u5728\u770B").toString()));
            } else
            {
                // This is a recycled row. Every field is rebound below, so nothing from the item
                // it showed before remains.
                SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder)view.getTag();
                searchResultViewHolder.coverImage.setImageUrl(searchResultItem.imgUrl, ImageCacheManager.getInstance().getImageLoader());
                if(searchResultItem.status.equals("\u5B8C\u672C"))
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    searchResultViewHolder.statusIcon.setBackgroundResource(R.drawable.book_status_finished_icon);
                } else
                if(searchResultItem.status.equals("\u66F4\u65B0"))
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    searchResultViewHolder.statusIcon.setBackgroundResource(R.drawable.book_status_updating_icon);
                } else
                {
                    searchResultViewHolder.statusIcon.setVisibility(View.GONE);
                }
                searchResultViewHolder.nameText.setText(searchResultItem.name);
                // The text is cleared first so that a new item with a null author does not keep
                // the previous item's author.
                searchResultViewHolder.authorText.setText("");
                if(searchResultItem.author != null)
                {
                    String s = searchResultItem.author.trim();
                    if(s.length() > 7)
                        searchResultViewHolder.authorText.setText(s.substring(0, 6) + "\u2026");
                    else
                        searchResultViewHolder.authorText.setText(s);
                }
                searchResultViewHolder.chapterText.setText("");
                if(searchResultItem.chapterCount != 0 && !TextUtils.isEmpty(String.valueOf(searchResultItem.chapterCount)))
                    searchResultViewHolder.chapterText.setText(String.valueOf(searchResultItem.chapterCount) + "\u7AE0");
                if(searchResult.bookStore.isSubscribed(searchResultItem.gid))
                    searchResultViewHolder.collectIcon.setImageResource(R.drawable.shelf_icon_on);
                else
                    searchResultViewHolder.collectIcon.setImageResource(R.drawable.shelf_icon_off);
                searchResultViewHolder.collectIcon.setTag(searchResultItem);
                searchResultViewHolder.followText.setText(Html.fromHtml((new StringBuilder("<font color=\"")).append("#27627c").append("\">").append(String.valueOf(searchResultItem.countFollow / 15)).append("</font>").append("\u7528\u6237\u540C\u65F6\u5728\u770B").toString()));
            }
            return view;
        } else
        {
            // With 3 items, a position of 3 or -1 ends here.
            return null;
        }
    }

    private List items;
    /**
     * Supplies bookStore for the subscription check and is passed to each holder the adapter
     * creates.
     */
    final ActSearchResult searchResult;
}
