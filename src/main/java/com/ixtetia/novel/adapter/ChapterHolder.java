/*
 * Holds one search-result row's root view for SearchChapterAdapter and hands out its five text
 * views lazily. Each getter calls findViewById on the root only the first time, then returns the
 * cached view, so a recycled row pays each lookup once however often it is rebound.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixtetia.novel.R;

final class ChapterHolder {
	final SearchChapterAdapter owner;
	private View root;
	private TextView titleView;
	private TextView siteView;
	private TextView remainView;
	private TextView timeView;
	private TextView lastChapterView;

	public ChapterHolder(SearchChapterAdapter owner, View root) {
		this.owner = owner;
		this.root = root;
	}

	/**
	 * Same lookup-once pattern as the other getters: a null field means the view has not been
	 * searched for yet.
	 */
	public final TextView getTitleView() {
		if (this.titleView == null) {
			this.titleView = (TextView) this.root
					.findViewById(R.id.search_chapter_title);
		}
		return this.titleView;
	}

	public final TextView getSiteView() {
		if (this.siteView == null) {
			this.siteView = (TextView) this.root
					.findViewById(R.id.search_chaptter_site);
		}
		return this.siteView;
	}

	public final TextView getRemainView() {
		if (this.remainView == null) {
			this.remainView = (TextView) this.root
					.findViewById(R.id.search_chaptter_remain);
		}
		return this.remainView;
	}

	public final TextView getTimeView() {
		if (this.timeView == null) {
			this.timeView = (TextView) this.root
					.findViewById(R.id.search_chaptter_time);
		}
		return this.timeView;
	}

	public final TextView getLastChapterView() {
		if (this.lastChapterView == null) {
			this.lastChapterView = (TextView) this.root
					.findViewById(R.id.search_chaptter_last_chapter);
		}
		return this.lastChapterView;
	}
}
