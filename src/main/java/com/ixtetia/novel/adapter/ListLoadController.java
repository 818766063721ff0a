package com.ixtetia.novel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixtetia.novel.popup.PopupActionListener;
import com.ixtetia.novel.popup.PopupDelegate;
import com.ixtetia.novel.popup.PopupHelper;
import com.ixtetia.novel.popup.PopupMenu;
import com.ixtetia.novel.popup.VisibilityListener;

/**
 * Ties a PopupMenu to a SelectableListAdapter. Showing or hiding the popup switches select mode,
 * and the three popup actions drive swipe state and results.
 */
public final class ListLoadController implements PopupActionListener, VisibilityListener {

	protected PopupDelegate loader;
	protected ListCallback callback;
	protected LoadCondition condition;
	protected SelectableListAdapter loadState;
	protected ListView listView;
	protected ToggleListener listener;
	boolean loading = false;
	
	public ListLoadController(Context context, SelectableListAdapter state)
	{
		this.loadState = state;
		PopupHelper helper = new PopupHelper();
		this.loader = new PopupMenu(context);
		this.loader.createView();
		((PopupMenu)this.loader).setActionListener((PopupActionListener)this);
		((PopupMenu)this.loader).setVisibilityListener((VisibilityListener)this);
	}
	
	/**
	 * Shows the popup for v; a null view is ignored.
	 */
	public final void addHeaderView(View v) {
		if (v != null)
			loader.show(v);
	}
	
	public final void setListView(ListView listView)
	{
		this.listView = listView;
	}
	
	public final void setCallback(ListCallback callback)
	{
		this.callback = callback;
	}

	public final void setListener(ToggleListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Checks are cleared before select mode and padding change, so each new mode starts with
	 * nothing checked.
	 */
	@Override
	public final void onVisibilityChanged(boolean show) {
		if (listener != null) {
			listener.onToggle(show);
		}
		
		if (callback != null) {
			callback.onFinish();
		}
		
		loadState.resetCheckStates();
		
		loadState.setSelectMode(show);
		
		loadState.applyListPadding(listView, show);
	}
	
	/**
	 * Reports the adapter's select mode, not a load in progress.
	 */
	public final boolean isLoading()
	{
		return loadState.isSelectMode();
	}
	
	/**
	 * Dismisses the popup if it is showing and returns whether it did.
	 */
	public final boolean loadMore()
	{
		if (loader.isShowing()) {
			loader.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After the list changed: the check states were kept by the old positions, so they are cleared,
	 * and the rows are drawn again.
	 */
	public final void refresh()
	{
		loadState.resetCheckStates();
		loadState.notifyDataSetChanged();
	}

	@Override
	public final void onFirstAction() {
		for (int position = 0; position < loadState.getCount(); position++) {
			loadState.checkedStates.put(position, true);
		}
		loadState.notifyDataSetChanged();
		
		loadState.setSwipeOpen(true);
	}

	@Override
	public final void onSecondAction() {
		if (callback != null) {
			callback.getScreenOffTimeout();
		}
		
		loadState.setSelectMode(false);
		
		loadState.setSwipeOpen(false);
		
	}

	/**
	 * Reports the checked states first, then dismisses the popup if the condition allows.
	 */
	@Override
	public final void onThirdAction() {
		if (callback != null)
			callback.onResult(loadState.checkedStates);
		
		if (condition != null && condition.shouldLoadMore())
			loadMore();
	}
}
