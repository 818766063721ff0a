/*
 * Shows the detail page of one online book, chosen by the gid extra, and lets the user subscribe,
 * download, read or open its catalog. onCreate and onNewIntent look up the shelf database, refresh
 * the subscribe button and start BookCoverLoadTask in a LoadingPage. showBookCover copies a loaded
 * cover into the plain fields and the views. createBookFromFields turns those fields into a Book,
 * so each action that passes a book on sees the last copied cover. onClick dispatches all buttons,
 * and onResume starts a thread running the download check every time the screen returns.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.BookCover;
import com.ixtetia.novel.imagecache.ImageCacheManager;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.service.bean.DownloadItem;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.BookHelper;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.MiscUtils;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.view.LoadingPage;

public class ActBookCover extends ActivityFrame implements View.OnClickListener
{

    /**
     * Key of the book in the shelf database and the download service. It is 0 when the extra is
     * missing.
     */
    int                           gid;                           // book id key
    /**
     * Stays null until a cover has loaded. The site click and createBookFromFields check for null
     * before using it.
     */
    BookCover                     bookCover;                     // book from server 
    private com.ixtetia.novel.chapterdb.BookStore bookDao;               // database 

    NetworkImageView              coverImage;                    // image view from remote server 
    TextView                      categoryView, descView, lastChapterView, nameView, authorView, statusView, siteView, updateTimeView, siteLinkView;   // remote books info
    private Button                readButton, subscribeButton;
    Button                        downloadButton;                // book download

    private TextView              catalogButton;                 // catalog (index)
    private LinearLayout          lastChapterLayout;             // last chapter
    int                           nid;
    String                        name;                          // book name
    String                        category;                      // book category
    String                        author;                        // book author
    int                           chapterCount;                  // count of chapters
    String                        lastChapterName;               // last chapter title
    int                           status;                        // book status
    long                          lastTime;                      // update time
    String                        imgUrl;                        // image URL
    /**
     * Holds the result of the last isSubscribed call made by updateSubscribeButton.
     */
    private boolean               subscribed;                    // book subscribed

    /**
     * While true, a download click shows a single-task notice instead of adding a task.
     */
    private boolean               downloading  = false;          // book downloading

    Handler                       coverHandler = new Handler(new BookCoverShowHandler(this));

    Runnable                      downloadCheckRunnable = new BookCoverCheckRunnable(this);

    Handler                       hideDownloadHandler = new BookCoverHideDownloadHandler(this);

    // fills the views from the loaded cover, or reports the failure
    static void showBookCover(ActBookCover cover)
    {
        // With a null cover the user gets an error toast. The screen then closes unless
        // networkType is -1, in which case the page stays open.
        if (cover.bookCover != null)
        {
            cover.name = cover.bookCover.name;
            cover.category = cover.bookCover.category;
            cover.author = cover.bookCover.author;
            // chapterCount comes from lastSort. The catalog later derives the last chapter index
            // from it.
            cover.chapterCount = cover.bookCover.lastSort;
            cover.imgUrl = cover.bookCover.img_url;
            cover.lastChapterName = cover.bookCover.last_chapter_name;
            cover.lastTime = cover.bookCover.last_time;
            cover.nid = cover.bookCover.nid;
            cover.status = cover.bookCover.status;
            // Status 1 is shown as finished. Any other value, including 0, is shown as serial.
            if (cover.status == 1)
            {
                cover.statusView.setText(cover.getString(R.string.book_status_finished));
            }
            else
            {
                cover.statusView.setText(cover.getString(R.string.book_status_serial));
            }
            cover.nameView.setText(cover.name);
            cover.categoryView.setText(cover.category);
            cover.authorView.setText(cover.author);
            // A null or empty description falls back to the no-description string.
            String desc = TextUtils.isEmpty(cover.bookCover.desc) ? cover.getString(R.string.cover_no_desc) : cover.bookCover.desc;
            cover.updateTimeView.setText(MiscUtils.formatRelativeTime(AppUtils.dateFormat, cover.lastTime));
            cover.descView.setText(desc);
            cover.lastChapterView.setText(cover.bookCover.last_chapter_name);
            cover.siteView.setText(cover.getString(R.string.cover_site) + cover.bookCover.site);
            // Here the site is wrapped in <u> and parsed with Html.fromHtml, so the link row shows
            // it underlined while siteView shows plain text.
            cover.siteLinkView.setText(Html.fromHtml(cover.getString(R.string.cover_site) + "<u>" + cover.bookCover.site + "</u>"));
            // The image loads asynchronously. Until then the default image set in onCreate shows,
            // and on failure the error image shows.
            cover.coverImage.setImageUrl(cover.imgUrl, ImageCacheManager.getInstance().getImageLoader());
        }
        else
        {
            cover.showToastResId(R.string.cover_load_error);
            if (NetworkState.networkType != -1)
            {
                cover.finish();
            }
        }
    }

    private void updateSubscribeButton()
    {
        // Subscription is read from the database on each call rather than taken from the field,
        // then the matching drawable is picked.
        this.subscribed = this.bookDao.isSubscribed(this.gid);
        if (this.subscribed == false)
        {
            this.subscribeButton.setBackgroundResource(R.drawable.btn_book_sub);
        }
        else
        {
            this.subscribeButton.setBackgroundResource(R.drawable.btn_book_subed);
        }
    }

    private Book createBookFromFields()
    {

        // The Book is built fresh from the fields showBookCover copied. Before any cover has
        // loaded, the strings are null and the numbers are 0, except gid.
        Book b = new Book();
        b.gid = this.gid;
        b.name = this.name;
        b.category = this.category;
        b.author = this.author;
        b.chapter_count = this.chapterCount;
        b.last_chapter_name = this.lastChapterName;
        b.last_updatetime_native = this.lastTime;
        b.img_url = this.imgUrl;
        b.nid = this.nid;
        b.status = this.status;

        // comments_num comes straight from the cover, so it keeps its default until a cover has
        // loaded.
        if (this.bookCover != null)
        {
            b.comments_num = this.bookCover.commentsNum;
        }
        return b;
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {
        int vid = v.getId();

        Intent intent;
        Bundle bundle;
        switch (vid)
        {
        case R.id.button_back: // 返回
            this.finish();
            break;
        case R.id.desk_left: // 首页
            intent = new Intent(this, ActMain.class);
            // CLEAR_TOP returns to an ActMain already in the task by closing the activities above
            // it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            break;
        case R.id.site: // 分站文本
        	// Before the cover has loaded there is no site to open.
        	if (bookCover == null) break;
        	String ns = bookCover.site;
			if(bookCover.site.indexOf("www.")==-1 && bookCover.site.indexOf("://")==-1) {
				ns = "http://www."+bookCover.site.substring(0);
			} else {
				if(bookCover.site.indexOf("://")==-1){
					ns = "http://"+bookCover.site.substring(0);
				}
			}
	        // ACTION_VIEW leaves the choice of app for the link to the system.
	        Uri uri = Uri.parse(ns);
	        Intent it = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(it);
            break;
        case R.id.btn_last_chapter: // 跳转至最新章节
        case R.id.tv_catalog: // 跳转到目录
            intent = new Intent(this, ActCatalogList.class);
            bundle = new Bundle();
            bundle.putSerializable("cover", this.createBookFromFields());
            // The catalog opens at sequence 0. The last-chapter row passes chapterCount - 1 instead,
            // the zero-based index of the last chapter (chapterCount 120 gives 119).
            if (vid == R.id.tv_catalog)
            {
                bundle.putInt("sequence", 0);
            }
            else
            {
                bundle.putInt("sequence", this.chapterCount - 1);
                bundle.putBoolean("is_last_chapter", true);
            }
            // fromCover tells the catalog to start the reader itself rather than return a result
            // to this screen.
            bundle.putBoolean("fromCover", true);

            bundle.putInt("nid", this.nid);

            intent.putExtras(bundle);
            this.startActivity(intent);
            break;
        case R.id.btn_sub: // 订阅图书
        	boolean result;
            // The subscription toggles. A book already on the shelf is removed and its download
            // suspended. Otherwise the current fields are added as a new shelf book.
            if (this.bookDao.isSubscribed(this.gid))
            {
                Integer[] gids = new Integer[1];
                gids[0] = Integer.valueOf(this.gid);
                this.bookDao.deleteBooks(gids);
                this.subscribeButton.setBackgroundResource(R.drawable.btn_book_sub);
                this.showToast(this.getString(R.string.shelf_sub_remove));
                //取消下载
                DownloadService service = ProApplication.getDownloadService();
                // Without a running download service, only the shelf entry is removed. The
                // download button is reset only when a service was there to suspend.
                if(service != null){
                    service.suspendTask(this.gid);
                    this.downloadButton.setBackgroundResource(R.drawable.btn_book_download);
                    this.downloadButton.setEnabled(true);
                    this.downloadButton.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // A failed add leaves the button and toast unchanged.
                result = this.bookDao.addBook(this.createBookFromFields());
                if (result)
                {
                    this.subscribeButton.setBackgroundResource(R.drawable.btn_book_subed);
                    this.showToastResId(R.string.shelf_sub_success);

                }
            }
            break;
        case R.id.btn_read: // 阅读小说
            intent = new Intent(this, ActNovel.class);
            bundle = new Bundle();

            Book b;
            // A subscribed book is read from the database so that its saved sequence and offset
            // carry over. An unsubscribed book starts at chapter 0.
            boolean isSubscribe = this.bookDao.isSubscribed(this.gid);
            if (isSubscribe)
            {
                b = this.bookDao.getBook(this.gid);
            }
            else
            {
                b = this.createBookFromFields();
            }

            // A stored sequence of -1 is treated as no saved position, so reading starts at 0
            // without an offset.
            if (isSubscribe && b.sequence != -1)
            {
                bundle.putInt("sequence", b.sequence);
                bundle.putInt("offset", b.offset);
            }
            else
            {
                bundle.putInt("sequence", 0);
            }

            bundle.putSerializable("book", b);

            bundle.putInt("nid", b.nid);

            intent.putExtras(bundle);

            this.startActivity(intent);
            break;
        case R.id.btn_download: // 下载小说
            boolean isBookSub = this.bookDao.isSubscribed(this.gid);
            Logger.d("BookCover", "isBookSubed:" + isBookSub);
            // Downloading needs the book on the shelf, so an unsubscribed book is added first. If
            // that add fails, the click ends without creating a task.
            if (!isBookSub)
            {
                result = this.bookDao.addBook(this.createBookFromFields());
                if (result)
                {
                    this.subscribeButton.setBackgroundResource(R.drawable.btn_book_subed);
                    this.showToast(this.getString(R.string.shelf_sub_success));
                }
                else
                {
                    break;
                }
            }
            
            if (this.downloading)
            {
                this.showToast(this.getString(R.string.catalog_download_singletask));
                break;
            }
            // The task is added, resumed and its saved download index set to 0, in this order. The
            // button is then hidden and disabled so the same click cannot start a second task.
            Book book = this.createBookFromFields();
            BookHelper.addDownloadTask(this, book, new DownloadItem(), true);
            BookHelper.resumeDownload(this, book);
            BookHelper.saveDownIndex(this, book.gid, 0);
            this.downloadButton.setVisibility(View.INVISIBLE);
            this.downloadButton.setBackgroundResource(R.drawable.btn_book_downloading);
            this.downloadButton.setEnabled(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cover);

        // Defaults to 0 when the extra is missing.
        this.gid = this.getIntent().getIntExtra("gid", 0);
        this.bookDao = com.ixtetia.novel.chapterdb.BookStore.getInstance(this);

        this.coverImage = (NetworkImageView) this.findViewById(R.id.iv_cover_img);
        this.nameView = (TextView) this.findViewById(R.id.tv_book_name);
        this.categoryView = (TextView) this.findViewById(R.id.tv_category);
        this.authorView = (TextView) this.findViewById(R.id.tv_author);
        this.statusView = (TextView) this.findViewById(R.id.tv_status);
        this.updateTimeView = (TextView) this.findViewById(R.id.tv_updatetime);
        this.descView = (TextView) this.findViewById(R.id.tv_desc);
        this.lastChapterView = (TextView) this.findViewById(R.id.tv_last_chapter);
        this.siteView = (TextView) this.findViewById(R.id.tv_site);
        this.siteLinkView = (TextView) this.findViewById(R.id.site);
        this.downloadButton = (Button) this.findViewById(R.id.btn_download);
        this.subscribeButton = (Button) this.findViewById(R.id.btn_sub);
        this.readButton = (Button) this.findViewById(R.id.btn_read);
        ImageView background = (ImageView) this.findViewById(R.id.book_bg);
        background.setImageResource(R.drawable.book_bg);

        TextView backBtn = (TextView) this.findViewById(R.id.button_back);
        TextView homeBtn = (TextView) this.findViewById(R.id.desk_left);

        this.catalogButton = (TextView) this.findViewById(R.id.tv_catalog);
        this.lastChapterLayout = (LinearLayout) this.findViewById(R.id.btn_last_chapter);

        backBtn.setBackgroundResource(R.drawable.btn_back);
        homeBtn.setBackgroundResource(R.drawable.menu);
        // Sets the placeholder shown until the image arrives and the image shown if loading fails.
        coverImage.setDefaultImageResId(R.drawable.cover_default);
        coverImage.setErrorImageResId(R.drawable.cover_error);

        this.siteLinkView.setOnClickListener(this);
        this.lastChapterLayout.setOnClickListener(this);
        this.catalogButton.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.subscribeButton.setOnClickListener(this);
        this.readButton.setOnClickListener(this);

        // The button reflects the database before the cover loads, because the subscription check
        // needs only gid.
        this.updateSubscribeButton();

        //loading view
        LoadingPage loadingPage = new LoadingPage(this,
            (ViewGroup) this.findViewById(R.id.details_content));

        // The loading page covers details_content while BookCoverLoadTask runs.
        loadingPage.runCallable(new BookCoverLoadTask(this));
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Reuses this activity for another book: gid is replaced and loading reruns, but views are
        // not looked up again. Fields copied from the previous cover remain until the new load
        // fills them.
        this.gid = intent.getIntExtra("gid", 0);
        this.bookDao = com.ixtetia.novel.chapterdb.BookStore.getInstance(this);

        this.updateSubscribeButton();
        LoadingPage loadingPage = new LoadingPage(this,
            (ViewGroup) this.findViewById(R.id.details_content));

        loadingPage.runCallable(new BookCoverLoadTask(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume starts a new thread running downloadCheckRunnable. The button is also refreshed,
        // since another screen may have changed the subscription.
        new Thread(this.downloadCheckRunnable).start();
        this.updateSubscribeButton();
    }

}
