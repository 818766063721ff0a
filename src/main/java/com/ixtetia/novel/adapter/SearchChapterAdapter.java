/*
 * Renders chapter search results, one SearchChapter per row, showing title, source site, chapters
 * remaining, relative update time and the latest chapter's name. Row views come from a
 * ChapterHolder kept as the row's tag. Every color is read again from ThemeResolver on each bind,
 * so rows follow the current theme.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.MiscUtils;
import com.ixtetia.novel.util.ThemeResolver;

import java.util.List;

public final class SearchChapterAdapter extends ListBaseAdapter {

	private Resources resources;

	public SearchChapterAdapter(Context context, List chapters) {
		super(context, chapters);
		this.resources = context.getResources();

	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ChapterHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.chapter, null);
			holder = new ChapterHolder(this,convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChapterHolder) convertView.getTag();
		}

		SearchChapter chapter = (SearchChapter) getItems().get(position);

		String displayName = chapter.chapter_name;

		// Any type other than 文 is appended, so name 第一章 with type VIP shows as 第一章(VIP); ctype
		// must be non-null because it is trimmed.
		if (!"文".equals(chapter.ctype.trim())) {
			displayName = displayName + "(" + chapter.ctype + ")";
		}

		convertView.setBackgroundColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_whole_backgroud")));

		holder.getTitleView().setText(displayName);

		holder.getTitleView()
				.setTextColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_news_title_color")));

		holder.getRemainView()
				.setTextColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_news_time_color")));

		holder.getSiteView()
				.setTextColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_news_time_color")));

		holder.getTimeView()
				.setTextColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_news_time_color")));

		holder.getLastChapterView()
				.setTextColor(resources.getColor(ThemeResolver
						.getResourceId(context, 2, "_news_time_color")));

		holder.getSiteView().setText(chapter.site);

		// With sort 100 and last_sort 120 this shows 剩余20章; the difference is not clamped, so a
		// sort past last_sort shows a negative number.
		int remainChapters = chapter.last_sort - chapter.sort;
		holder.getRemainView().setText("剩余" + remainChapters + "章");

		String updateTime = MiscUtils.formatRelativeTime(AppUtils.dateFormat,
				chapter.last_time);
		holder.getTimeView().setText(updateTime + "更新");

		holder.getLastChapterView().setText(chapter.last_chapter_name);

		return convertView;
	}

}
