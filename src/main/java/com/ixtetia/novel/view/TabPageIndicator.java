/*
 * Builds one equal-width TextView tab per page of the pager's adapter inside a horizontal scroll
 * strip, and keeps the current page's tab selected and coloured. setViewPager needs the pager to
 * have its adapter already. It makes this view the pager's page-change listener, so an outside
 * listener is stored separately and each pager event is forwarded to it. onPageSelected recolours
 * the tabs before it forwards the event. A tap reads the page index from the tab's tag and turns
 * the pager.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page titles. Tapping a
 * tab turns the pager to it; the tab of the current page is shown selected. Page changes are passed
 * on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener
{
  private final LinearLayout tabLayout;
  private ViewPager viewPager;
  private ViewPager.OnPageChangeListener listener;

  public TabPageIndicator(Context context)
  {
    this(context, null);
  }

  public TabPageIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setHorizontalScrollBarEnabled(false);
    // Stretches the strip to the view's width, so the weighted tabs share that width when they
    // fit.
    setFillViewport(true);
    this.tabLayout = new LinearLayout(context);
    addView(this.tabLayout, new HorizontalScrollView.LayoutParams(HorizontalScrollView.LayoutParams.MATCH_PARENT, HorizontalScrollView.LayoutParams.MATCH_PARENT));
  }

  public void setViewPager(ViewPager pager)
  {
    this.viewPager = pager;
    pager.setOnPageChangeListener(this);
    // Clears the earlier tabs, so a second call rebuilds the strip instead of adding to it.
    this.tabLayout.removeAllViews();
    PagerAdapter adapter = pager.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++)
    {
      TextView tab = new TextView(getContext());
      tab.setText(adapter.getPageTitle(i));
      tab.setGravity(Gravity.CENTER);
      tab.setTag(Integer.valueOf(i));
      tab.setOnClickListener(this);
      // A width of 0 with a weight of 1 gives every tab an equal share of the width; -1 is
      // MATCH_PARENT for the height.
      this.tabLayout.addView(tab, new LinearLayout.LayoutParams(0, -1, 1.0F));
    }
    // The page that is already current when the pager is bound gets its tab marked here, because
    // no page change has happened yet.
    selectTab(pager.getCurrentItem());
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    this.listener = listener;
  }

  private void selectTab(int position)
  {
    for (int i = 0; i < this.tabLayout.getChildCount(); i++)
    {
      TextView tab = (TextView) this.tabLayout.getChildAt(i);
      tab.setSelected(i == position);
      tab.setTextColor(getResources().getColor(i == position ? R.color.tab_text_selected : R.color.tab_text_normal));
    }
  }

  public void onClick(View view)
  {
    // The pager then reports the new page to onPageSelected, which recolours the tabs; tapping the
    // tab of the page already shown changes nothing.
    this.viewPager.setCurrentItem(((Integer) view.getTag()).intValue());
  }

  public void onPageScrollStateChanged(int state)
  {
    if (this.listener != null)
      this.listener.onPageScrollStateChanged(state);
  }

  public void onPageScrolled(int position, float offset, int offsetPixels)
  {
    if (this.listener != null)
      this.listener.onPageScrolled(position, offset, offsetPixels);
  }

  public void onPageSelected(int position)
  {
    selectTab(position);
    if (this.listener != null)
      this.listener.onPageSelected(position);
  }
}
