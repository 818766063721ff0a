/*
 * Runs the bookshelf screen: it loads the stored books into a list shown through BookShelfAdapter,
 * starts and binds DownloadService and CheckNovelUpdateService, and handles pull-to-refresh, taps,
 * long presses and back presses. refreshBookList is the central step: it copies the stored books
 * into the shared books list, rebuilds the per-gid update and download-finished maps, and redraws
 * the header and adapter. onCreate, onResume, onUpdated and some broadcasts all lead to it. A pull
 * hands a task to the update service, and results come back through onUpdated or onUpdateFinished.
 * onDestroy unregisters and unbinds what onCreate registered and bound.
 */
package com.ixtetia.novel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.AdpDownloadManager;
import com.ixtetia.novel.adapter.BookShelfAdapter;
import com.ixtetia.novel.adapter.ListCallback;
import com.ixtetia.novel.adapter.EditMenuController;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.BookUpdateInfo;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.service.bean.BookList;
import com.ixtetia.novel.service.bean.UpdateListener;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.DeleteTask;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.MiscUtils;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.util.ResourceReleaser;
import com.ixtetia.novel.view.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class ActMain extends ActivityFrame implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ListCallback,
		UpdateListener {
	
	/**
	 * Registered in onCreate for three actions and unregistered in onDestroy.
	 */
	private MainDownloadFinishReceiver downloadFinishReceiver;
	/**
	 * Maps a book gid to whether all its chapters are downloaded; refreshBookList rebuilds it each
	 * call and hands it to the adapter.
	 */
	private HashMap downloadFinishMap; 
	
	static String LOG_TAG = ActMain.class.getSimpleName();
	private ListView listView; 
	private View headerView;
	private TextView headerTitleView;
	private TextView headerSubtitleView;
	private RelativeLayout headerContainer;
	private Timer refreshTimer;
	RelativeLayout toolbarLayout;
	private ImageView toolbarIcon;
	RelativeLayout bottomBarLayout; 
	BookStore bookRack; 
	private ResourceReleaser resourceReleaser;
	public EditMenuController bookListController;
	private BookShelfAdapter bookAdapter;
	/**
	 * Time in ms of the last finished update check, stored under the bookrack_update_time
	 * preference; the header subtitle is formatted from it.
	 */
	private long lastUpdateTime;
	/**
	 * Counts back presses: the first shows an exit hint and a later one finishes the activity.
	 */
	int backPressCount;
	PullToRefreshListView pullRefreshList;
	private TextView settingView; 
	private TextView findBooksView;  
	private TextView manageView; 
	private Button downloadButton;
	private ImageView downloadIcon;
	/**
	 * The adapter is built over this same list, so refreshBookList refills it in place rather than
	 * replacing it; indexes into it are the row indexes used by onResult and onItemClick.
	 */
	ArrayList books; 
	/**
	 * Maps gid to the BookUpdateInfo of each book that onUpdated reported with new chapters.
	 */
	private HashMap updatedChapterMap; 
	/**
	 * Maps gid to whether the book's update_status is 1; it is rebuilt from the store and passed
	 * to the adapter.
	 */
	private HashMap updateStatusMap;
	boolean isFirstLoad = true;
	/**
	 * Keeps restoreBrightness and finish from running twice when more back presses arrive while
	 * the activity is closing.
	 */
	private boolean exiting = false;
	final int MSG_UPDATE_TIMEOUT = 10;
	final int MSG_RESET_BACK_PRESS = 12; // 恢复连续按两次返回功能 
	final int MSG_RETRY = 13;
	private final int MSG_HIDE_HEADER = 20;
	private final int MSG_SHOW_HEADER_HIDDEN = 21;
	final int MSG_SHOW_HEADER = 22;
	final int MSG_REFRESH_DONE = 23;
	private String headerText = ""; 
	private String headerSubText = "";  
	/**
	 * Stays false until the first onResume, so only the refreshBookList call from onCreate can
	 * start the automatic refresh spinner.
	 */
	boolean resumed = false;  
	boolean allSelected = false;   
	CheckNovelUpdateService updateService;
	DownloadService downloadService;
	/**
	 * Counts manual pulls since creation; onPullRefresh treats the first one differently inside
	 * the throttle window.
	 */
	private int pullCount = 0;
	/**
	 * Pulls made within this many ms of the list's last refresh are throttled.
	 */
	private final int PULL_INTERVAL_MS = 30000;
	/**
	 * Kept as fields so onDestroy unbinds the same connection objects onCreate bound.
	 */
	private ServiceConnection updateServiceConnection = new MainUpdateServiceConnection(this);
	private ServiceConnection downloadServiceConnection = new MainDownloadServiceConnection(this);
	
	/**
	 * 根据书籍数目来确定开启或关闭刷新功能 
	 * @param count
	 */
	private void updateRefreshHeader(int count) { 
		// An empty shelf gets nothing to refresh: the header is pushed above the list by a
		// negative top padding equal to its measured height, so a 60 px header gets padding -60,
		// and is then hidden.
		if(count == 0) { // 关闭刷新功能 
			pullRefreshList.setRefreshDisabled(true);
			headerView.setPadding(0, -1 * headerView.getMeasuredHeight(), 0, 0);
			headerContainer.setVisibility(View.GONE);
			mainHandler.obtainMessage(MSG_HIDE_HEADER).sendToTarget(); 
		}
		else { // 打开刷新功能 
			pullRefreshList.setRefreshDisabled(false);
			mainHandler.obtainMessage(MSG_SHOW_HEADER).sendToTarget(); 
			// With 5 books the title reads the top_book_count string, then "5", then the mbjs
			// string.
			headerText = getResources().getString(R.string.top_book_count) + count + getResources().getString(R.string.mbjs);
			// Despite the local name, this is the stored time of the last check, not the current
			// time.
			long now = lastUpdateTime;
			headerSubText = MiscUtils.formatRelativeTime(AppUtils.timeFormat,now) + 
					getResources().getString(R.string.updated);
			headerView.setPadding(0, 0, 0, 0);
			headerContainer.setVisibility(View.VISIBLE);
			headerTitleView.setText(headerText);
			headerSubtitleView.setText(headerSubText);
		}
	}

	/**
	 * 显示更新提示信息 
	 * @param bookCount
	 * @param updatedList
	 */
	private void showUpdateNotice(int bookCount, ArrayList updatedList) { 
		String bookName = ""; 
		// Expects a non-empty list; only its first entry names the book in the notice.
		BookUpdateInfo updateInfo = (BookUpdateInfo) updatedList.get(0);
		Book book = bookRack.getBook(updateInfo.gid);  
		// A gid not found on the shelf falls back to the generic book string.
		if(book == null) {
			bookName = getResources().getString(R.string.book);
		} else {
			bookName = book.name; 
		} 
		// One updated book shows its own chapter count; otherwise the toast names the first book
		// plus the number of books and the sum of their counts, so counts 3 and 2 give 2 books and
		// 5 chapters.
		if(bookCount == 1) { 
			showLongToast("《" + bookName + getResources().getString(R.string.updated_notice1) + 
					updateInfo.updateCount + getResources().getString(R.string.update_notice2));
		} else { 
			int len = updatedList.size();  
			int totalCount = 0; 
			for(int i=0; i<len; i++) { 
				updateInfo = (BookUpdateInfo) updatedList.get(i); 
				totalCount += updateInfo.updateCount; 
			}
			showLongToast("《" + bookName + getResources().getString(R.string.updated_notice2) + 
					len + getResources().getString(R.string.update_notice3) + 
					totalCount + getResources().getString(R.string.update_notice2));
		}
	}

	/**
	 * 在后台线程中删除选中的书籍，全部删除时隐藏下载指示 
	 * @param deleteList
	 */
	void deleteBooks(ArrayList deleteList) {
		int count = deleteList.size();
		// Deleting as many books as the shelf holds empties it, so the download icon is hidden up
		// front.
		if (count == books.size()) {
			setDownloadIndicator(false);
		}
		// Removal runs on a new thread so the store work stays off the UI thread.
		new Thread(new RemoveBooksRunnable(this, count, deleteList)).start();
	}

	/**
	 * handler 
	 */
	@SuppressLint("HandlerLeak") 
	Handler mainHandler = new Handler(new MainHandler(this)); 
	
	/**
	 * 刷新书架列表 
	 */
	final void refreshBookList() {  
		// Re-read from the store on every call, so the list reflects deletions, downloads and
		// update flags.
		ArrayList bookList = bookRack.getBooks();
		if (bookAdapter != null) { 
			books.clear();
			books.addAll(bookList); 
		} 
		// The download-manager button is shown only while the shelf holds books.
		if(bookBtnAvailable()) { 
			if(books.size() == 0) 
				downloadButton.setVisibility(View.GONE);
			else 
			downloadButton.setVisibility(View.VISIBLE);
		}
		ArrayList updateList = books;  
		if(updateList.size() != 0) {
			for(int i=0; i<books.size(); i++) {
				Book bookTmp = (Book) books.get(i);  
				if(bookTmp != null) {  
					// update_status 1 marks a book as updated; any other value maps to false.
					if(bookTmp.update_status == 1) {
						updateStatusMap.put(bookTmp.gid, true); 
					} else { 
						updateStatusMap.put(bookTmp.gid, false);
					}
				} 
				// A book counts as finished when BookHelper reports the FINISH state for its
				// downloaded chapter count.
				boolean ifFinish = (BookHelper.getDownloadState(bookTmp,
						BookHelper.getDownloadedCount(this, bookTmp)) == AdpDownloadManager.DownloadState.FINISH);
				if(ifFinish) {
					downloadFinishMap.put(bookTmp.gid, true); 
				} else { 
					downloadFinishMap.put(bookTmp.gid, false);
				}
			}
			// An automatic check spinner runs only on the first load; networkType -1 is the
			// no-connection case, which stops the spinner and shows a toast.
			if(!resumed) {
				if(NetworkState.networkType == -1) {
					pullRefreshList.stopRefreshing(); 
					showToast(getResources().getString(R.string.no_connection));
				} else { 
					pullRefreshList.startRefreshing(); 
				} 
			}
		} 
		// The maps are handed to the adapter before notifyDataSetChanged so the redrawn rows see
		// current state.
		updateRefreshHeader(books.size()); 
		bookAdapter.setUpdatingMap(updateStatusMap); 
		bookAdapter.setDownloadedMap(downloadFinishMap); 
		bookAdapter.notifyDataSetChanged();
	} 

	private boolean bookBtnAvailable() {
		return downloadButton != null;
	}
	
	@Override 
	public final void onUpdated(BookList bookList) {  
		// The spinner stops whatever the result, including a null list.
		if(pullRefreshList != null) {
			pullRefreshList.stopRefreshing();
		}
		// 刷新后更新小说列表 
		int count = 0;
		ArrayList updatedList = new ArrayList(); 
		if(bookList != null && bookList.books != null) { 
			ArrayList fromNet = bookList.books; 
			int len = fromNet.size(); 
			if(bookList != null && len > 0) { 
				for (int i = 0; i < len; i++) {
					BookUpdateInfo info = (BookUpdateInfo) fromNet.get(i);
					// Entries with gid 0 or no new chapters are skipped; counts 0, 4 and 2 give
					// count 2 and a two-entry list.
					if (info.gid != 0 && info.updateCount > 0) { 
						updatedChapterMap.put(info.gid, info); 
						count++;
						updatedList.add(info);
					}
				}
			} 
			if(count != 0) { 
				showUpdateNotice(count, updatedList);   
			} else { 
				showToast(getResources().getString(R.string.no_update));    
			}
		} else { 
			showToast(getResources().getString(R.string.no_update));    
		}
		// The time is recorded and saved even when nothing was updated, so the header shows when
		// this check ran.
		lastUpdateTime = System.currentTimeMillis(); 
		AppUtils.putPrefLong(this, "bookrack_update_time",  
				Long.valueOf(lastUpdateTime)); 
		// Reloads the shelf so the header picks up the new time and the rows pick up new update
		// flags.
		refreshBookList(); 
	} 
	

	@Override
	public final void onUpdateFinished() {
		// 终止下拉刷新 
		if(pullRefreshList != null) {
			// Ends the spinner and reports no updates.
			pullRefreshList.stopRefreshing();
		}
		showToast(getResources().getString(R.string.no_update)); 
	}

	public final void setDownloadIndicator(boolean show) { 
		// Shows the icon with a fade or hides it, depending on show.
		if(show) { 
			AppUtils.showWithFade(this,downloadIcon);
		} else {
			AppUtils.hideView(downloadIcon); 
		}
	}

	@Override
	public final void onCancelEdit() { 
		bookAdapter.notifyDataSetChanged();
	} 

	@Override
	public final void onFinish() { 
		bookAdapter.notifyDataSetChanged();
	}
	
	@Override
	public final void onResult(HashMap removeList) {   
		ArrayList deleteBooks = new ArrayList();  
		int len = books.size(); 
		for(int i=0; i<len; i++) {
			if(removeList.get(i) != null && (Boolean) removeList.get(i)) {
				Book book = (Book) books.get(i); 
				deleteBooks.add(book);      
			}
		}
		if (deleteBooks.size() > 0) {
			// Clears the select-all flag once a deletion is offered.
			allSelected = false;   
			@SuppressLint("InflateParams") 
			final View deleteContent = LayoutInflater.from(this).inflate(
					R.layout.dialog_delete_book, null);
			final CheckBox deleteCacheCB = (CheckBox) deleteContent
					 .findViewById(R.id.CB_delete_cache);
			deleteCacheCB.setText(getResources().getString(R.string.clear_cache));
			deleteCacheCB
				.setOnCheckedChangeListener(new MainCheckedListener(this)); 
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			builder.setTitle(getResources().getString(R.string.delete_book1));
			builder.setMessage(getResources().getString(R.string.delete_book_notice));
			builder.setView(deleteContent);
			// Only the confirm button deletes, through MainDeleteConfirmListener with the chosen
			// books; cancel just closes the dialog.
			builder.setPositiveButton(getResources().getString(R.string.sure), 
					new MainDeleteConfirmListener(this,deleteBooks)); 
			builder.setNegativeButton(getResources().getString(R.string.cancel), null);
			builder.show();
		} else {
			// Nothing was selected, so no dialog opens.
			Toast.makeText(this, getResources().getString(R.string.select_nothing),
					Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	public void onClick(View view) { 
		int viewID = view.getId();  
		switch (viewID) {
		case R.id.main_download_manager: {
			Intent intent = new Intent();
			intent.setClass(this, ActDownloadManager.class);
			startActivity(intent); 
		} 
		break;
		case R.id.main_setting: {
			startActivity(new Intent(this, ActSetting.class)); 
		} 
		break;
		case R.id.main_find_book: { 
			Intent i = new Intent(this, ActFindBooks.class);
			Bundle extras = new Bundle();
			extras.putBoolean("from_bookrack", false);
			i.putExtras(extras);
			startActivity(i);   
		} 
		break;
		case R.id.main_search_book:
			startActivity(new Intent(this, ActSearchBooks.class));
			break;
		case R.id.main_manage_book:
			// Opens or closes the edit menu anchored to the main_edit view.
			bookListController.toggleMenu(findViewById(R.id.main_edit));
			break;
		}
	} 
	
	@SuppressLint("UseSparseArrays")
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);   
		refreshAds();
		// The store must be set before refreshBookList reads from it below.
		bookRack = BookStore.getInstance(this); 
		downloadFinishReceiver = new MainDownloadFinishReceiver(this);
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("com.ixtetia.novel.download_all_finish"); 
		filter.addAction("com.ixtetia.novel.update_notify"); 
		filter.addAction("com.ixtetia.novel.download_finish"); 
		registerReceiver(downloadFinishReceiver,filter);  
		updatedChapterMap = new HashMap();  
		updateStatusMap = new HashMap();   
		downloadFinishMap = new HashMap();   
		// With no saved time, the current time is the default, so a first launch shows the shelf
		// as just updated.
		lastUpdateTime = AppUtils.getPrefLong(this, "bookrack_update_time", 
				System.currentTimeMillis()); 
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list); 
		pullRefreshList.initialize(); 
		pullRefreshList.setUpList();  
		listView = (ListView) pullRefreshList.getListView();
		listView.setBackgroundColor(getResources().getColor(R.color.bg_color));
		listView.setPadding(0, 0, 0, 0); 
		// On a new instance headerView is still null, so this only clears a header that was
		// already added.
		if(headerView != null) { 
			listView.removeHeaderView(headerView);
			listView.setAdapter(null);
		}
		headerView = LayoutInflater.from(this).inflate(R.layout.pull_refresh_header, null);
		headerContainer = (RelativeLayout) headerView.findViewById(R.id.pull_refresh_container);
		headerTitleView = (TextView) headerView.findViewById(R.id.header_title);
		headerSubtitleView = (TextView) headerView.findViewById(R.id.header_subtitle);
		// The header is not selectable and shifts list positions by one, which onItemClick
		// subtracts.
		listView.addHeaderView(headerView, null, false); 
		// The header starts hidden until the books are loaded.
		updateRefreshHeader(0); 
		// The list and adapter must exist before refreshBookList, which fills the list and calls
		// the adapter.
		books = new ArrayList();   
		bookAdapter = new BookShelfAdapter(this, books); 
		bookListController = new EditMenuController(this, bookAdapter); 
		bookListController.setCallback(this); 
		bookListController.setListView(listView);  
		listView.setAdapter(bookAdapter); 
		bookListController.setListener(new MainEditModeListener(this)); 
		// setOnClickListener
		settingView = (TextView) findViewById(R.id.main_setting);
		findBooksView = (TextView) findViewById(R.id.main_find_book); 
		manageView = (TextView) findViewById(R.id.main_manage_book);
		bottomBarLayout = (RelativeLayout) findViewById(R.id.main_bottombar);
		bottomBarLayout.setPadding(0, 0, 0, 0);
		downloadButton = (Button) findViewById(R.id.main_download_manager); 
		downloadIcon = (ImageView) findViewById(R.id.main_download_icon); 
		toolbarLayout = (RelativeLayout) findViewById(R.id.toolbar_edit_book);
		toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);  
		toolbarLayout.setVisibility(View.GONE);
		toolbarIcon.setImageResource(R.drawable.ic_toolbar_closeedit);
		settingView.setOnClickListener(this);
		findBooksView.setOnClickListener(this); 
		manageView.setOnClickListener(this);  
		findViewById(R.id.main_search_book).setOnClickListener(this);
		downloadButton.setOnClickListener(this);   
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		pullRefreshList.setOnRefreshListener(new MainRefreshListener(this));
		// The first load: resumed is still false, so with books on the shelf and a connection the
		// automatic refresh starts.
		refreshBookList(); 
		// Each service is started as well as bound, so it keeps running after onDestroy unbinds
		// it.
		if(downloadService == null) { 
			Intent intent = new Intent();
			intent.setClass(this, DownloadService.class);
			startService(intent); 
			bindService(intent, downloadServiceConnection, Context.BIND_AUTO_CREATE);  
		}  
		if(updateService == null) {
			Intent updateCheckService = new Intent();
			updateCheckService.setClass(this, CheckNovelUpdateService.class);
			startService(updateCheckService); 
			bindService(updateCheckService, updateServiceConnection, Context.BIND_AUTO_CREATE);  
		} 
		
		/******************************** 清理垃圾 **********************************/
		new DeleteTask(this).clean(); 
		
		/********************************* 更新检查 ***********************************/
		UmengUpdateAgent.setUpdateOnlyWifi(false);   
		// The update agent may check over any network and may offer incremental packages.
		UmengUpdateAgent.setDeltaUpdate(true);  
		UmengUpdateAgent.silentUpdate(this); 
		UmengUpdateAgent.update(this); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// A single placeholder item lets the menu key reach onMenuOpened.
		menu.add("menu"); 
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy(); 
		if(refreshTimer != null) {
			refreshTimer.cancel(); 
		}
		// Resets the first-load and pull state.
		resumed = false;
		pullCount = 0;  
		if(downloadFinishReceiver != null) {
			unregisterReceiver(downloadFinishReceiver); 
		} 
		// onCreate bound both connections, so both are unbound, delivered or not.
		if(downloadServiceConnection != null) { 
			unbindService(downloadServiceConnection);  
		} 
		if(updateServiceConnection != null) { 
			unbindService(updateServiceConnection);  
		} 
		if(toolbarIcon != null) { 
			AppUtils.recycleBackground(toolbarIcon); 
		}  
		if(books != null) { 
			books.clear(); 
		}
		if (resourceReleaser != null)
		{	
			resourceReleaser.release(); 
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) { 
		
		Logger.d(LOG_TAG, "headercount--->"+listView.getHeaderViewsCount());
		Logger.d(LOG_TAG, "position--->"+position);
		
		// In select mode taps select rows, so no book is opened.
		if (books == null || position < 0 || position > books.size()
				|| bookAdapter.isSelectMode()) {
			return;
		}
		if (books == null || books.size() <= 0) {
			return;
		}
		// Subtracts the header rows, so with one header, position 1 is book 0.
		int index = position - listView.getHeaderViewsCount(); 
		Logger.d(LOG_TAG, "index--->"+index);
		if(index <= books.size()) {
			Book book = (Book) books.get(index);
			int gid = book.gid;
			Book bookEntry = new Book();
			bookEntry.gid = gid;
			bookEntry.update_status = 0;
			// Marks the opened book as not updated in the adapter's map.
			updateStatusMap.put(book.gid,false);
			BookHelper.openBook(this, book);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// A long press enters edit mode only when it is not already active.
		if (!bookListController.isSelectMode()) {
			bookListController.toggleMenu((View) findViewById(R.id.main_edit)); 
		}
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press counts; repeats from a held key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {  
			// An open edit menu takes the back press and is closed first.
			if (this.bookListController.dismissMenu()) { 
				return true;
			}
			backPressCount++;
			if (backPressCount == 1) {
				showToast(getResources().getString(R.string.exit_app)); 
			} else if (backPressCount > 1) { 
				if(!exiting) { 
					exiting = true;
					restoreBrightness(); 
					finish();    
				}
			}
			// After each press, MSG_RESET_BACK_PRESS is posted to arrive 2000 ms later.
			Message msg = mainHandler.obtainMessage(0); 
			msg.what = MSG_RESET_BACK_PRESS; 
			mainHandler.sendMessageDelayed(msg, 2000);  
		}
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu key toggles the edit menu; returning false keeps the options menu from opening.
		bookListController.toggleMenu((View) findViewById(R.id.main_edit));
		return false;
	}

	@Override
	protected void onPause() { 
		super.onPause(); 
		// Closes the edit menu when the screen is left.
		bookListController.dismissMenu(); 
	}

	@Override
	public void onResume() { 
		super.onResume();
		// Set before refreshBookList so returning to the screen does not restart the spinner.
		resumed = true;
		refreshBookList(); 
		// 根据下载任务判断下载指示被是否显示 
		if(downloadService != null) { 
			Logger.d(LOG_TAG,"downloadService.isDowning()="+downloadService.hasActiveTask());  
		} 
		// Until the download connection delivers the service, the field is null and the icon stays
		// hidden.
		if(downloadService != null && downloadService.hasActiveTask()) {
			setDownloadIndicator(true); 
		} else {
			setDownloadIndicator(false); 
		} 
	}  

	@Override
	protected void onStart() {
		super.onStart(); 
	}

	@Override
	protected void onStop() {
		super.onStop(); 
	}


	/** 下拉刷新 */
	public final void onPullRefresh() {
		// Counts every pull, including ones stopped for lack of network.
		pullCount++;   
		long start_pull_time = System.currentTimeMillis();
		// Time since the list's last refresh; a pull 12000 ms after it gives 12000, which takes
		// the throttled branch.
		long pullDelay = start_pull_time - pullRefreshList.getLastRefreshTime(); 
		Logger.d(LOG_TAG, "start_pull_time====" + start_pull_time); 
		Logger.d(LOG_TAG, "pullCount====" + pullCount); 
		if(NetworkState.networkType == -1) {
			pullRefreshList.stopRefreshing(); 
			return;
		} 
		pullRefreshList.startRefreshing(); 
		if(pullDelay <= PULL_INTERVAL_MS) {// 时间间隔小于30秒
			Logger.d(LOG_TAG, "pullDelay====" + 
					(start_pull_time-pullRefreshList.getLastRefreshTime()));
			// Inside the 30 s window, only the first pull since creation queries the service; a
			// later pull, such as pullCount 2 at 12 s, just shows no_update.
			if(pullCount != 1) {
				pullRefreshList.stopRefreshing();
				showToast(getResources().getString(R.string.no_update));
				Logger.d(LOG_TAG, "手动下拉 间隔小于30秒"); 
			} else {// 第一次在30秒内手动下拉
				// A check is started only when the update service is bound and the shelf is not
				// empty; otherwise the refresh ends here.
				if(updateService != null && bookRack.getBookCount() > 0) {   
					Logger.d(LOG_TAG, "pullFromTop -updateService====" + updateService); 
					Logger.d(LOG_TAG, "手动下拉 更新服务");
					// Builds a task from the books due for checking and passes this activity,
					// which implements UpdateListener.
					ArrayList bookList = bookRack.getBooksToCheck();
					updateService.startCheck(BookHelper.createUpdateTask(bookList, this)); 
				} else {
					pullRefreshList.stopRefreshing();
				}
			}
		} else {// 间隔时间超过30秒手动下拉
			// Outside the window every pull checks, if the service is bound and the shelf has
			// books; otherwise the spinner stops.
			if(updateService != null && bookRack.getBookCount() > 0) {  
				Logger.d(LOG_TAG, "pullFromTop -updateService====" + updateService); 
				Logger.d(LOG_TAG, "手动下拉 更新服务");
				ArrayList bookList = bookRack.getBooksToCheck();
				updateService.startCheck(BookHelper.createUpdateTask(bookList, this)); 
			} else {
				pullRefreshList.stopRefreshing();
			}
		}
	} 

}
