/*
 * Shows the download list and its edit bar in one frame: an AdpDownloadManager over the given Book
 * list fills a full-size ListView, and an EditMenuController works on that adapter and list and
 * reports back through ListCallback. Download events and a cancelled edit only ask the adapter to
 * redraw, so the rows re-read their state each time. onResult removes the deleted books from the
 * list held in items.
 */
package com.ixtetia.novel.view;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtetia.novel.activity.ActDownloadManager;
import com.ixtetia.novel.adapter.AdpDownloadManager;
import com.ixtetia.novel.adapter.ListCallback;
import com.ixtetia.novel.adapter.EditMenuController;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.ChapterDownloadManager;
import com.ixtetia.novel.service.bean.DownloadCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The download manager's list with its edit bar. As the callback of the downloads it redraws the
 * rows on every event; the edit bar's delete removes the checked downloads.
 */
public class DownloadPager extends FrameLayout implements DownloadCallback, ListCallback {

	private final ActDownloadManager manager;
	private final ListView listView;
	private final AdpDownloadManager adapter;
	private final EditMenuController editBar;
	/**
	 * Not final because setItems replaces it; onResult scans and removes from whichever list it
	 * holds at the time.
	 */
	private ArrayList items;

	public DownloadPager(ActDownloadManager manager, ArrayList items) {
		super(manager);
		this.manager = manager;
		this.items = items;
		listView = new ListView(manager);
		adapter = new AdpDownloadManager(manager, items);
		listView.setAdapter(adapter);
		addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		editBar = new EditMenuController(manager, adapter);
		editBar.setCallback(this);
		editBar.setListView(listView);
	}

	public final BaseAdapter getAdapter() {
		return adapter;
	}

	public final ListView getListView() {
		return listView;
	}

	public final void setItems(ArrayList items) {
		this.items = items;
		adapter.notifyDataSetChanged();
	}

	public final boolean isEditMode() {
		return editBar.isSelectMode();
	}

	public final void showEditBar(View anchor) {
		editBar.toggleMenu(anchor);
	}

	public final void showMenu(View anchor) {
		editBar.toggleMenu(anchor);
	}

	/**
	 * checkedStates is keyed by row position. The checked downloads are removed from the service
	 * with their saved indexes, their rows are dropped and the edit bar closes.
	 */
	@Override
	public final void onResult(HashMap checkedStates) {
		ArrayList positions = new ArrayList();
		// Only positions below the current item count are scanned, and a position missing from the
		// map counts as unchecked.
		for (int i = 0; i < items.size(); i++) {
			if (checkedStates.get(i) != null && (Boolean) checkedStates.get(i)) {
				positions.add(i);
			}
		}
		// With nothing checked it returns before touching the list, the service or the edit bar,
		// so the bar stays open.
		if (positions.size() == 0) {
			return;
		}
		int[] rows = new int[positions.size()];
		Integer[] gids = new Integer[positions.size()];
		// Walks from the highest position down so each removal leaves the lower positions valid.
		// With rows 1 and 3 checked, row 3 goes first; removing row 1 first would shift the book
		// at 4 into position 3.
		for (int i = positions.size() - 1; i >= 0; i--) {
			rows[i] = (Integer) positions.get(i);
			gids[i] = ((Book) items.remove(rows[i])).gid;
		}
		// Gets the row positions from before the removal, each paired with the gid of the book
		// removed from it.
		new ChapterDownloadManager(manager).deleteDownloads(rows, gids);
		editBar.dismissMenu();
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onCancelEdit() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onFinish() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onStart() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onProgress(int gid) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onCancel() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onError() {
		adapter.notifyDataSetChanged();
	}
}
