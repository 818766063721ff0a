/*
 * Hosts pager tabs for browsing ranks, classifies and labels, plus a search bar that swaps the tab
 * content for a suggestion list. onCreate builds four SubscribeView pages, each starting at page
 * 1, and loadPage gives each one a load task for its type and a post task. Loaded pages come back
 * through the static show*Result methods, which append to the lists held by the adapters and
 * either store the server total or clear the tab's loading flag. SparseArrays keyed by tab index
 * hold per-tab state that scroll paging and the result methods share. searchFocused marks search
 * mode, and back actions leave search mode before they leave the page.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.ClassifyAdapter;
import com.ixtetia.novel.adapter.FindBookLabelAdapter;
import com.ixtetia.novel.adapter.FindBookRankAdapter;
import com.ixtetia.novel.bean.FindBookClassify;
import com.ixtetia.novel.bean.FindBookClassifyGrop;
import com.ixtetia.novel.bean.FindBookLables;
import com.ixtetia.novel.bean.FindBookLablesGrop;
import com.ixtetia.novel.bean.FindBookRank;
import com.ixtetia.novel.bean.FindBookRankGrop;
import com.ixtetia.novel.view.EsViewPager;
import com.ixtetia.novel.view.SearchSuggestHelper;
import com.ixtetia.novel.view.SubscribeView;
import com.ixtetia.novel.view.TabPageIndicator;

import java.util.ArrayList;

public class ActFindBooks extends ActivityFrame implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnFocusChangeListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	EsViewPager pager;
	TabPageIndicator tabIndicator;
	EditText searchInput;
	Button clearButton;
	private ListView suggestList;
	private SearchSuggestHelper searchHelper;
	private Button backButton, searchButton;
	private RelativeLayout searchBar, contentLayout;
	static final String[] tabTitles = new String[] { "榜单","分类", "标签" };
	String tag3 = "ActFindBooks";
	/**
	 * These are the same list instances given to the adapters in onCreate and appended to by the
	 * show*Result methods, so any change here changes what the adapters show.
	 */
	ArrayList rankList,classifyList,labelList;
	FindBookRankAdapter rankAdapter;
	ClassifyAdapter classifyAdapter;
	FindBookLabelAdapter labelAdapter;
	/**
	 * Keyed by tab index: totalCounts holds the server total stored when page 1 arrives, and
	 * pageNumbers holds the last page requested for that tab.
	 */
	SparseIntArray totalCounts,pageNumbers;
	int pageSize=20;
	FindBookRankGrop rankGroup;
	FindBookClassifyGrop classifyGroup;
	FindBookLablesGrop labelGroup;
	/**
	 * Maps each tab index to its SubscribeView; a show*Result method does nothing when its entry
	 * is null.
	 */
	SparseArray pageViews;
	/**
	 * True while a next-page load for that tab is running, so further scroll events don't start a
	 * second one.
	 */
	SparseBooleanArray loadingFlags;
	private boolean fromBookrack = false;
	protected final int maxPages=10;
	 /**
	  * Set when the input gains focus and cleared only by resetSearchState, so losing focus alone,
	  * as in onPause, leaves it set.
	  */
	 private boolean searchFocused = false;

	// Appends a loaded page of classifies to the classify tab
	static void showClassifyResult(ActFindBooks books, FindBookClassifyGrop group, int page, int typeIndex) {
		// Nothing changes when the page view is missing or the group is null or failed. Items are
		// appended and never replace earlier ones, so page 2 follows page 1. On page 1 the total
		// is stored under key 1; on later pages the loading flag is cleared instead.
		if ((SubscribeView) books.pageViews.get(1) != null && group != null && group.isSuccess) {
			for (FindBookClassify classify : (ArrayList<FindBookClassify>) group.classify_list) {
				books.classifyList.add(classify);
			}
			books.classifyAdapter.setItems(books.classifyList);
			books.classifyAdapter.notifyDataSetChanged();
			if (page == 1) {
				books.totalCounts.put(1, group.total);
			} else {
				books.loadingFlags.put(typeIndex, false);
			}
		}
	}

	// Appends a loaded page of labels to the label tab
	static void showLabelResult(ActFindBooks books, FindBookLablesGrop group, int page, int typeIndex) {
		// Same steps as the classify case, but the view and the total use key 3.
		// onScrollStateChanged reads that key, so a total of 45 keeps paging until labelList holds
		// 45 items.
		if ((SubscribeView) books.pageViews.get(3) != null && group != null && group.isSuccess) {
			for (FindBookLables lables : (ArrayList<FindBookLables>) group.lable_list) {
				books.labelList.add(lables);
			}
			books.labelAdapter.setItems(books.labelList);
			books.labelAdapter.notifyDataSetChanged();
			if (page == 1) {
				books.totalCounts.put(3, group.total);
			} else {
				books.loadingFlags.put(typeIndex, false);
			}
		}
	}

	// Appends a loaded page of ranks to the rank tab
	static void showRankResult(ActFindBooks books, FindBookRankGrop group, int page, int typeIndex) {
		// Same steps again, keyed 0 for the rank tab.
		if ((SubscribeView) books.pageViews.get(0) != null && group != null && group.isSuccess) {
			for (FindBookRank rank : (ArrayList<FindBookRank>) group.rank_list) {
				books.rankList.add(rank);
			}
			books.rankAdapter.setItems(books.rankList);
			books.rankAdapter.notifyDataSetChanged();
			if (page == 1) {
				books.totalCounts.put(0, group.total);
			} else {
				books.loadingFlags.put(typeIndex, false);
			}
		}
	}

	/**
	 * Picks the load task by type: 0 rank, 1 classify, 2 label. Any other index, such as 3 from
	 * onCreate, gets no load task here but still gets the post task, which receives this activity
	 * and the page view.
	 */
	private void loadPage(SubscribeView pageView, int currentPage, int typeIndex) {

		switch (typeIndex) {
		case 0:
			pageView.getLoader().setLoadTask(new FindBooksRankTask(this, currentPage, typeIndex));
			break;
		case 1:
			pageView.getLoader().setLoadTask(new FindBooksClassifyTask(this, currentPage, typeIndex));
			break;
		case 2:
			pageView.getLoader().setLoadTask(new FindBooksLabelTask(this, currentPage, typeIndex));
			break;
		}
		pageView.getLoader().setPostTask(new FindBooksPostSubscribe(this, pageView));
	}

	/**
	 * Callers clear the input's focus first, so onFocusChange hides the keyboard; this then hides
	 * the suggestions and shows the tab content again.
	 */
	private void resetSearchState() {
		
		if (searchFocused) {
            searchFocused = false;
        }
		searchButton.setBackgroundResource(R.drawable.book_rack_actionbar_search_btn);
		suggestList.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When opened from the shelf, finishing returns there. Otherwise ActMain is started first, so
	 * leaving still lands on the main page, as when ActLoading opens this page for an empty shelf.
	 */
	private void goBack() {
		
		if (fromBookrack) {
			finish();
		} else {

			Intent intent = new Intent();
			intent.setClass(ActFindBooks.this, ActMain.class);
			startActivity(intent);
			finish();

		}
	}
	
	/**
	 * Opens a type 7 search for the word, grouped under the label filter string.
	 */
	public final void startSearch(final String word){
		 Intent intent = new Intent(this,ActSearchResult.class);
			intent.putExtra("type", 7);
			intent.putExtra("word", word);
			intent.putExtra("group",getResources().getString(R.string.search_result_type_filter_lable));
			startActivity(intent);
	        
	  }

	@Override
	protected final void onLayoutReady() {
		super.onLayoutReady();

	}

	Handler findBooksHandler = new Handler(new FindBooksHandler(this));

	/**
	 * Showing is posted with a 500 ms delay after focus, while hiding is posted at once.
	 */
	public void showKeyboard(View editText) {
		// 显示软键盘
		findBooksHandler.postDelayed(new FindBooksShowKeyboard(this, editText), 500);

	}

	public void hideInputMethod(View editText) {
		// 隐藏软键盘
		findBooksHandler.post(new FindBooksHideKeyboard(this, editText));
	}

	@Override
	public void onBackPressed() {

		// While suggestions are shown, back only leaves search mode; a second back leaves the
		// page.
		if (suggestList.getVisibility() == View.VISIBLE) {
			searchInput.clearFocus();
			resetSearchState();
		} else {
			
			goBack();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.book_store_clear_button:
			searchInput.setText("");
			clearButton.setVisibility(View.GONE);
			break;

		case R.id.book_store_back_button:
			// Works like system back, but it tests searchFocused rather than whether the
			// suggestions are visible.
			if (searchFocused){
				searchInput.clearFocus();
			    resetSearchState();
			}else{
				
				goBack();
				
			}
			break;

		case R.id.book_store_search_layout:
		case R.id.book_store_search_input:
			searchInput.requestFocus();
			break;

		// Outside search mode this acts as a back button. In search mode, input made only of
		// spaces just refocuses. Otherwise the untrimmed text is saved and searched, so "  abc "
		// is stored and sent with its spaces.
		case R.id.book_store_search_button:
			if (searchFocused){
				String searchString = searchInput.getText().toString().trim();
	            if (searchString.equals("")) {
	                searchInput.requestFocus();
	            } else {
	               
	            	String keyword = searchInput.getText().toString();
	                if (keyword != null && !keyword.equals("")) {
	                	 searchHelper.saveKeyword(keyword);
	                	 // Only the word is passed, with no type or group extra, unlike the
	                	 // classify and label searches.
	                	 Intent intent = new Intent(this,ActSearchResult.class);
	       				 intent.putExtra("word", keyword);
	       				 
	       				 startActivity(intent);
	       				
	                }
	            }
			}else{
				
				goBack();
				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_books);

		((RelativeLayout) findViewById(R.id.book_store_header)).setBackgroundResource(R.drawable.common_header_bg);

		backButton = (Button) findViewById(R.id.book_store_back_button);
		backButton.setBackgroundResource(R.drawable.actionbar_back_button);
		backButton.setVisibility(View.VISIBLE);
		searchButton = (Button) findViewById(R.id.book_store_search_button);
		searchButton.setBackgroundResource(R.drawable.book_rack_actionbar_search_btn);
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.book_store_indicator);
		pager = (EsViewPager) findViewById(R.id.book_store_viewpager);
		pager.setAdapter(new FindBooksPagerAdapter(this));
		tabIndicator.setViewPager(pager);

		clearButton = (Button) findViewById(R.id.book_store_clear_button);
		clearButton.setVisibility(View.GONE);
		searchBar = (RelativeLayout) findViewById(R.id.book_store_search_layout);
		contentLayout = (RelativeLayout) findViewById(R.id.book_store_content_layout);

		searchInput = (EditText) findViewById(R.id.book_store_search_input);
		searchInput.clearFocus();

		// suggest data list view
		suggestList = (ListView) findViewById(R.id.book_store_suggest_list);
		searchHelper = new SearchSuggestHelper();
		// Ties the suggestion list to the input; showSuggestions and refreshSuggestions are called
		// on the helper later.
		searchHelper.bind(suggestList,searchInput);
		if (getIntent() != null && getIntent().getExtras() != null) {
			// getBoolean returns false for a missing key, so goBack then opens ActMain.
			fromBookrack = getIntent().getExtras().getBoolean("from_bookrack");
		}
		
		rankList = new ArrayList();
		classifyList = new ArrayList();
		labelList = new ArrayList();
		
		rankAdapter = new FindBookRankAdapter(this,rankList);
		classifyAdapter = new ClassifyAdapter(this,classifyList);
		labelAdapter = new FindBookLabelAdapter(this,labelList);
		loadingFlags = new SparseBooleanArray(4);
		pageNumbers = new SparseIntArray(4);
		totalCounts = new SparseIntArray(4);
		pageViews = new SparseArray(4);
		SubscribeView subscribeView;
		int i=0;
		// Four pages, indices 0 to 3, each starting at page 1 with no load running. Index 3 shows
		// the view's alternate content and, having no case in loadPage, gets only the post task.
		for (; i < 4; i++) {
			subscribeView = new SubscribeView(this); 
			subscribeView.setOnItemClickListener(this);
			subscribeView.setOnScrollListener(this);
			if(i==3){
				subscribeView.setContent(subscribeView.getAlternateContent());
			}
			pageViews.put(i, subscribeView);
			loadingFlags.put(i, false);
			pageNumbers.put(i, 1);
			loadPage(subscribeView, 1, i);
		}
		
		searchButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		tabIndicator.setOnPageChangeListener(this);
		searchBar.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchInput.setOnFocusChangeListener(this);
		searchInput.setOnClickListener(this);
		searchInput.addTextChangedListener(new FindBooksSearchWatcher(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the lists that the adapters share.
		if (rankList != null)
			rankList.clear();
		if (classifyList != null)
			classifyList.clear();
		if (labelList != null)
			labelList.clear();
	}

	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus enters search mode and hides the tab content. Losing focus only hides the
		// keyboard; the content stays hidden until resetSearchState runs.
		if (hasFocus) {
			
			if (!searchFocused) {
	            searchFocused = true;
	        }
			searchButton.setBackgroundResource(R.drawable.book_rack_actionbar_search_btn_hover_query);
			contentLayout.setVisibility(View.GONE);
			searchHelper.showSuggestions();
			showKeyboard(searchInput);
		} else {
			hideInputMethod(searchInput);
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position indexes straight into the current tab's list. Tab 0 opens rank details with
		// request code 0 and passes the item as a Serializable. Tab 1 runs a type 2 search by
		// classify name. Tab 2 does nothing.
		switch (pager.getCurrentItem()) {
		case 0:
			FindBookRank item = (FindBookRank) rankList.get(position);
			Intent intent = new Intent(ActFindBooks.this, ActFindBookDetail.class);
			Bundle bundle = new Bundle();
			bundle.putInt("book_group_type", 1);
			bundle.putString("group_name", getResources().getString(R.string.find_book_5));
			
			bundle.putSerializable("rank_item", item);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
			break;
		case 1:
			FindBookClassify classify = (FindBookClassify) classifyList.get(position);
			Intent searchIntent = new Intent(ActFindBooks.this, ActSearchResult.class);
			searchIntent.putExtra("type", 2);
			searchIntent.putExtra("word", classify.classify_name);
			searchIntent.putExtra("group",getResources().getString(R.string.book_store_tab_title_classify));
			startActivity(searchIntent);
			
			break;
		case 2:
			break;
		default:
			break;

		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	public void onPageSelected(int position) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing focus hides the keyboard through onFocusChange but leaves searchFocused set, so
		// onWindowFocusChanged can refocus the input on return.
		searchInput.clearFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws every tab's list, and reloads suggestions only when they are on screen.
		if (rankAdapter !=null){
			rankAdapter.notifyDataSetChanged();
		}
		if (classifyAdapter !=null){
			classifyAdapter.notifyDataSetChanged();
		}
		if (labelAdapter !=null){
			labelAdapter.notifyDataSetChanged(); 
		}
		if(suggestList.getVisibility() == View.VISIBLE) {
			searchHelper.refreshSuggestions();
        }
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Uses the selected tab's page view, not the view passed in, so paging follows the current
		// tab.
		final int currentItem = pager.getCurrentItem();
		
		final SubscribeView pageView = (SubscribeView)pageViews.get(currentItem);
		// Loads the next page only at the bottom of the list, with the footer hidden and no load
		// running. The page number is raised before loading, so page 1 becomes 2. Only the label tab
		// is paged, until it holds as many labels as the server counts.
		if(currentItem == 2 && labelList.size() < totalCounts.get(3) && pageView.isScrolledToBottom()){
			if(pageView.getFooterView().getVisibility() != View.VISIBLE) {
				if(!loadingFlags.get(currentItem)){
					pageView.showFooterLoading();
					loadingFlags.put(currentItem, true);
					final int currentPage = pageNumbers.get(currentItem) + 1;
					pageNumbers.put(currentItem, currentPage);
					loadPage(pageView, currentPage, 2); 
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Puts focus back on the search input when search mode was still on after onPause cleared
		// it.
		if (hasWindowFocus) {
            if (searchFocused) {
                searchInput.requestFocus();
            }
        }
	}

}
