/*
 * Shows one ranking's book list page by page and overlays a search panel with keyword suggestions.
 * onCreate reads the group type and ranking from the intent, then starts FindBookDetailLoader
 * through a LoadingPage. Results come back to handleLoadResult, which appends them to items and
 * drops the load-more footer at the last page. Scrolling to the end raises pageIndex and loads
 * again. Tapping the list area enters search mode, where the search button opens ActSearchResult;
 * back leaves search mode before it finishes the activity.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.FindBookDetailAdapter;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.FindBookDetailGroupItem;
import com.ixtetia.novel.bean.FindBookDetailItem;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.view.LoadingPage;
import com.ixtetia.novel.view.SearchSuggestHelper;

import java.util.ArrayList;

public class ActFindBookDetail extends ActivityFrame implements
		View.OnClickListener, View.OnFocusChangeListener,
		ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	private Button backButton;

	private Button searchButton;

	private TextView titleText;

	private TextView countText;

	private RelativeLayout mainLayout;

	ListView listView;

	LinearLayout footerView;

	private TextView footerText;

	private ProgressBar footerProgress;

	/**
	 * Books from every loaded page collect here. The adapter is given this same list, and
	 * onDestroy clears it.
	 */
	ArrayList items;

	private LoadingPage loadingPage;

	private BookStore bookStore;

	FindBookDetailAdapter adapter;
	FindBookRank rankItem;
	/**
	 * onScrollStateChanged stops paging once items holds groupItem.total books; while this is
	 * null, that limit does not apply.
	 */
	FindBookDetailGroupItem groupItem;
	String logTag = "ActFindBookDetail";

	private SearchSuggestHelper suggestHelper;

	/**
	 * Stays -1 until onCreate reads book_group_type. Only type 1 has a load branch.
	 */
	private int bookGroupType = -1;

	protected final int typeFirst = 10;

	protected final int typeSecond = 11;

	String groupName = null;

	/**
	 * The Handler is created while the activity is constructed, so it runs posted work on the
	 * thread that built it, the main thread.
	 */
	Handler detailHandler = new Handler(new FindBookDetailHandler(this));

	private RelativeLayout searchResultLayout;

	Button clearButton;

	EditText searchEdit;

	private ListView suggestListView;

	/**
	 * 1-based index of the last page requested; onCreate sets it to 1 and each scroll to the end
	 * adds one.
	 */
	int pageIndex;

	int pageSize;

	/**
	 * Set while a page request is running, so further scrolls to the end do not start a second
	 * one.
	 */
	boolean loadingMore;

	private RelativeLayout searchPanel;

	/**
	 * Set by tapping the main layout and cleared by handleBack. It decides whether the search
	 * button runs a search or goes to ActMain.
	 */
	boolean searchMode = false;

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backButton:
			handleBack();

			break;
		case R.id.searchButton:
			if (searchMode) {
				searchEdit.requestFocus();
				if (mainLayout.getVisibility() != View.GONE) {
					mainLayout.setVisibility(View.GONE);
				}
				if (searchPanel.getVisibility() != View.VISIBLE) {
					searchPanel.setVisibility(View.VISIBLE);
				}
				// An empty or blank box only brings up suggestions. Otherwise the untrimmed text
				// is saved and passed as the "word" extra, so "  abc " is stored with its spaces.
				if (searchEdit.getText().toString().trim().equals("")) {
					suggestHelper.showSuggestions();
					searchResultLayout.setVisibility(View.GONE);
					return;
				} else {
					String s = searchEdit.getText().toString();
					if (s != null && !s.equals("")) {
						suggestHelper.saveKeyword(s);
						Intent intent = new Intent(this,
								ActSearchResult.class);
						intent.putExtra("word", s);
						startActivity(intent);
					}
				}
			} else {
				// Outside search mode the search button goes to ActMain and closes this screen.
				Intent intent = new Intent();
				intent.setClass(ActFindBookDetail.this, ActMain.class);

				startActivity(intent);
				finish();
			}
			break;
		case R.id.mainlayout:
			// Tapping the list area switches to search mode: the list is hidden, the panel and
			// suggestions are shown, and the button takes its pressed look.
			searchMode = true;
			if (mainLayout.getVisibility() != View.GONE) {
				mainLayout.setVisibility(View.GONE);
			}

			if (searchPanel.getVisibility() != View.VISIBLE) {
				searchPanel.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
			}

			searchButton
					.setBackgroundResource(R.drawable.titlebar_search_button_pressed);
			showSuggestList();
			break;

		case R.id.clearButton:
			searchEdit.setText("");
			// Clearing the text also hides the clear button.
			clearButton.setVisibility(View.GONE);
			break;

		case R.id.searchEditPanel:
		case R.id.searchEdit:
			searchEdit.requestFocus();
			showSuggestList();
			break;
		}
	}

	private Book convertToBook(FindBookDetailItem item) {
		Book book = new Book();
		book.gid = item.book_gid;
		book.nid = item.book_nid;
		book.name = item.book_name;
		book.category = item.book_category;

		// A status equal to the serial-status string resource becomes 2; any other text becomes 1.
		if(item.book_status.equals(getResources().getString(R.string.book_status_serial))){
			book.status = 2;
		}else{
			book.status = 1;
		}
		
		book.author = item.book_author;
		book.last_chapter_name = item.book_last_chapter_name;
		book.img_url = item.book_cover_url;
		book.chapter_count = item.book_last_count;
		book.last_updatetime_native = item.last_updatetime;
		return book;
	}

	private void loadBooks(int groupType) {
		// The retry task is reset on each load so LoadingPage can run the request again after a
		// failure.
		loadingPage.setRetryTask(new FindBookDetailRunnable(this));

		// Only group type 1 starts a loader; for any other type, nothing is loaded.
		switch (groupType) {
		case 1:
			loadingPage.runCallable(new FindBookDetailLoader(this));
			break;

		}
	}

	// Appends a loaded page of results and drops the footer once the last page is reached.
	static void handleLoadResult(ActFindBookDetail detail,
			FindBookDetailGroupItem item) {
		detail.loadingMore = false;
		// A failed next page puts pageIndex back, so the next scroll asks for that page again.
		if ((item == null || !item.isSuccess) && detail.pageIndex > 1) {
			detail.pageIndex = detail.pageIndex - 1;
		}
		if (item != null && item.isSuccess) {
			detail.hideLoading();
			// pageCount is total divided by pageSize, rounded up. With total 45 and pageSize 20,
			// 45 % 20 is 5, so pageCount is 2 + 1 = 3, and the footer comes off when pageIndex
			// reaches 3. With total 40 it is exactly 2.
			int total = item.total;
			int pageCount = total % detail.pageSize == 0 ? total
					/ detail.pageSize : total / detail.pageSize + 1;
			if (detail.pageIndex == pageCount && detail.footerView != null) {
				detail.listView.removeFooterView(detail.footerView);
			}
			for (FindBookDetailItem detailItem : (ArrayList<FindBookDetailItem>) item.detailList) {
				detail.items.add(detailItem);
			}
			detail.adapter.setItems(detail.items);
			detail.adapter.notifyDataSetChanged();
		} else if (item != null && !item.isSuccess) {
			// After a failed load the footer is hidden and detached from the list.
			detail.hideLoading();
			if (detail.footerView != null) {
				detail.listView.removeFooterView(detail.footerView);
			}
		}
	}

	private void showSuggestList() {
		if (searchResultLayout.getVisibility() != View.GONE) {
			searchResultLayout.setVisibility(View.GONE);
		}
		if (suggestListView.getVisibility() != View.VISIBLE) {
			suggestHelper.showSuggestions();
		}
	}

	private void handleBack() {
		// With both the result layout and the main layout hidden, the search panel is in front.
		// Back then restores the list and leaves search mode; in any other state it finishes the
		// activity.
		if (searchResultLayout.getVisibility() != View.VISIBLE
				&& mainLayout.getVisibility() != View.VISIBLE) {
			searchMode = false;
			searchEdit.clearFocus();
			suggestListView.setVisibility(View.GONE);
			searchPanel.setVisibility(View.GONE);
			searchButton.setBackgroundResource(R.drawable.titlebar_search_button_small);
			searchResultLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}

	public final void updateBookshelf(int gid, FindBookDetailItem item,
			boolean addFlag) {
		// addFlag false adds a converted copy and toasts only if the add succeeds. True removes
		// using gid and always toasts.
		if (!addFlag) {
			Book book = convertToBook(item);

			if (bookStore.addBook(book)) {
				showToast(this.getResources().getString(
						R.string.action_bookshelf_add_success));
				adapter.notifyDataSetChanged();
			}

		} else {
			// deleteBooks takes an array of gids; here it holds just the one book.
			bookStore.deleteBooks(new Integer[] { Integer.valueOf(gid) });
			adapter.notifyDataSetChanged();
			showToast(this.getResources().getString(
					R.string.action_bookshelf_remove_success));
		}

	}

	/**
	 * Hides every part of the footer. onScrollStateChanged needs the footer not to be visible
	 * before it will ask for another page.
	 */
	final void hideLoading() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.INVISIBLE);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Keyboard changes are posted to detailHandler rather than run during the current event.
	 */
	public void toggleKeyboard(View view) {
		detailHandler.post(new FindBookDetailToggleKeyboard(this, view));
	}

	public void hideInputMethod(View view) {
		detailHandler.post(new FindBookDetailHideKeyboard(this, view));
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.page_find_book_detail);
		backButton = (Button) findViewById(R.id.backButton);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setBackgroundResource(R.drawable.titlebar_search_button_small);
		mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		titleText = (TextView) findViewById(R.id.midTextView);
		countText = (TextView) findViewById(R.id.rightTextView);
		listView = (ListView) findViewById(R.id.listRoot);
		searchResultLayout = (RelativeLayout) findViewById(R.id.searchResultLayout);
		mainLayout.setVisibility(View.VISIBLE);
		footerView = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.listitem_load_more, null);
		footerText = (TextView) footerView.findViewById(R.id.load_more_text);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.load_more_progress);

		// Removing the footer before adding it keeps it from being attached twice.
		if (footerView != null) {
			listView.removeFooterView(footerView);
		}
		// The footer is added before setAdapter further down, which older Android versions require
		// for list footers.
		listView.addFooterView(footerView);

		loadingPage = new LoadingPage(this, searchResultLayout);

		searchPanel = (RelativeLayout) findViewById(R.id.searchEditPanel);
		searchPanel.setVisibility(View.GONE);
		clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.clearFocus();
		suggestListView = (ListView) findViewById(R.id.suggestListView);
		suggestHelper = new SearchSuggestHelper();
		suggestHelper.bind(suggestListView, searchEdit);
		// The hide is posted, so the keyboard is closed after setup ends rather than during it.
		hideInputMethod(searchEdit);
		bookStore = BookStore.getInstance(this);
		// Paging starts at page 1 with 20 books a page, and with no request running.
		pageIndex = 1;
		pageSize = 20;
		loadingMore = false;

		Bundle extras = getIntent().getExtras();

		// Group type 1 also expects a FindBookRank under "rank_item".
		groupName = extras.getString("group_name");
		bookGroupType = extras.getInt("book_group_type");

		switch (bookGroupType) {
		case 1:
			rankItem = (FindBookRank) extras.getSerializable("rank_item");
			// The title and count keep their layout text unless the ranking supplies a non-empty
			// value; the count gets the unit string appended.
			if (rankItem.rank_name != null
					&& !TextUtils.isEmpty(rankItem.rank_name)) {
				titleText.setText(rankItem.rank_name);
			}

			if (rankItem.rank_count != null
					&& !TextUtils.isEmpty(rankItem.rank_count)) {
				countText.setText(rankItem.rank_count
						+ getResources().getString(R.string.book_count_unit));
			}
			this.loadBooks(1);
			break;
			
		}

		items = new ArrayList();
		adapter = new FindBookDetailAdapter(this, items);
		adapter.setClickMode(bookGroupType);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		mainLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		clearButton.setOnClickListener(this);
		searchEdit.setOnFocusChangeListener(this);
		searchPanel.setOnClickListener(this);
		searchEdit.setOnClickListener(this);
		searchEdit.addTextChangedListener(new FindBookDetailTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus hides the results, shows the suggestions and raises the keyboard; losing
		// focus hides the keyboard.
		if (hasFocus) {
			searchResultLayout.setVisibility(View.GONE);
			suggestHelper.showSuggestions();
			toggleKeyboard(searchEdit);
		} else {
			hideInputMethod(searchEdit);
		}

	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id) {
		// The bounds check passes only real rows, so a tap on the footer, whose position equals
		// items.size(), does nothing.
		if (items != null && position >= 0 && position <= items.size() - 1) {
			if (items != null && items.size() > 0) {
				FindBookDetailItem item = (FindBookDetailItem) items.get(position);
				Book shelfBook = bookStore.getBook(item.book_gid);

				// A book already on the shelf with a sequence other than -1 opens from its shelf
				// record. Any other book opens as a new Book converted from the list item, which
				// is not added to the shelf.
				if (shelfBook != null && shelfBook.sequence != -1) {
					BookHelper.openBook(this, shelfBook);
				} else {
					BookHelper.openBook(this, convertToBook(item));
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		hideInputMethod(searchEdit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rows are redrawn on each resume, so shelf changes made elsewhere show up here.
		adapter.notifyDataSetChanged();
		if (suggestListView.getVisibility() == View.VISIBLE) {
			suggestHelper.refreshSuggestions();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollChanged() {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// getCount includes the footer, so this fires when the user scrolls to the very end.
		// pageIndex is raised before the request so the loader asks for the next page. Once the
		// list holds as many books as the server counts, nothing more is asked for.
		if (absListView.getLastVisiblePosition() == absListView.getCount() - 1
				&& footerView.getVisibility() != View.VISIBLE && !loadingMore && (groupItem == null || items.size() < groupItem.total)) {
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			loadingMore = true;
			pageIndex = pageIndex + 1;

			loadBooks(bookGroupType);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// When the window regains focus while suggestions are showing, the keyboard is raised
			// again.
			if (suggestListView.getVisibility() == View.VISIBLE) {
				toggleKeyboard(searchEdit);
			}
		}
	}

}
