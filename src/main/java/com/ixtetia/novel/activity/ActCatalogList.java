/*
 * Shows a book's chapter list and its bookmarks in two tabs. The chosen chapter or bookmark goes
 * either to the reader or back to the caller. onCreate reads sequence, nid, the last-chapter flag
 * and the book from the extras, then loads chapters from the book's chapter database, falling back
 * to CatalogLoadTask when none are stored. Bookmark deletion flows from onResult, which collects
 * the checked rows, to a confirm dialog that calls deleteSelectedBookmarks, which reloads the list
 * and sends a message to catalogHandler. While scrolling, a floating label added directly to the
 * window shows the chapter number, and onDestroy removes it.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.ListCallback;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Bookmark;
import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.receiver.OffLineDownLoadReceiver;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.view.LoadingPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActCatalogList extends ActivityFrame implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, 
	ListCallback{

	/**
	 * The message codes are final, so they must be set in the constructor. catalogHandler is
	 * created here so it exists before onCreate calls sendRefreshMessage.
	 */
	public ActCatalogList() { 
		this.refreshWhat=10; 
		this.bookmarkWhat = 20;
		this.emptyWhat = 30;
		 this.catalogHandler = new CatalogHandler(this); 
	}   

    // deletes the given bookmarks and reloads the bookmark list of the book
    static void deleteSelectedBookmarks(ActCatalogList list, ArrayList ids, List oldBookmarks) {
        // Opens the shelf database if this runs before bookDao has been set.
        if (list.bookDao == null) {
            list.bookDao = com.ixtetia.novel.chapterdb.BookStore.getInstance(list);
        }
        list.bookDao.deleteBookmarks(ids);
        // The gid for the reload comes from the first old bookmark, so oldBookmarks must hold at
        // least one entry. The bookmarks list is cleared and refilled in place rather than
        // reassigned.
        ArrayList newBookmarks = list.bookDao.getBookmarks(((Bookmark) oldBookmarks.get(0)).gid);
        list.bookmarks.clear();
        // A null result leaves the list empty, and updateEmptyView then shows the empty view.
        if (newBookmarks != null) {
            for (Bookmark bookmark : (ArrayList<Bookmark>) newBookmarks) {
                list.bookmarks.add(bookmark);
            }
        }
        list.bookmarkAdapter.notifyDataSetChanged();
        list.bookmarkHelper.dismissMenu();
        list.sendRefreshMessage();
        list.updateEmptyView();
    }
     	
    /**
     * Posts bookmarkWhat (20) to catalogHandler, so the handling runs from the handler's queue
     * rather than inline.
     */
    final void sendRefreshMessage() {
        Message msg = new Message();
        msg.what = this.bookmarkWhat;
        this.catalogHandler.sendMessage(msg);
    }
    /**
     * Only the bookmark count decides here. The chapter tab hides the empty view on its own.
     */
    final void updateEmptyView(){
    	
    	// empty view visibility
    	if(bookmarks.size() == 0)
    		emptyView.setVisibility(View.VISIBLE);
    	else
    		emptyView.setVisibility(View.GONE);
    }
    int nid; 
    @Override
    public final void onCancelEdit() {
        this.bookmarkAdapter.notifyDataSetChanged();
    }
    @Override
    public final void onFinish() {
         this.bookmarkAdapter.notifyDataSetChanged();
        
    }
    @Override
    public final void onResult(HashMap hash) {
        // hash maps a bookmark position to whether it is checked, and only checked positions
        // inside the list become ids. With five bookmarks, {0: true, 3: false, 9: true} yields
        // only the id at position 0, since 9 is out of range.
        if (hash != null && hash.size() > 0 && this.bookmarks != null) {
            List bs = this.bookmarks;
            ArrayList ids = new ArrayList();
            Set entry = hash.entrySet();
            Iterator it = entry.iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                if ((Boolean) e.getValue()) {
                    Integer idx = (Integer) e.getKey();
                    if(idx>=0 && idx<bs.size()) {
                    	Bookmark bk = (Bookmark)bs.get(idx);
                    	if(bk!=null) {
                    		ids.add(bk.id);
                    	}
                    }
                }
            }
            // When no checked row falls inside the list, an error toast is shown instead of the
            // dialog.
            if (ids.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.book_bookmark_del_confirm);
                // The confirm listener receives the collected ids and the current list. Cancel
                // goes to CatalogDismissListener.
                builder.setPositiveButton(R.string.dialog_submit, new CatalogDeleteConfirmListener(this,ids,bs));
                builder.setNegativeButton(R.string.dialog_cancel, new CatalogDismissListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                this.showToastResId(R.string.book_bookmark_del_error);
            }
        }
    }
	@Override
	public void onClick(View v) {
		
		 switch (v.getId()) {
		 
	        // Each tab switch swaps backgrounds, text colors and which list is visible. The
	        // chapter tab always hides the empty view, while the bookmark tab recomputes it.
	        case R.id.tab_chapter_list: { 
	        	
	        	this.chapterTab.setBackgroundResource(R.drawable.cate_bg);
	        	this.bookmarkTab.setBackgroundResource(R.drawable.catelog0);
	        	this.chapterListView.setVisibility(View.VISIBLE);
	        	this.bookmarkListView.setVisibility(View.GONE); 
	        	this.chapterTabText.setTextColor(this.getResources().getColor(R.color.catalog_tab_selected));
	        	this.bookmarkTabText.setTextColor(this.getResources().getColor(R.color.catalog_tab_no_selected));
	        	this.emptyView.setVisibility(View.GONE);
	        }
	        break;
	        
	        case R.id.tab_bookmark: { 
	        	
	        	this.bookmarkTab.setBackgroundResource(R.drawable.cate_bg_right);
	        	this.chapterTab.setBackgroundResource(R.drawable.catelog1);
	        	this.bookmarkListView.setVisibility(View.VISIBLE);
	        	this.chapterListView.setVisibility(View.GONE); 
	        	this.bookmarkTabText.setTextColor(this.getResources().getColor(R.color.catalog_tab_selected));
	        	this.chapterTabText.setTextColor(this.getResources().getColor(R.color.catalog_tab_no_selected));
	        	updateEmptyView();
	        }
	        break;
	        
	        case R.id.catalog_back:
	            this.finish();
	            this.overridePendingTransition(R.anim.novel_right_out, R.anim.novel_right_out);
	            break;
	        default:
	            break;
	        }		
	}

    TextView chapterCountView;
    TextView bookmarkCountView;
    private TextView titleView;  // title view 
	private TextView bookmarkTabView;
	private FrameLayout chapterTab;
	private FrameLayout bookmarkTab;
	private ImageView backIcon;
	private TextView chapterTabText;
	private TextView bookmarkTabText;
	private FrameLayout emptyView;
 
    /**
     * When true, the back key returns the sequence, book and current chapter as RESULT_OK.
     */
    private boolean dataChanged = false; 
    private com.ixtetia.novel.chapterdb.ChapterDao chapterDao;
    private OffLineDownLoadReceiver offlineReceiver; 
    ListView chapterListView;
    private ListView bookmarkListView; 
    boolean lastChapterMode; 
    private WindowManager windowManager;
    TextView floatingText;
    Handler catalogHandler;
    com.ixtetia.novel.chapterdb.BookStore bookDao;
 
    private final int refreshWhat;
    private final int bookmarkWhat;
    private final int emptyWhat;
    
    com.ixtetia.novel.adapter.ChapterListAdapter chapterAdapter;
    int scrollState; 
    com.ixtetia.novel.adapter.BookmarkAdapter bookmarkAdapter;
    public com.ixtetia.novel.adapter.EditMenuController bookmarkHelper; 
    private Handler scrollHandler;  
    Book book;
    int sequence; 
    private boolean fromCover;
    
    ArrayList chapters;  
    ArrayList bookmarks;
    
    private int chapterCount;
    private Chapter currentChapter;
	private HideFloatingTextRunnable hideFloatingTask;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_catalog);
		this.refreshAds();
 
		titleView = (TextView) this.findViewById(R.id.catalog_title);
		chapterListView = (ListView) this.findViewById(R.id.chapter_listview);
		bookmarkListView = (ListView) this.findViewById(R.id.bookmark_listview); 
		chapterTabText = (TextView) this.findViewById(R.id.chapter_list_text);
		bookmarkTabText = (TextView) this.findViewById(R.id.bookmark_text);
		chapterCountView = (TextView) this.findViewById(R.id.chapter_count);
		bookmarkCountView = (TextView) this.findViewById(R.id.nid);
		bookmarkTabView = (TextView) this.findViewById(R.id.book_jump_bo);
		chapterTab = (FrameLayout) this.findViewById(R.id.tab_chapter_list);
		bookmarkTab = (FrameLayout) this.findViewById(R.id.tab_bookmark);
		backIcon = (ImageView) this.findViewById(R.id.catalog_back);  
		emptyView = (FrameLayout) this.findViewById(R.id.catalog_empty_view);  
		this.floatingText = (TextView)LayoutInflater.from(this).inflate(R.layout.floating_text, null);
		this.floatingText.setVisibility(View.INVISIBLE);
		// The label is an application window that takes neither focus nor touch, so it floats over
		// the list without blocking scrolling. It sits at the top, 180 pixels down.
		LayoutParams v_lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT); 
		v_lp.gravity = Gravity.TOP;
		v_lp.y = 180;
		// "window" is the window service name, so this yields the WindowManager.
		this.windowManager = (WindowManager)this.getSystemService("window"); 
		this.windowManager.addView(this.floatingText, v_lp);
		bookmarkTabView.setOnClickListener(this); 
		chapterListView.setOnItemClickListener(this); 
		chapterListView.setOnScrollListener(this);

		chapterTab.setOnClickListener(this);
		bookmarkTab.setOnClickListener(this); 
		bookmarkListView.setOnItemClickListener(this); 
		backIcon.setOnClickListener(this);
		bookmarkListView.setOnItemLongClickListener(this);
		
		//book cover & chapters
        this.bookDao = com.ixtetia.novel.chapterdb.BookStore.getInstance(this);
		//章节内容 
		Bundle bundle = this.getIntent().getExtras();
		// Missing extras give 0 for sequence and nid and false for fromCover.
		sequence = bundle.getInt("sequence");
		nid = bundle.getInt("nid");
		lastChapterMode = bundle.getBoolean("is_last_chapter", false); 
		fromCover = bundle.getBoolean("fromCover");
		book = (Book)bundle.getSerializable("cover");
		if(book != null)
		titleView.setText(book.name); 
		if(book!=null) {
			// The chapter database opens only when a book was passed. Without one, chapters stays
			// the empty list created below.
			this.chapterDao = new com.ixtetia.novel.chapterdb.ChapterDao(this, book.gid);
		}

		this.chapters = new ArrayList();	
		if (this.chapterDao != null) this.chapters = this.chapterDao.getAllChapters();
		this.chapterCount = chapters.size();
        // The count label is set only when stored chapters exist.
        if (this.chapters != null && !this.chapters.isEmpty()) {
    		this.chapterCountView.setText("" + this.chapters.size());
        }

        this.hideFloatingTask = new HideFloatingTextRunnable(this);
        this.scrollHandler = new Handler();

        // With no stored chapters, the list is fetched by CatalogLoadTask, and
        // CatalogStatsRunnable runs after it succeeds.
        if (chapterCount == 0) {
            LoadingPage loadingPage = new LoadingPage(this);
            loadingPage.runCallable(new CatalogLoadTask(this));
            loadingPage.setSuccessTask(new CatalogStatsRunnable(this));
        }
        
    	chapterAdapter= new com.ixtetia.novel.adapter.ChapterListAdapter(this, chapters);
    	chapterListView.setAdapter(chapterAdapter);
    	 // Last-chapter mode selects the last index (50 chapters give 49). Otherwise the passed
    	 // sequence is selected.
    	 if (lastChapterMode) {
            this.chapterAdapter.setSelectedPosition(chapters.size() - 1);
            chapterListView.setSelection(chapters.size() - 1);
        } else {
            this.chapterAdapter.setSelectedPosition(sequence);
            chapterListView.setSelection(sequence);
        }
        this.bookmarks = new ArrayList();
        // Bookmarks start empty and are not read here. The message sent at the end of onCreate
        // goes to catalogHandler.
        bookmarkAdapter = new com.ixtetia.novel.adapter.BookmarkAdapter(this, bookmarks, book.gid);
		bookmarkListView.setAdapter(bookmarkAdapter);
        this.bookmarkHelper = new com.ixtetia.novel.adapter.EditMenuController(this, bookmarkAdapter);
        // This activity implements ListCallback, so the controller can report through onResult,
        // onCancelEdit and onFinish.
        this.bookmarkHelper.setCallback(this);
        this.bookmarkHelper.setListView(bookmarkListView);
        this.sendRefreshMessage();
	}

 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This single item gives the menu key something to open, which routes it to onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}	
    public final void refreshChapterAdapter() {
        if (this.chapterAdapter != null) {
                this.chapterAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onDestroy() {
    	// The label was added straight to the window manager, so it has to be removed there before
    	// the activity goes.
    	if(this.windowManager!=null && this.floatingText != null) {
    		this.windowManager.removeView(this.floatingText);
    	} 
    	if(offlineReceiver!=null) 
    	unregisterReceiver(offlineReceiver);
    	if(chapters!=null) {
    		chapters.clear();
    	} 
        super.onDestroy();
    }    
	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long id) {
		//　章节列表/书签列表项目监听
        if (this.bookmarkAdapter.isSelectMode()) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // 章节
        if (adapter == chapterListView)
        {
            if (this.chapters != null && !this.chapters.isEmpty())
            {
            	Chapter chapter = (Chapter) this.chapters.get(position);
                // With networkType -1, a chapter without a downloaded file gives a toast and
                // nothing opens. A downloaded chapter still opens.
                if (!BookHelper.chapterFileExists(chapter.sequence, this.book.gid) && NetworkState.networkType == -1)
                {
                    this.showToast(getString(R.string.catalog_network_error));
                    return;
                }

                bundle.putInt("nid", nid);
                bundle.putInt("sequence", chapter.sequence);
            }
        }
        else if (adapter == bookmarkListView)
        {
        	Bookmark bookmark = (Bookmark)bookmarks.get(position);
        	if(bookmark!=null) {
                bundle.putInt("sequence", bookmark.sequence);
                bundle.putInt("offset", bookmark.offset); 
                bundle.putInt("nid", bookmark.nid);
        	}
        }
        
        // The book is always attached, even when the tap set no sequence because the chapter list
        // was empty.
        bundle.putSerializable("book", this.book);
        intent.putExtras(bundle);
        // Coming from the cover page, this opens the reader directly. Otherwise the caller
        // receives the extras as RESULT_OK. In both cases the catalog then closes.
        if(fromCover) {
	        intent.setClass(this, ActNovel.class);
	        this.startActivity(intent);
        } else {
        	this.setResult(RESULT_OK,intent);
        }
        this.finish();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        //如果不是批量删除状态
        if (!this.bookmarkAdapter.isSelectMode())
        {
            // A long press opens the edit menu only outside select mode.
            this.bookmarkHelper.toggleMenu(bookmarkListView);
        } 
        return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back returns a result only when dataChanged is set. Either way the key is consumed
            // and the activity finishes.
            if (this.dataChanged){  
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("sequence", this.sequence);
                bundle.putSerializable("cover", this.book);
                bundle.putSerializable("data", this.currentChapter);
                intent.putExtras(bundle);
                this.setResult(RESULT_OK, intent);
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
        // While the bookmark tab is showing, the menu key toggles the edit menu. Returning false
        // keeps the options menu itself from opening.
        if (this.bookmarkListView.getVisibility() == View.VISIBLE)
        { 
            this.bookmarkHelper.toggleMenu(bookmarkListView);
        } 
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		   // onLayoutReady runs only when updateLastTag reports true.
		   if (this.updateLastTag() == true)
	        {
	            this.onLayoutReady();
	        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.chapters == null || this.chapters.isEmpty())
        {
            return;
        }
        // Sequences are zero-based, so a first visible chapter with sequence 0 is shown as chapter
        // 1.
        this.floatingText.setText(String.format(this.getString(R.string.chapter_title),
        		((Chapter)this.chapters.get(firstVisibleItem)).sequence+1));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        // Touch scrolling shows the label. Idle or fling cancels any pending hide and schedules a
        // new one 1500 ms later, so the label disappears 1.5 s after the last such change.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            this.floatingText.setVisibility(View.VISIBLE);
        }
        else
        {
            this.scrollHandler.removeCallbacks(this.hideFloatingTask);
            this.scrollHandler.postDelayed(this.hideFloatingTask, 1500);
        }
	}

	@Override
	protected void onStart() { 
		super.onStart();
        // The receiver is created only once, but register is called on every start.
        if(offlineReceiver==null)
        offlineReceiver = new OffLineDownLoadReceiver(this);
        offlineReceiver.register();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
