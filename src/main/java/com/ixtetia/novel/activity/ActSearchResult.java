/*
 * Shows a paged list of book search results for a keyword and lets the user edit the keyword,
 * choose a sort order and load further pages by scrolling to the end of the list. Every new
 * search, whether started by onCreate, the suggestion helper, the search button or a sort button,
 * goes through resetSearch, which empties the list, sets page to 1 and calls loadPage.
 * handleSearchResult applies each loaded page, appends its items and decides whether more pages
 * exist. The fields page, loading, reachedEnd and refreshing tie the scroll handler, resetSearch
 * and handleSearchResult together. The top area switches between a title bar with sort buttons
 * (showResults) and an edit bar with suggestions (showSearchInput).
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.SearchResult;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.view.LoadingPage;
import com.ixtetia.novel.view.SearchListener;
import com.ixtetia.novel.view.SearchSuggestHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ActSearchResult extends ActivityFrame implements View.OnClickListener,
		View.OnFocusChangeListener, AbsListView.OnScrollListener, SearchListener {

	protected final int codeFirstPage = 10;
	protected final int codeNextPage = 11;
	protected final int codeRefresh = 12;

	int sortType; // 0: by popularity, 1: by update, 5: finished only
	String keyword;
	/**
	 * True from resetSearch until the first page with results for the current sort arrives. That
	 * arrival sets the count text, switches to the results view and scrolls to the top.
	 */
	boolean refreshing;
	/**
	 * True while the edit bar is shown. The search button then submits the typed text instead of
	 * opening ActMain.
	 */
	boolean editing;
	private int offset;
	/**
	 * A 1-based number for the last page requested. It is raised before a next-page load and
	 * lowered again when that page comes back null or with a zero total.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Recomputed from page * pageSize against the reported total each time a page with results
	 * arrives for the current sort. While it is true, scrolling to the end requests nothing.
	 */
	boolean reachedEnd;
	/**
	 * Guards against overlapping page requests. Set true before a next-page load and false at the
	 * start of handleSearchResult or by a new search.
	 */
	boolean loading;
	/**
	 * Raised by every new search; a page loaded for an earlier search is dropped on arrival.
	 */
	int searchId;
	ListView resultList;
	TextView countText;
	RelativeLayout emptyView;
	SearchResultAdapter resultAdapter;
	/**
	 * Raw list shared with resultAdapter. handleSearchResult appends to it and resetSearch clears
	 * it, and each change is followed by notifyDataSetChanged.
	 */
	ArrayList resultItems;
	private RelativeLayout normalBar;
	private RelativeLayout editBar;
	Button clearButton;
	private Button backButton;
	private Button searchButton;
	private Button hotSortButton;
	private Button updateSortButton;
	private Button finishedSortButton;
	private LinearLayout sortBar;
	private ListView suggestList;
	EditText searchInput;
	private SearchSuggestHelper suggestHelper;
	private TextView titleText;
	/**
	 * Read from the intent extra "type", with a default of 1. Values 2 and 7 make the tracking
	 * methods record category fields instead of a search word.
	 */
	int searchType = 1;
	BookStore bookStore;
	LinearLayout footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * Intent extra "group", read only by trackItemClick for search types 2 and 7.
	 */
	String group;
	private FrameLayout loadingContainer;

	public ActSearchResult() {
		// Handler(Callback) binds to the looper of the thread that builds the activity. Messages
		// go to SearchResultHandlerCallback, and showResults also posts delayed work here.
		searchHandler = new Handler(new SearchResultHandlerCallback(this)); 
	}

	Handler searchHandler;

	private AdapterView.OnItemClickListener itemClickListener = new SearchResultItemClickListener(
			this);

	/**
	 * Status becomes 1 (finished) only for the exact marker string; any other status text maps to 2.
	 */
	static Book convertToBook(SearchResultItem item) {
		Book book = new Book();
		// item.status must be non-null, because equals is called on it.
		if (item.status.equals("完本")) {
			book.status = 1;
		} else {
			book.status = 2;
		}
		book.author = item.author;
		book.gid = item.gid;
		book.nid = item.nid;
		book.name = item.name;
		book.category = item.category;
		book.chapter_count = item.chapterCount;
		book.last_chapter_name = item.lastChapterName;
		book.last_updatetime_native = item.lastTime;
		book.img_url = item.imgUrl;
		return book;
	}

	private void loadPage(int page) {
		// The first page shows a LoadingPage in loadingContainer that runs SearchCallable and
		// offers SearchFailedNotifier as its retry task. Later pages start SearchRunnable on a new
		// thread while the list footer shows progress. The argument is only compared with 1.
		if (page == 1) {
			LoadingPage lp = new LoadingPage(this, loadingContainer);
			lp.setRetryTask(new SearchFailedNotifier(this));
			lp.runCallable(new SearchCallable(this));
		} else {
			new Thread(new SearchRunnable(this)).start();
		}
	}

	private void showKeyboard(EditText input) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Focus comes first because the input method only shows for the focused view.
		input.requestFocus();
		imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
	}

	static void handleSearchResult(ActSearchResult activity, SearchResult searchResult) {
		// loading is cleared before anything else, so once this returns the next scroll to the end
		// may request another page, even when the page is dropped for a stale sort.
		activity.loading = false;
		if (searchResult != null && searchResult.total > 0) {
			activity.hideFooter();
			// results of an outdated sort order are dropped
			if (searchResult.sortType == activity.sortType) {
				for (SearchResultItem item : (ArrayList<SearchResultItem>) searchResult.items) {
					activity.resultItems.add(item);
				}
				activity.resultAdapter.notifyDataSetChanged();
				// Example: at page 3 with pageSize 20 and total 45, 60 >= 45, so paging ends and
				// the footer is removed. At page 2 with total 60, 40 < 60, so more pages remain.
				activity.reachedEnd = activity.page * activity.pageSize >= searchResult.total;
				if (activity.reachedEnd && activity.footerView != null) {
					activity.resultList.removeFooterView(activity.footerView);
				}
				// Only the first page of a search finds refreshing set, so the count text is
				// written once per search with the total, for example "45本" for a total of 45.
				if (activity.refreshing) {
					activity.refreshing = false;
					activity.countText.setText(String.format("%s本",
							Integer.valueOf(searchResult.total)));
					activity.showResults();
					activity.resultList.setSelection(0);
					activity.resultList.requestFocus();
				}
			}
		} else {
			// A null result, such as a failed load, or a zero total ends paging. The footer is
			// hidden and detached, and resetSearch reattaches it for the next search.
			activity.showResults();
			activity.hideFooter();
			if (activity.footerView != null) {
				activity.resultList.removeFooterView(activity.footerView);
			}
			if (activity.page == 1) {
				// A null first page leaves the empty view hidden. It shows only when the server
				// answered for the current sort with no results.
				if (searchResult != null && searchResult.sortType == activity.sortType) {
					activity.emptyView.setVisibility(View.VISIBLE);
				}
				HashMap<String, String> params = new HashMap<>();
				params.put("searchword", activity.keyword);
				params.put("tab", String.valueOf(activity.getSortName()));
			}
			// A failed next page puts page back, so the next scroll asks for that page again.
			if (activity.page > 1) {
				activity.page--;
			}
		}
	}

	/**
	 * After the shelf changed, the rows are bound again from the shelf state.
	 */
	static void onAddedToShelf(ActSearchResult activity, SearchResultItem item) {
		activity.resultAdapter.notifyDataSetChanged();
	}

	static void onRemovedFromShelf(ActSearchResult activity, SearchResultItem item) {
		activity.resultAdapter.notifyDataSetChanged();
	}

	static void trackCategoryItem(ActSearchResult activity, SearchResultItem item) {
		if (activity.searchType == 2 || activity.searchType == 7) {
			HashMap<String, String> params = new HashMap<>();
			params.put("type", activity.keyword);
			params.put("item", item.name);
			params.put("GID", String.valueOf(item.gid));
			params.put("NID", String.valueOf(item.nid));
		}
	}

	static void trackItemClick(ActSearchResult activity, SearchResultItem item) {
		HashMap<String, String> params = new HashMap<>();
		// Search types other than 2 and 7 record the keyword as "searchword". Types 2 and 7 record
		// group as "page" and the keyword as "type".
		if (activity.searchType != 2 && activity.searchType != 7) {
			params.put("searchword", activity.keyword);
		} else {
			params.put("page", activity.group);
			params.put("type", activity.keyword);
		}
		params.put("tab", activity.getSortName());
		params.put("item", item.name);
		params.put("GID", String.valueOf(item.gid));
		params.put("NID", String.valueOf(item.nid));
	}

	/**
	 * Starts a search from a clean state for the current keyword and sortType, so callers must set
	 * those first.
	 */
	private void resetSearch() {
		emptyView.setVisibility(View.GONE);
		countText.setText("");
		showResults();
		if (resultItems != null && resultItems.size() > 0) {
			resultItems.clear();
		}
		if (resultAdapter != null)
			resultAdapter.notifyDataSetChanged();
		// refreshing makes the first arriving page set the count text and scroll the list to the
		// top.
		refreshing = true;
		offset = 0;
		page = 1;
		// A page still loading for the previous search no longer holds this one back.
		searchId++;
		loading = false;
		// The footer that the previous search's last page removed comes back.
		if (resultList.getFooterViewsCount() == 0) {
			resultList.addFooterView(footerView);
		}
		titleText.setText(keyword);
		suggestHelper.saveKeyword(keyword);
		loadPage(page);
	}

	final String getSortName() {
		// Sort codes 0, 1 and 5 map to their tab labels. Any other sortType gives an empty string.
		String sortName = "";
		switch (sortType) {
		case 0:
			sortName = "按热度";
			break;
		case 1:
			sortName = "按更新";
			break;
		case 5:
			sortName = "只看完结";
			break;
		}
		return sortName;
	}

	final void showResults() {
		// editing becomes false, so the search button goes back to opening ActMain.
		editing = false;
		searchInput.clearFocus();
		if (editBar.getVisibility() != View.GONE)
			editBar.setVisibility(View.GONE);
		if (normalBar.getVisibility() != View.VISIBLE)
			normalBar.setVisibility(View.VISIBLE);
		if (suggestList.getVisibility() != View.GONE)
			suggestList.setVisibility(View.GONE);
		if (sortBar.getVisibility() != View.VISIBLE)
			sortBar.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.tp_bt_search_normal);
		// HideInputMethodRunnable runs 100 ms later on searchHandler's thread.
		searchHandler.postDelayed(new HideInputMethodRunnable(this), 100);
	}

	private void showSearchInput() {
		// editing becomes true, so the search button submits the input text.
		editing = true;
		if (normalBar.getVisibility() != View.GONE)
			normalBar.setVisibility(View.GONE);
		if (editBar.getVisibility() != View.VISIBLE)
			editBar.setVisibility(View.VISIBLE);
		searchInput.requestFocus();
		if (sortBar.getVisibility() != View.GONE)
			sortBar.setVisibility(View.GONE);
		searchButton
				.setBackgroundResource(R.drawable.tp_bt_search_selected_normal);
		suggestHelper.showSuggestions();
		showKeyboard(searchInput);
	}

	private static int getSelectedColor() {
		// Darker grey for the selected sort button. getNormalColor gives the lighter grey for the
		// other two.
		return Color.rgb(102, 102, 102);
	}

	private static int getNormalColor() {
		return Color.rgb(153, 153, 153);
	}

	@Override
	public final void onSearch(String keyword) {
		this.keyword = keyword;
		resetSearch();
	}

	public final void hideFooter() {
		// Hiding footerView also re-enables paging, because onScrollStateChanged starts a load
		// only while the footer is not visible.
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.INVISIBLE);
		footerView.setVisibility(View.GONE);
	}

	public void hideInputMethod(View textView) {
		// A null view skips the token-based hide, but the window is still set to keep the soft
		// input hidden.
		if (textView != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onBackPressed() {
		// A visible suggestion list means the user is editing. Back then returns to the results
		// instead of closing, matching the back button in onClick.
		if (suggestList.getVisibility() == View.VISIBLE) {
			showResults();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_keyword_text: // 标题
		case R.id.search_result_sort_text:
		case R.id.search_result_normal_bar:
			showSearchInput();
			break;
		// Tapping the input or the edit bar repeats the focus request and shows suggestions again,
		// even when editing is already active.
		case R.id.search_serch_input: // 输入框
		case R.id.search_result_edit_bar: // 搜索框
			showSearchInput();
			searchInput.requestFocus();
			suggestHelper.showSuggestions();
			break;
		case R.id.search_result_back_button:
			if (suggestList.getVisibility() == View.VISIBLE) {
				showResults();
			} else {
				finish();
			}
			break;
		case R.id.search_result_write_clear_button:
			searchInput.setText("");
			break;
		case R.id.search_result_search_button: // 搜索键
			// Outside editing, the search button opens ActMain and closes this screen.
			if (!editing) {
				Intent intent = new Intent();
				intent.setClass(ActSearchResult.this, ActMain.class);
				startActivity(intent);
				finish();
			} else {
				String word = searchInput.getText().toString();
				// Empty text keeps the edit state, shows suggestions and hides the sort bar.
				// Non-empty text is saved as a keyword and starts a fresh search from page 1.
				if (word == null || word.equals("")) {
					searchInput.requestFocus();
					suggestHelper.showSuggestions();
					sortBar.setVisibility(View.GONE);
				} else {
					suggestHelper.saveKeyword(word);
					keyword = word;
					resetSearch();
				}
			}
			break;
		// Each sort button highlights itself and greys the other two, sets sortType to 0, 1 or 5,
		// and restarts the search from page 1.
		case R.id.search_result_sort_hot: // 按热度
			hotSortButton.setTextColor(getSelectedColor());
			updateSortButton.setTextColor(getNormalColor());
			finishedSortButton.setTextColor(getNormalColor());
			hotSortButton.setBackgroundResource(R.drawable.tp_bt_day_selected);
			updateSortButton.setBackgroundResource(R.drawable.tp_bt_year_normal);
			finishedSortButton
					.setBackgroundResource(R.drawable.tp_bt_month_normal);
			sortType = 0;
			resetSearch();
			break;
		case R.id.search_result_sort_update: // 按更新
			hotSortButton.setTextColor(getNormalColor());
			updateSortButton.setTextColor(getSelectedColor());
			finishedSortButton.setTextColor(getNormalColor());
			hotSortButton.setBackgroundResource(R.drawable.tp_bt_day_normal);
			updateSortButton
					.setBackgroundResource(R.drawable.tp_bt_year_selected);
			finishedSortButton
					.setBackgroundResource(R.drawable.tp_bt_month_normal);
			sortType = 1;
			resetSearch();
			break;
		case R.id.search_result_sort_finished: // 只看完结
			hotSortButton.setTextColor(getNormalColor());
			updateSortButton.setTextColor(getNormalColor());
			finishedSortButton.setTextColor(getSelectedColor());
			hotSortButton.setBackgroundResource(R.drawable.tp_bt_day_normal);
			updateSortButton.setBackgroundResource(R.drawable.tp_bt_year_normal);
			finishedSortButton
					.setBackgroundResource(R.drawable.tp_bt_month_selected);
			sortType = 5;
			resetSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		normalBar = (RelativeLayout) findViewById(R.id.search_result_normal_bar);
		normalBar.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.search_result_keyword_text);
		countText = (TextView) findViewById(R.id.search_result_sort_text);
		backButton = (Button) findViewById(R.id.search_result_back_button);
		searchButton = (Button) findViewById(R.id.search_result_search_button);
		searchButton.setBackgroundResource(R.drawable.tp_bt_search_normal);
		clearButton = (Button) findViewById(R.id.search_result_write_clear_button);
		clearButton.setVisibility(View.GONE);
		hotSortButton = (Button) findViewById(R.id.search_result_sort_hot);
		updateSortButton = (Button) findViewById(R.id.search_result_sort_update);
		editBar = (RelativeLayout) findViewById(R.id.search_result_edit_bar);
		editBar.setVisibility(View.GONE);
		searchInput = (EditText) findViewById(R.id.search_serch_input);
		loadingContainer = (FrameLayout) findViewById(R.id.search_result_loading_page_container);
		finishedSortButton = (Button) findViewById(R.id.search_result_sort_finished);
		sortBar = (LinearLayout) findViewById(R.id.search_result_sort_bar);
		suggestList = (ListView) findViewById(R.id.search_suggest_list);
		resultList = (ListView) findViewById(R.id.search_result_list);
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.footer, null);
		footerText = (TextView) footerView.findViewById(R.id.index_footer_text);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.index_footer_progress);
		// The footer is attached before setAdapter, because older Android releases accept
		// addFooterView only before an adapter is set.
		resultList.addFooterView(footerView);
		emptyView = (RelativeLayout) findViewById(R.id.search_result_empty_view);

		suggestHelper = new SearchSuggestHelper();
		suggestHelper.bind(suggestList, searchInput);
		suggestHelper.setSearchListener(this);
		resultList.setOnItemClickListener(itemClickListener);
		resultList.setOnScrollListener(this);
		titleText.setOnClickListener(this);
		countText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		hotSortButton.setOnClickListener(this);
		updateSortButton.setOnClickListener(this);
		finishedSortButton.setOnClickListener(this);
		normalBar.setOnClickListener(this);
		editBar.setOnClickListener(this);
		searchInput.setOnClickListener(this);
		searchInput.setOnFocusChangeListener(this);
		suggestHelper.viewListener = new SearchResultViewListener(this);
		searchInput.addTextChangedListener(new SearchResultTextWatcher(this));
		bookStore = BookStore.getInstance(this);
		resultItems = new ArrayList();
		resultAdapter = new SearchResultAdapter(this, this, resultItems);

		resultList.setAdapter(resultAdapter);
		Intent intent = getIntent();
		// The "word" extra must be present, because its length is read below.
		keyword = intent.getStringExtra("word");
		searchType = intent.getIntExtra("type", 1);
		group = intent.getStringExtra("group");
		searchInput.setText(keyword);
		searchInput.setSelection(keyword.length());
		// resetSearch runs last because it needs the views, the adapter, the footer, suggestHelper
		// and keyword already in place.
		resetSearch();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus on the input shows suggestions and the keyboard. Losing focus hides the
		// keyboard, and only searchInput registers this listener.
		if (v == searchInput && hasFocus) {
			suggestHelper.showSuggestions();
			showKeyboard(searchInput);
		}
		if (!hasFocus) {
			hideInputMethod(searchInput);
		}
	}

	@Override
	protected void onResume() {
		// Rows are bound again from current data when the activity returns to the foreground.
		if (resultAdapter != null)
			resultAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer row. With 20 items plus the footer the count is 21, so a
		// load is considered once position 20 is visible.
		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// A visible footer, a load in flight or a finished list each block a new request. page
			// is raised before loadPage, and handleSearchResult lowers it again if that page
			// fails.
			if (footerView.getVisibility() != View.VISIBLE && !loading
					&& !reachedEnd) {
				footerProgress.setVisibility(View.VISIBLE);
				footerText.setVisibility(View.VISIBLE);
				footerView.setVisibility(View.VISIBLE);
				loading = true;
				page++;
				loadPage(page);
			}
		}
	}

}
