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

  /**
   * Child views are found once per new row and kept in the tag. Recycled rows only rebind.
   */
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    ClassifyHolder holder;
    if (convertView == null)
    {
      convertView = getInflater().inflate(2130903068, null);
      holder = new ClassifyHolder();
      holder.container = ((RelativeLayout)convertView.findViewById(2131296456));
      holder.cover = ((NetworkImageView)convertView.findViewById(2131296457));
      holder.nameView = ((TextView)convertView.findViewById(2131296458));
      holder.topBookNameView = ((TextView)convertView.findViewById(2131296459));
      holder.countView = ((TextView)convertView.findViewById(2131296460));
      holder.divider = convertView.findViewById(2131296461);
      holder.cover.setDefaultImageResId(R.drawable.cover_default);
      holder.cover.setErrorImageResId(R.drawable.cover_error);
      convertView.setTag(holder);
    }
    else
      holder = (ClassifyHolder)convertView.getTag();
    FindBookClassify classify = (FindBookClassify)getItems().get(position);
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
    if (classify.classify_book_count != null)
      holder.countView.setText(Html.fromHtml("<font color=\"#27627c\">" + classify.classify_book_count + "</font>" + getContext().getResources().getString(2131427403)));
    else
      holder.countView.setText("");
    return convertView;
  }
}
