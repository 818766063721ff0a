/*
 * Shows the books still downloading in a DownloadPager and lets the user open, edit or restart
 * them. onCreate builds the pager around downloadList, and each onResume calls loadDownloads. Once
 * ProApplication holds a DownloadService, loadDownloads queues the shelf books, makes the pager
 * the service's listener and refills downloadList with the service's unfinished books. A
 * connectivity receiver is registered in onStart and unregistered in onStop.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.AdpDownloadManager;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.view.DownloadPager;

import java.util.ArrayList;

public class ActDownloadManager extends ActivityFrame implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	public static boolean sRunning;
	private TextView backButton;
	public DownloadPager downloadPager;
	private ViewGroup container;
	AdpDownloadManager adapter;
	/**
	 * The same list object is handed to DownloadPager in onCreate; loadDownloads refills it in
	 * place with clear and addAll, so the pager and this activity keep sharing one list.
	 */
	private ArrayList downloadList;
	private BookStore bookStore;
	Book selectedBook;
	public DownloadService downloadService;
	/**
	 * Built with this activity; it receives connectivity changes only between onStart and onStop.
	 */
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
			this);

	private AlertDialog dialog;
	boolean downloadsPaused = false;

	static {
		sRunning = false;
	}

	/**
	 * Passes gid straight to the service's suspendTask. Does nothing until a DownloadService has
	 * been obtained.
	 */
	public final void pauseDownload(int gid) {
		if (downloadService != null) {
			downloadService.suspendTask(gid);
		}
	}

	/**
	 * The book is kept in selectedBook so DownloadManagerChoiceListener, which gets this activity,
	 * can act on it after a choice. The two options are downloading the whole book or downloading
	 * from the current chapter. The dialog is kept in a field so onKeyDown can cancel it.
	 */
	public final void showDownloadDialog(Book book) {
		selectedBook = book;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "全本下载", "从当前章节下载" },
				new DownloadManagerChoiceListener(this));
		this.dialog = builder.create();
		dialog.show();
	}

	public final boolean isDownloadsPaused() {
		return downloadsPaused;
	}

	/**
	 * Redraws the pager's rows from data it already holds, without asking the service again.
	 */
	public final void refreshRows() {
		downloadPager.getAdapter().notifyDataSetChanged();
	}

	/**
	 * With no service yet, this only binds and returns without loading anything; the binding hands
	 * the service to ProApplication, where the next call finds it. Otherwise it queues every shelf
	 * book and then shows the service's unfinished books.
	 */
	public final void loadDownloads() {
		downloadService = ProApplication.getDownloadService();
		if (downloadService == null) {
			BookHelper.bindDownloadService(this);
		} else {
			if (bookStore == null) {
				bookStore = BookStore.getInstance(this);
			}
			ArrayList list = bookStore.getBooks();
			for (int i = 0, len = list.size(); i < len; i++) {
				Book book = (Book) list.get(i);
				// Each shelf book goes to BookHelper.addDownloadTask together with the pager,
				// before the pager is set as the service listener below.
				BookHelper.addDownloadTask(this, book, downloadPager, true);
			}
			downloadService.setListener(downloadPager);
			if (downloadService != null) {
				ArrayList unfinishedBooks = downloadService.getUnfinishedBooks();
				// If the service returns null, the list keeps whatever it showed before.
				if (downloadList != null && unfinishedBooks != null) {
					if (downloadPager != null) {
						downloadList.clear();
						downloadList.addAll(unfinishedBooks);
						downloadPager.setItems(downloadList);
					}
				}
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.downloadBackButton:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.page_downloadmanager);
		downloadService = ProApplication.getDownloadService();
		backButton = (TextView) findViewById(R.id.downloadBackButton);
		container = (ViewGroup) findViewById(R.id.pager_container);
		bookStore = BookStore.getInstance(this);
		downloadList = new ArrayList();
		downloadPager = new DownloadPager(this, downloadList);
		adapter = (AdpDownloadManager) downloadPager.getAdapter();
		container.addView(downloadPager);
		backButton.setOnClickListener(this);
		downloadPager.getListView().setOnItemClickListener(this);
		downloadPager.getListView().setOnItemLongClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long id) {
		if (position <= downloadList.size()) {
			// In edit mode a tap does not open the book. Outside it, the book is fetched from the
			// shelf store by gid, so the reader gets the shelf's record rather than the service's
			// copy.
			if (!downloadPager.isEditMode()) {
				Book book = (Book) downloadList.get(position);
				BookHelper.openBook(this, bookStore.getBook(book.gid));
			}
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView adapter, View view,
			int position, long id) {
		// A long press enters edit mode by showing the edit bar inside downloads_edit_holder.
		// Returning false leaves the long click unconsumed.
		if (!downloadPager.isEditMode()) {
			downloadPager.showEditBar(findViewById(R.id.downloads_edit_holder));
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open download-choice dialog; only when none is showing does it
		// reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null
				&& dialog.isShowing()) {
			dialog.cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The pager's own menu takes the place of the options menu, and returning false keeps the
		// system menu from opening.
		downloadPager.showMenu(downloadPager);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadDownloads runs on every resume, because the first call may only bind the service and
		// load nothing.
		loadDownloads();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, intentfilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
	}
}
