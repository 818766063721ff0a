/*
 * Couples a popup action menu with a SelectableListAdapter to drive multi-select editing of a
 * list. The popup reports its three actions and its show and hide changes back to this controller.
 * The controller then updates the adapter's check states, select mode, swipe state and list
 * padding, and passes outcomes to the optional ListCallback and ToggleListener. The list given by
 * setListView goes to the adapter on each visibility change for its padding.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ixtetia.novel.popup.PopupActionListener;
import com.ixtetia.novel.popup.PopupDelegate;
import com.ixtetia.novel.popup.PopupMenu;
import com.ixtetia.novel.popup.VisibilityListener;

public final class EditMenuController implements PopupActionListener, VisibilityListener {

	protected PopupDelegate menu;
	protected ListCallback callback;
	protected DismissCondition condition;
	protected SelectableListAdapter adapter;
	protected ListView listView;
	protected ToggleListener listener;
	boolean loading = false;
	
	/**
	 * Registers itself on the new popup as both action and visibility listener, so every popup
	 * event comes back here.
	 */
	public EditMenuController(Context context, SelectableListAdapter adapter)
	{
		this.adapter = adapter;
		this.menu = new PopupMenu(context);
		this.menu.createView();
		((PopupMenu)this.menu).setActionListener(this);
		((PopupMenu)this.menu).setVisibilityListener(this);
	}
	
	/**
	 * Shows the popup at v, or hides it if it is showing; a null view is ignored.
	 */
	public final void toggleMenu(View v) {
		if (v != null)
			menu.show(v);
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

	@Override
	public final void onVisibilityChanged(boolean show) {
		if (listener != null) {
			listener.onToggle(show);
		}
		
		if (callback != null) {
			callback.onFinish();
		}
		
		adapter.resetCheckStates();
		
		adapter.setSelectMode(show);
		
		adapter.applyListPadding(listView, show);
	}
	
	public final boolean isSelectMode()
	{
		return adapter.isSelectMode();
	}
	
	public final boolean dismissMenu()
	{
		if (menu.isShowing()) {
			menu.dismiss();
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
		adapter.resetCheckStates();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onFirstAction() {
		for (int position = 0; position < adapter.getCount(); position++) {
			adapter.checkedStates.put(position, true);
		}
		adapter.notifyDataSetChanged();
		
		adapter.setSwipeOpen(true);
	}

	@Override
	public final void onSecondAction() {
		if (callback != null) {
			callback.onCancelEdit();
		}
		
		adapter.setSelectMode(false);
		
		adapter.setSwipeOpen(false);
		
	}

	@Override
	public final void onThirdAction() {
		if (callback != null)
			callback.onResult(adapter.checkedStates);
		
		if (condition != null && condition.shouldDismiss())
			dismissMenu();
	}
}
