/*
 * Pager adapter for the ActFindBooks tabs, with one page per tab title. Each page is the prebuilt
 * SubscribeView from pageViews. Position 0 gets the rank adapter, 1 the classify adapter, and 2
 * the label adapter with dividers removed. The view itself is the page key, so isViewFromObject
 * checks identity.
 */
package com.ixtetia.novel.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixtetia.novel.view.SubscribeView;

final class FindBooksPagerAdapter extends PagerAdapter {
	final ActFindBooks books;

	FindBooksPagerAdapter(ActFindBooks books) {
		this.books = books;
	}

	public final void destroyItem(View container, int position, Object obj) {
		View view = (View) obj;
		((ViewPager) container).removeView(view);
	}

	public final int getCount() {
		return ActFindBooks.tabTitles.length;
	}

	public final CharSequence getPageTitle(int position) {
		return ActFindBooks.tabTitles[position % ActFindBooks.tabTitles.length];
	}

	public final Object instantiateItem(View container, int position) {
		SubscribeView subscribe = null;
		// pageViews needs a view for every position below getCount, since the adapter calls below
		// use subscribe directly.
		if (books.pageViews.get(position) != null) {
			subscribe = (SubscribeView) books.pageViews.get(position);
		}
		if (position == 0) {
			subscribe.setAdapter(books.rankAdapter);
		}
		if (position == 1) {
			subscribe.setAdapter(books.classifyAdapter);
		}
		if (position == 2) {
			subscribe.setAdapter(books.labelAdapter);
			subscribe.getListView().setDivider(null);
		}

		((ViewPager) container).addView(subscribe);
		return subscribe;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
