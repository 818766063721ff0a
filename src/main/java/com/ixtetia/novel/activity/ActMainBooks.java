/*
 * Shows the bookshelf page: shelf books from BookStore fill a pull-to-refresh list, and
 * DownloadService and CheckNovelUpdateService are bound in onCreate and unbound in onDestroy. A
 * pull runs onPullRefresh, which hands shelf books to the update service with this activity as
 * UpdateListener; onUpdated then records per-book results, shows a toast, stores the check time
 * and calls refreshBooks. refreshBooks rewrites the shared books list and the gid-keyed
 * updateStatusMap and finishedMap that the adapter reads. Long-press or the options key toggles an
 * edit menu whose selection reaches onResult and a delete dialog; BooksDownloadFinishReceiver
 * calls refreshBooks or hides the download icon.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import com.ixtetia.novel.adapter.AdpDownloadManager.DownloadState;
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
import com.ixtetia.novel.view.TabPageIndicator;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

public class ActMainBooks extends ActivityFrame implements
		OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ListCallback, UpdateListener {

	/**
	 * Log tag, also used by BooksDownloadFinishReceiver.
	 */
	static String TAG = "ActMain";

	private TextView settingView;

	private TextView findBooksView;

	private Button downloadManagerButton;

	private ImageView  downloadIcon;

	private ListView listView;

	private ImageView toolbarIcon;

	/**
	 * Set once a back press calls finish, so later presses in the same burst do not call finish
	 * again.
	 */
	private boolean exitPending = false;

	/**
	 * Shelf store from BookStore.getInstance; refreshBooks, onPullRefresh and showUpdateResult
	 * read books, counts and the check list from it.
	 */
	BookStore bookRackManager;

	/**
	 * May be null; onCreate binds only when it is null, and onResume treats null as no active
	 * download.
	 */
	DownloadService downloadService;

	/**
	 * Maps gid to the BookUpdateInfo of each book reported with a positive updateCount; onUpdated
	 * adds entries and nothing here removes them.
	 */
	private HashMap bookInfos;

	private View headerView;

	private TextView headerCountText;

	private TextView headerTimeText;

	private RelativeLayout headerLayout;

	private String headerCountValue = "";

	private String headerTimeValue = "";
	
	CheckNovelUpdateService updateService;
	/**
	 * Maps gid to true when the book's update_status is 1, else false; rebuilt by refreshBooks and
	 * handed to the adapter, and onItemClick sets an entry to false when that book is opened.
	 */
	private HashMap updateStatusMap;
	/**
	 * Maps gid to true when BookHelper reports DownloadState.FINISH for the book and its
	 * downloaded count.
	 */
	private HashMap finishedMap;

	private ResourceReleaser releasable;

	private BookShelfAdapter bookAdapter;

	/**
	 * The list the adapter was built on; refreshBooks clears and refills it in place so the
	 * adapter keeps reading the same object.
	 */
	ArrayList<Book> books;

	private BooksDownloadFinishReceiver downloadFinishReceiver;

	boolean firstShow = true;

	/**
	 * False until the first onResume, so only refreshBooks calls made before it, such as the one
	 * in onCreate, can start an automatic refresh.
	 */
	boolean isResumed = false;

	/**
	 * Cleared each time onResult opens the delete dialog.
	 */
	boolean selectionChecked = false;

	int backPressCount;

	/**
	 * Epoch milliseconds of the last finished update check, persisted under
	 * "bookrack_update_time"; with nothing stored, onCreate uses the current time.
	 */
	private long lastUpdateTime;

	/**
	 * Manual pulls since onCreate; only onDestroy resets it.
	 */
	private int pullCount = 0;
	
	private final int pullIntervalMs = 30000;

	/**
	 * What codes for handler: updateRefreshHeader posts msgShowHeader or msgEmptyHeader, and
	 * onKeyDown posts msgBackTimeout 2000 ms after each back press.
	 */
	final int msgShowHeader = 22;
	
	private final int msgEmptyHeader = 20;

	private final int msgReserved21 = 21;

	final int msgRefreshDone = 23;
	
	final int msgBackTimeout = 12;
	
	final int msgReserved13 = 13;
	
	final int msgHideLoading = 10;
	
	PullToRefreshListView pullToRefreshList;	

	/**
	 * The same connection objects go to bindService in onCreate and to unbindService in onDestroy;
	 * unbinding needs the instance that was bound.
	 */
	private ServiceConnection updateServiceConnection = new BooksUpdateServiceConnection(this);
	
	private ServiceConnection downloadServiceConnection = new BooksDownloadServiceConnection(this);
	
	static final String[] TAB_TITLES = { "我的书架", "应用推荐"};

	RelativeLayout toolbarLayout;

	/**
	 * Inflated from act_main without being attached in onCreate; the list, bottom bar, toolbar and
	 * download views are looked up through it rather than through the activity content.
	 */
	RelativeLayout pageView;

	RelativeLayout bottomLayout;

	TabPageIndicator tabIndicator;

	ViewPager viewPager;

	/**
	 * BooksMessageHandler serves as the Handler.Callback; the Handler uses the looper of the
	 * thread that constructs the activity.
	 */
	Handler handler = new Handler(new BooksMessageHandler(this));

	/**
	 * Built in onCreate around bookAdapter; onKeyDown treats true from dismissMenu as the back
	 * press being consumed.
	 */
	public EditMenuController menuHelper;
	
	// Hides the header when the shelf is empty, otherwise shows the book count and last update time.
	private void updateRefreshHeader(int count) {
		if (count == 0) {
			// An empty shelf also disables pulling, so no update check can start from the list.
			pullToRefreshList.setRefreshDisabled(true);
			// Negative top padding equal to the header's measured height pushes it above the list;
			// before the first layout that height is 0, so the GONE visibility does the hiding.
			headerView.setPadding(0, -1 * headerView.getMeasuredHeight(), 0, 0);
			headerLayout.setVisibility(View.GONE);
			handler.obtainMessage(msgEmptyHeader).sendToTarget();
		} else {
			pullToRefreshList.setRefreshDisabled(false);

			handler.obtainMessage(msgShowHeader).sendToTarget();
			// For 3 books the count line is top_book_count, then "3", then mbjs.
			headerCountValue = this.getResources().getString(R.string.top_book_count) + count
					+ this.getResources().getString(R.string.mbjs);
			// Relative text for lastUpdateTime from MiscUtils.formatRelativeTime with
			// AppUtils.dateFormat, followed by the updated string.
			headerTimeValue = MiscUtils.formatRelativeTime(
					AppUtils.dateFormat, lastUpdateTime)
					+ this.getResources().getString(R.string.updated);
			headerView.setPadding(0, 0, 0, 0);
			headerLayout.setVisibility(View.VISIBLE);
			headerCountText.setText(headerCountValue);
			headerTimeText.setText(headerTimeValue);
		}
	}

	
	/**
	 * Builds one long toast for books found with new chapters; arrayList must be non-empty because
	 * entry 0 supplies the book name, which onUpdated ensures by calling only when updateNoveNum
	 * is not 0.
	 */
	private void showUpdateResult(int updateNoveNum, ArrayList arrayList) {
		String toastStr = "";
		int updateSum = 0;
		BookUpdateInfo serviceResultBean = (BookUpdateInfo) arrayList.get(0);
		String bookName = "";
		Book shelfBook = bookRackManager.getBook(serviceResultBean.gid);
		// A gid not on the shelf falls back to the generic book string.
		if (shelfBook == null) {
			bookName = this.getResources().getString(R.string.book);
		} else {
			bookName = shelfBook.name;
		}

		// With one book the toast names it and gives its own updateCount.
		if (updateNoveNum == 1) {
			toastStr = "\u300a"
					+ bookName
					+ this.getResources().getString(R.string.updated_notice1)
					+ serviceResultBean.updateCount
					+ this.getResources().getString(R.string.update_notice2);
		} else {
			// Otherwise it names the first book, the number of books and the summed counts; e.g.
			// counts 2, 5 and 1 give size 3 and updateSum 8.
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				BookUpdateInfo serviceResultBeanChild = (BookUpdateInfo) arrayList
						.get(i);
				updateSum += serviceResultBeanChild.updateCount;
			}
			toastStr = "\u300a"
					+ bookName
					+ this.getResources().getString(R.string.updated_notice2)
					+ size
					+ this.getResources().getString(R.string.update_notice3)
					+ updateSum
					+ this.getResources().getString(R.string.update_notice2);
		}
		showLongToast(toastStr);
	}

	// Stops the download indicator when every book is removed, then deletes in the background.
	static void deleteBooks(ActMainBooks activity, ArrayList list) {
		int size = list.size();
		// Equal sizes mean the selection covers the whole shelf, so the download icon is hidden.
		if (size == activity.books.size()) {
			activity.setDownloadAnimating(false);
		}
		// Removal runs on a new thread; BooksRemoveTask receives the activity, the count and the
		// selected books.
		new Thread(new BooksRemoveTask(activity, size, list)).start();
	}

	/**
	 * Static so helper classes can clear the counter; returns the new value, 0.
	 */
	static int resetBackPressCount(ActMainBooks activity) {
		activity.backPressCount = 0;
		return 0;
	}


	/**
	 * Reloads the shelf and rebuilds both status maps; needs bookAdapter, the header views and the
	 * maps, which onCreate creates before its first call.
	 */
	final void refreshBooks() {
		ArrayList bookList = bookRackManager.getBooks();

		if (bookAdapter != null) {
			books.clear();
			books.addAll(bookList);
		}
		
		// The download manager button is hidden while the shelf is empty.
		if(downloadManagerButton != null){
			if(books.size() == 0){
				downloadManagerButton.setVisibility(View.GONE);
			}else{
				downloadManagerButton.setVisibility(View.VISIBLE);
			}
		}
		
		// From here bookList is the refreshed books list, so the header count matches what the
		// adapter shows.
		bookList = books;
		
		if (books.size() != 0) {

			for (int i = 0; i < books.size(); i++) {
				Book newBook = books.get(i);
				if (newBook != null) {
					if (newBook.update_status == 1) {
						updateStatusMap.put(newBook.gid, true);
					} else {
						updateStatusMap.put(newBook.gid, false);
					}
				}
				DownloadState downloadState = BookHelper.getDownloadState(
						newBook, BookHelper.getDownloadedCount(this, newBook));
				if (downloadState == DownloadState.FINISH) {
					finishedMap.put(newBook.gid, true);
				} else {
					finishedMap.put(newBook.gid, false);
				}
			}
			
			// Before the first onResume a non-empty shelf starts an automatic refresh; networkType
			// -1 is taken as no connection, which stops it and shows the no_connection toast
			// instead.
			if (!isResumed) {
				if (NetworkState.networkType == -1) {
					pullToRefreshList.stopRefreshing();
					showToast(this.getResources().getString(R.string.no_connection));
				} else {
					pullToRefreshList.startRefreshing();
				}
			}
			
		}
		
		updateRefreshHeader(bookList.size());
		// Both maps are handed to the adapter on every call, then the list redraws.
		bookAdapter.setUpdatingMap(updateStatusMap);
		bookAdapter.setDownloadedMap(finishedMap);
		bookAdapter.notifyDataSetChanged();
	}



	/**
	 * Stops the spinner, collects books with new chapters, reports them and reloads the shelf.
	 */
	@Override
	public final void onUpdated(BookList bookList) {

		int updateNoveNum = 0;

		if (pullToRefreshList != null) {
			pullToRefreshList.stopRefreshing();
		}

		ArrayList arrayList = new ArrayList();
		if (bookList != null && bookList.books != null) {
			ArrayList resultList = bookList.books;
			int size = resultList.size();
			if (bookList != null && size > 0) {
				for (int i = 0; i < size; i++) {
					BookUpdateInfo serviceResultBean = (BookUpdateInfo) resultList
							.get(i);
					// Entries with gid 0 or updateCount of 0 or below are skipped; e.g. results
					// (gid 5, 2), (gid 0, 3) and (gid 7, 0) keep only gid 5, so updateNoveNum is
					// 1.
					if (serviceResultBean.gid != 0) {
						if (serviceResultBean.updateCount > 0) {
							bookInfos.put(serviceResultBean.gid,
									serviceResultBean);
							updateNoveNum++;
							arrayList.add(serviceResultBean);
						}
					}

				}
			}

			// A null result, a null books list or no qualifying entry all end in the no_update
			// toast.
			if (updateNoveNum != 0) {
				showUpdateResult(updateNoveNum, arrayList);
			} else {
				showToast(this.getResources().getString(R.string.no_update));
			}
		} else {
			showToast(this.getResources().getString(R.string.no_update));
		}

		// The time is stored even when nothing changed, so the header shows when this check ran.
		lastUpdateTime = System.currentTimeMillis();
		AppUtils.putPrefLong(this, "bookrack_update_time",
				Long.valueOf(lastUpdateTime));

		this.refreshBooks();

	}

	/**
	 * checkedStates maps a list position to a Boolean; missing or false means the book at that
	 * position is not selected.
	 */
	@Override
	public final void onResult(HashMap checkedStates) {
		ArrayList arrayBook = new ArrayList();
		int size = books.size();

		// Only positions 0 to books.size()-1 are read, with int keys boxed to Integer; keys
		// outside that range are ignored.
		for (int i = 0; i < size; i++) {
			if (null != checkedStates.get(i)) {
				if ((Boolean) checkedStates.get(i)) {
					arrayBook.add(books.get(i));
				}
			}
		}

		// A non-empty selection opens a confirmation dialog whose clear-cache checkbox reports to
		// BooksCheckChangeListener and whose confirm button hands the selected books to
		// BooksDeleteConfirmListener.
		if (arrayBook.size() > 0) {
			selectionChecked = false;

			LayoutInflater inflater = LayoutInflater.from(this);

			View layout = inflater.inflate(R.layout.dialog_delete_book, null);

			CheckBox toggleButton = (CheckBox) layout
					.findViewById(R.id.CB_delete_cache);
			toggleButton.setText(this.getResources().getString(R.string.clear_cache));
			toggleButton
					.setOnCheckedChangeListener(new BooksCheckChangeListener(this));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.delete_book1));
			builder.setMessage(this.getResources().getString(R.string.delete_book_notice));
			builder.setView(layout);
			builder.setPositiveButton(this.getResources().getString(R.string.sure),
					new BooksDeleteConfirmListener(this, arrayBook));

			// A null listener makes cancel just close the dialog.
			builder.setNegativeButton(this.getResources().getString(R.string.cancel), null);
			builder.show();

		} else {
			Toast.makeText(this, this.getResources().getString(R.string.select_nothing),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Called through ListCallback; redraws the list.
	 */
	@Override
	public final void onFinish() {
		bookAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * True fades the download icon in, false hides it; called from onResume, deleteBooks and the
	 * broadcast receiver.
	 */
	public final void setDownloadAnimating(boolean animating) {
		
		if (animating) {
			
			AppUtils.showWithFade(this, downloadIcon);
		} else {
			
			AppUtils.hideView(downloadIcon);
		}
	}

	@Override
	public final void onCancelEdit() {
		bookAdapter.notifyDataSetChanged();
	}
	
	/**
	 * pullDelay is the time since the list last refreshed, and pullCount rises before any check,
	 * so even a pull without network counts.
	 */
	public final void onPullRefresh() {
		pullCount++;

		long startPullTime = System.currentTimeMillis();

		long pullDelay = startPullTime - pullToRefreshList.getLastRefreshTime();
		
		Logger.d(TAG, "start_pull_time====" + startPullTime );
		Logger.d(TAG, "pullCount====" + pullCount );
		
		// With no connection the spinner stops with no toast.
		if (NetworkState.networkType == -1) {
			pullToRefreshList.stopRefreshing();
			return;
		}
		
		pullToRefreshList.startRefreshing();
		
		// Only the first manual pull within 30 seconds triggers an update check.
		if (pullDelay <= pullIntervalMs) {
			Logger.d(TAG, "pullDelay====" + (startPullTime - pullToRefreshList.getLastRefreshTime()) );
			// pullCount is reset only in onDestroy, so inside the window only pull number 1 of
			// this activity starts a check; e.g. a second pull 10 s after a refresh stops at once
			// with the no_update toast.
			if (pullCount != 1) {
				pullToRefreshList.stopRefreshing();
				showToast(this.getResources().getString(R.string.no_update));
				Logger.d(TAG, "手动下拉 间隔小于30秒");
			} else {
				// A check runs only once the update service is bound and the shelf holds at least
				// one book; otherwise the refresh ends here.
				if (updateService != null && bookRackManager.getBookCount() > 0) {
					Logger.d(TAG,"pullFromTop -updateService====" + updateService );
					Logger.d(TAG,"手动下拉 更新服务" );
					// createUpdateTask pairs the books to check with this activity as
					// UpdateListener, so results come back to onUpdated.
					ArrayList books = bookRackManager.getBooksToCheck();
					updateService.startCheck(BookHelper.createUpdateTask(
							books, this));
				} else {
					pullToRefreshList.stopRefreshing();
				}
			}
		} else {
			// Outside the window every pull starts a check under the same bound-service and
			// non-empty-shelf conditions.
			if (updateService != null && bookRackManager.getBookCount() > 0) {
				Logger.d(TAG,"pullFromTop -updateService====" + updateService );
				Logger.d(TAG,"手动下拉 更新服务" );
				ArrayList books = bookRackManager.getBooksToCheck();				
				updateService.startCheck(BookHelper.createUpdateTask(
						books, this));
			} else {
				pullToRefreshList.stopRefreshing();
			}
		}
	}

	/**
	 * Stops the spinner and shows the no_connection toast.
	 */
	@Override
	public final void onUpdateFinished() {
		if (pullToRefreshList != null) {
			pullToRefreshList.stopRefreshing();
		}
		showToast(this.getResources().getString(R.string.no_connection));
	}




	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		// act_toppage holds the tab indicator and pager; the shelf layout is inflated separately
		// into pageView.
		setContentView(R.layout.act_toppage);  

		pageView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.act_main, null);
		
		tabIndicator = (TabPageIndicator) this.findViewById(R.id.indicator);
		viewPager = (ViewPager) this.findViewById(R.id.pager);

		BooksPagerAdapter adapter = new BooksPagerAdapter(this);

		viewPager.setAdapter(adapter);
		tabIndicator.setViewPager(viewPager);

		refreshAds();
		
		bookRackManager = BookStore.getInstance(this);

		// The receiver listens for three actions and is unregistered in onDestroy.
		downloadFinishReceiver = new BooksDownloadFinishReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixtetia.novel.download_all_finish");
		filter.addAction("com.ixtetia.novel.update_notify");
		filter.addAction("com.ixtetia.novel.download_finish");
		registerReceiver(downloadFinishReceiver, filter);

		// The maps must exist before refreshBooks below writes into them.
		this.bookInfos = new HashMap();
		this.updateStatusMap = new HashMap();
		this.finishedMap = new HashMap();

		lastUpdateTime = AppUtils.getPrefLong(this,
				"bookrack_update_time",
				System.currentTimeMillis());

		pullToRefreshList = (PullToRefreshListView) pageView.findViewById(R.id.pull_refresh_list);
		pullToRefreshList.initialize();
		pullToRefreshList.setUpList();

		listView = (ListView) pullToRefreshList.getListView();		
		listView.setBackgroundColor(getResources().getColor(R.color.bg_color));

		listView.setPadding(0, 0, 0, 0);

		if (headerView != null) {
			listView.removeHeaderView(headerView);
			listView.setAdapter(null);
		}

		this.headerView = LayoutInflater.from(this).inflate(
				R.layout.pull_refresh_header, null);

		headerLayout = (RelativeLayout) headerView
				.findViewById(R.id.pull_refresh_container);
		headerCountText = (TextView) headerView
				.findViewById(R.id.header_title);
		headerTimeText = (TextView) headerView
				.findViewById(R.id.header_subtitle);

		// On older ListView versions, header views must be added before setAdapter, which comes at
		// the end of this block.
		listView.addHeaderView(headerView, null, false);

		// The header starts hidden until books are loaded.
		updateRefreshHeader(0);

		books = new ArrayList<Book>();
		bookAdapter = new BookShelfAdapter(this, books);
		// menuHelper gets this activity as ListCallback, so onResult, onCancelEdit and onFinish
		// are called from it.
		this.menuHelper = new EditMenuController(this, bookAdapter);
		this.menuHelper.setCallback(this);
		this.menuHelper.setListView(listView);
		listView.setAdapter(bookAdapter);
		this.menuHelper.setListener(new BooksEditModeListener(this));

		// These two views come from the activity's own content, not from pageView.
		settingView = (TextView) findViewById(R.id.main_setting);
		findBooksView = (TextView) findViewById(R.id.main_find_book);
		settingView.setOnClickListener(this);
		findBooksView.setOnClickListener(this);

		bottomLayout = (RelativeLayout) pageView
				.findViewById(R.id.main_bottombar);

		bottomLayout.setPadding(0, 0, 0, 0);

		downloadManagerButton = (Button) pageView
				.findViewById(R.id.main_download_manager);

		downloadIcon = (ImageView)pageView
				.findViewById(R.id.main_download_icon);	

		toolbarLayout = (RelativeLayout) pageView
				.findViewById(R.id.toolbar_edit_book);
		toolbarIcon = (ImageView) pageView
				.findViewById(R.id.toolbar_icon);

		toolbarLayout.setVisibility(View.GONE);

		toolbarIcon.setImageResource(R.drawable.ic_toolbar_closeedit);
		downloadManagerButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		pullToRefreshList.setOnRefreshListener(new BooksRefreshListener(this));

		// isResumed is still false here, so a non-empty shelf with a connection starts refreshing
		// on this first load.
		this.refreshBooks();

		// A service started with startService keeps running after the unbind in onDestroy until it
		// is stopped.
		if (downloadService == null) {
			Intent intent = new Intent();
			intent.setClass(this, DownloadService.class);
			startService(intent);
			bindService(intent, downloadServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		if (updateService == null) {
			Intent intent = new Intent();
			intent.setClass(this, CheckNovelUpdateService.class);
			startService(intent);
			bindService(intent, updateServiceConnection,
					Context.BIND_AUTO_CREATE);
		}

		DeleteTask deleteTask = new DeleteTask(this);
		deleteTask.clean();
		
		// The Umeng update check may use any network and delta updates, and is requested both
		// silently and normally.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(true);

		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.update(this);

	}

	@Override
	protected void onStart() {  
		super.onStart();
	}  

	@Override
	protected void onStop() {  
		super.onStop();  
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(timer!=null){
			timer.cancel();	
		}
		isResumed = false;
		pullCount = 0;

		if (downloadFinishReceiver != null) {
			unregisterReceiver(downloadFinishReceiver);
		}
		// onCreate bound both connections, so both are unbound, delivered or not.
		if (downloadServiceConnection != null) {
			unbindService(downloadServiceConnection);
		}

		if (updateServiceConnection != null) {
			unbindService(updateServiceConnection);
		}

		if (toolbarIcon != null) {
			AppUtils.recycleBackground(toolbarIcon);
		}

		// Clears the list shared with the adapter.
		if (books != null) {
			books.clear();
		}

		if (releasable != null) {
			releasable.release();
		}
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}


	@Override
	public void onPageSelected(int position) {

	}

	private Timer timer = null;
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item lets the options menu open, which reaches onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}


	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean ret = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)  
				&& (event.getRepeatCount() == 0)) {  
			// An open edit menu consumes the press without counting it.
			if (this.menuHelper.dismissMenu()) {
				return ret;
			}

			backPressCount++;
			// The first press shows the exit toast; a later press before the count is reset
			// restores brightness and finishes the activity once.
			if (backPressCount == 1) {
				showToast(this.getResources().getString(R.string.exit_app));
			}else if (backPressCount > 1 && !exitPending) {
				exitPending = true;
				restoreBrightness();
				finish();
			}			

			// Each press posts msgBackTimeout with a 2000 ms delay for BooksMessageHandler.
			Message msg = handler.obtainMessage(0);
			msg.what = msgBackTimeout;
			handler.sendMessageDelayed(msg, 2000);
		}  
		return false;  
	}  


	@Override
	public void onResume() {
		super.onResume();
		// Setting isResumed first means this refreshBooks call and later ones never start an
		// automatic refresh.
		isResumed = true;
		this.refreshBooks();

		if (downloadService != null) {
			Logger.d(TAG,
					"downloadService.isDowning()="
							+ downloadService.hasActiveTask());
		}

		// The icon animates only while a bound service reports an active task.
		if (downloadService != null
				&& (downloadService.hasActiveTask() == true)) {
			this.setDownloadAnimating(true);
		} else {
			this.setDownloadAnimating(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any open edit menu is closed when the page leaves the foreground.
		this.menuHelper.dismissMenu();
	}

	
	@Override
	public void onClick(View v) {

		Intent intent = null;

		switch (v.getId()) {
		case R.id.main_setting:
			intent = new Intent(this, ActSetting.class);
			startActivity(intent);
			break;
		case R.id.main_find_book:
			intent = new Intent(this, ActFindBooks.class);
			Bundle bundle = new Bundle();
			// ActFindBooks is told the launch did not come from the book rack.
			bundle.putBoolean("from_bookrack", false);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.main_download_manager:
			Intent dIntent = new Intent();
			dIntent.setClass(this, ActDownloadManager.class);
			startActivity(dIntent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Logger.d(TAG, "headercount--->" + listView.getHeaderViewsCount());
		Logger.d(TAG, "position--->" + position);
		if ((books == null) || (position < 0) || position > books.size()) {
			return;
		} else if (bookAdapter.isSelectMode()) {
			return;
		} else {
			if ((books == null) || (books.size() <= 0)) {
				return;
			}

			// Positions count the header rows; with one header, position 1 gives index 0, the
			// first book.
			int index = position - listView.getHeaderViewsCount();
			Logger.d(TAG, "index--->" + index);
			if (index > books.size()) {
				return;
			}

			Book book = (Book) books.get(index);
			Book newBook = new Book();
			newBook.gid = book.gid;
			newBook.update_status = 0;
			// The update flag for this gid is cleared before opening; the next refreshBooks
			// rebuilds it from update_status.
			updateStatusMap.put(book.gid, false);
			BookHelper.openBook(this, book);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The menu is shown only while menuHelper is not in select mode.
		if (!this.menuHelper.isSelectMode()) {
			this.menuHelper
					.toggleMenu((View) pageView.findViewById(R.id.main_edit));
		}
		return false;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Toggles the edit menu and returns false, so the system options menu itself never shows.
		this.menuHelper
				.toggleMenu((View) pageView.findViewById(R.id.main_edit));
		return false;
	}
	
}
