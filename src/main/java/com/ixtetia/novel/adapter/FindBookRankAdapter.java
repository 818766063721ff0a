/*
 * Binds ranking-list rows for the find-book screen: a cover image loaded from a URL plus the rank
 * name, its top book's name and a count. Views are looked up once when a row is inflated and kept
 * in a RankHolder set as the row's tag, so recycled rows skip findViewById.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.imagecache.ImageCacheManager;

import java.util.List;

public final class FindBookRankAdapter extends ListBaseAdapter {
	
	public FindBookRankAdapter(Context context, List<FindBookRank> items) {
		super(context, items);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RankHolder holder = null;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.find_book_rank_item, null);
			holder = new RankHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.find_book_rank_item_layout);
			holder.cover = (NetworkImageView) convertView.findViewById(R.id.find_book_rank_item_cover);
			holder.name = (TextView) convertView.findViewById(R.id.find_book_rank_item_name);
			holder.topBookName = (TextView) convertView.findViewById(R.id.find_book_rank_item_top_book_name);
			holder.count = (TextView) convertView.findViewById(R.id.find_book_rank_item_count);
			holder.divider = (View) convertView.findViewById(R.id.find_book_rank_item_divider);
			// Placeholder and error covers are set only at inflation; they stay on the view when
			// it is recycled.
			holder.cover.setDefaultImageResId(R.drawable.cover_default);
			holder.cover.setErrorImageResId(R.drawable.cover_error);
			convertView.setTag(holder);
		} else {
			holder = (RankHolder) convertView.getTag();
		}

		// Items must be FindBookRank objects; any other type fails the cast.
		FindBookRank rank = (FindBookRank) (getItems().get(position));

		// Every bind sets the URL again, so a recycled view is pointed at this row's cover,
		// fetched through the app-wide image loader.
		holder.cover.setImageUrl(rank.rank_cover_url,
				ImageCacheManager.getInstance().getImageLoader());

		// An empty field shows empty text, so a recycled row drops the text it showed before.
		if (rank.rank_name != null && !TextUtils.isEmpty(rank.rank_name)) {
			holder.name.setText(rank.rank_name);
		} else {
			holder.name.setText("");
		}

		if (rank.rank_top_book_name != null
				&& !TextUtils.isEmpty(rank.rank_top_book_name)) {
			holder.topBookName.setText(rank.rank_top_book_name);
		} else {
			holder.topBookName.setText("");
		}

		if (rank.rank_count != null && !TextUtils.isEmpty(rank.rank_count)) {
			holder.count.setText(rank.rank_count);
		} else {
			holder.count.setText("");
		}

		return convertView;
	}

}
