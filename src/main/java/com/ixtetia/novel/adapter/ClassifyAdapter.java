/*
 * Shows book categories, each with a cover, a name, the name of a top book and a book count. Rows
 * are recycled: the first inflation fills a ClassifyHolder and stores it in the view's tag, and
 * later calls reuse it.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.FindBookClassify;
import com.ixtetia.novel.imagecache.ImageCacheManager;

import java.util.List;

public final class ClassifyAdapter extends ListBaseAdapter
{
  public ClassifyAdapter(Context context, List list)
  {
    super(context, list);
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ClassifyHolder holder;
    if (convertView == null)
    {
      convertView = getInflater().inflate(R.layout.find_book_classify_item, null);
      holder = new ClassifyHolder();
      holder.container = ((RelativeLayout)convertView.findViewById(R.id.find_book_classify_item_layout));
      holder.cover = ((NetworkImageView)convertView.findViewById(R.id.find_book_classify_item_cover));
      holder.nameView = ((TextView)convertView.findViewById(R.id.find_book_classify_item_name));
      holder.topBookNameView = ((TextView)convertView.findViewById(R.id.find_book_classify_item_top_book_name));
      holder.countView = ((TextView)convertView.findViewById(R.id.find_book_classify_item_count));
      holder.divider = convertView.findViewById(R.id.find_book_classify_item_divider);
      // The placeholder and error covers are set once at inflation and stay for every later bind
      // of that row.
      holder.cover.setDefaultImageResId(R.drawable.cover_default);
      holder.cover.setErrorImageResId(R.drawable.cover_error);
      convertView.setTag(holder);
    }
    else
      holder = (ClassifyHolder)convertView.getTag();
    FindBookClassify classify = (FindBookClassify)getItems().get(position);
    // Loads the category cover through the loader of the shared image cache.
    holder.cover.setImageUrl(classify.classify_cover_url, ImageCacheManager.getInstance().getImageLoader());
    // Null fields show empty text, so a recycled row drops what it last showed. Names are trimmed.
    if (classify.classify_name != null)
      holder.nameView.setText(classify.classify_name.trim());
    else
      holder.nameView.setText("");
    if (classify.classify_top_book_name != null)
      holder.topBookNameView.setText(classify.classify_top_book_name.trim());
    else
      holder.topBookNameView.setText("");
    // The count is wrapped in a colored font tag and parsed by Html.fromHtml, so only the number
    // takes the color while the unit text after it keeps the default.
    if (classify.classify_book_count != null)
      holder.countView.setText(Html.fromHtml("<font color=\"#27627c\">" + classify.classify_book_count + "</font>" + getContext().getResources().getString(R.string.book_count_unit)));
    else
      holder.countView.setText("");
    return convertView;
  }
}
