/*
 * Shows a screen for one book given by the gid extra, with two containers, a loading view and an
 * empty view. When the book is subscribed, onCreate reads it from the shelf database. Otherwise it
 * builds a bare Book carrying only the gid, then starts BookListTask and a LoadingPage running
 * BookOverLoadTask. showConfirmDialog lets the user confirm or cancel an action on a chosen
 * chapter.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.view.LoadingPage;

import java.util.ArrayList;

public class ActBookOver extends ActivityFrame { 
    com.ixtetia.novel.chapterdb.BookStore bookDao; 
	private Book book;  
    ArrayList chapters;
    String tag2 = "ActBookOver";
    ViewGroup containerA;
    ViewGroup containerB;
    View loadingView;
    View emptyView; 
    ArrayList shelfBooks;
    int gid;
    Handler uiHandler = new Handler(); 

    // asks the user to confirm before acting on the chosen chapter
    static void showConfirmDialog(ActBookOver over, SearchChapter chapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(over);
        builder.setTitle(over.getString(R.string.dialog_title));
        builder.setMessage(over.getString(R.string.dialog_message));
        builder.setPositiveButton(over.getString(R.string.dialog_ok), new DeleteCacheConfirmListener(over, chapter));
        builder.setNegativeButton(over.getString(R.string.dialog_cancel), new NoOpDialogClickListener(over));
        builder.show();
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bookover);
		containerA = (ViewGroup) this.findViewById(R.id.tuijian_container_a); 
		containerB = (ViewGroup) this.findViewById(R.id.tuijian_container_b); 
		loadingView = this.findViewById(R.id.tuijian_loading);
		emptyView = this.findViewById(R.id.__empty_view);
		
        this.bookDao = com.ixtetia.novel.chapterdb.BookStore.getInstance(this); 
		if (this.getIntent() != null) {
			gid = this.getIntent().getIntExtra("gid", 0);
		}

        // A missing or zero gid is replaced by a fixed default id, so the branches below always
        // see a nonzero gid.
        if (gid == 0) {
            gid = 8783053;
        }
		if (gid != 0 && this.bookDao.isSubscribed(gid)) {
			book = this.bookDao.getBook(gid);
		} else if (gid != 0 ) {
			book = new Book();
			book.gid = gid; 
		}
		new BookListTask(this).executeParallel();   
		//loading view
        LoadingPage loadingPage = new LoadingPage(this);
        loadingPage.runCallable(new BookOverLoadTask(this));	
	} 
	
    @Override
    protected void onDestroy(){
        super.onDestroy(); 
    } 
}
