/*
 * Supplies a page to the shelf screen's ViewPager for each tab title. Every position is backed by
 * the same pageView instance, which is added to the pager when a page is created and removed when
 * it is destroyed.
 */
package com.ixtetia.novel.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

final class BooksPagerAdapter extends PagerAdapter {

    final ActMainBooks books;

    BooksPagerAdapter(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final int getCount() {
        // The page count follows TAB_TITLES, so adding a title adds a page.
        return ActMainBooks.TAB_TITLES.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The modulo keeps any position inside the array; with 2 titles, position 3 maps to title
        // 1.
        return ActMainBooks.TAB_TITLES[position % ActMainBooks.TAB_TITLES.length];
    }

    @Override
    public final void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public final Object instantiateItem(View container, int position) {
        RelativeLayout view = books.pageView;
        ((ViewPager) container).addView(view);
        // The view itself is the key object, which isViewFromObject checks by identity.
        return view;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
