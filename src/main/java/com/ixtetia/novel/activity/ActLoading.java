/*
 * Shows a random splash image while starting app-wide work, then hands off to the next screen.
 * onCreate starts the dynamic parameter task, gets and prepares the BookStore, registers itself
 * with ProApplication, and starts the update service and the shortcut task. It also places a
 * splash ad with LoadingSplashListener attached. openNextActivity takes this activity and picks
 * ActFindBooks when the shelf holds no books, or ActMain otherwise, finishing the activity in both
 * cases.
 */
package com.ixtetia.novel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adsmogo.splash.AdsMogoSplash;
import com.adsmogo.util.AdsMogoSplashMode;
import com.ixtetia.novel.R;
import com.ixtetia.novel.app.ProApplication;
import com.ixtetia.novel.chapterdb.BookStore;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.service.CheckNovelUpdateService;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.DynamicParamTask;

import java.util.Random;

public class ActLoading extends ActivityFrame {
    private ImageView splashImage;
    BookStore bookStore;
    /**
     * onCreate picks one of these with nextInt over the array length, so the index is 0 to 3.
     */
    private int[] splashImages = { 
    		R.drawable.widget_loading_1, 
    		R.drawable.widget_loading_2, 
    		R.drawable.widget_loading_3, 
    		R.drawable.widget_loading_4,
};
    
    Handler splashHandler = new Handler();
    
    // Opens the find-books page when the shelf is empty, otherwise the main page
    static void openNextActivity(ActLoading loading) {
        // An empty shelf opens ActFindBooks with from_bookrack false, so its back action starts
        // ActMain instead of just closing.
        if (loading.bookStore.getBookCount() == 0) {
            Intent intent = new Intent(loading, ActFindBooks.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_bookrack", false);
            intent.putExtras(bundle);
            loading.startActivity(intent);
            loading.finish();
        } else {
            // Otherwise the launch intent itself is retargeted to ActMain, so its extras and
            // action carry over.
            Intent intent = loading.getIntent();
            intent.setClass(loading, ActMain.class);
            loading.startActivity(intent);
            loading.finish();
        }
    }
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        
        // 动态参数的设置
  		DynamicParamTask timeTask = new DynamicParamTask(this);
  		timeTask.execute();
        
        // openNextActivity depends on bookStore, so it must be set here.
        bookStore = BookStore.getInstance(this);
        
        ProApplication app = (ProApplication) ProApplication.getAppContext();
		app.setActivity(this);
        
        splashImage = (ImageView) findViewById(R.id.activity_loading_splash_image);
        int idx = new Random().nextInt(splashImages.length);
        splashImage.setBackgroundResource(splashImages[idx]);
        AppUtils.init(this);
        bookStore.prepare();
        CheckNovelUpdateService.start(this);
        
        new LoadingShortcutTask(this).execute();
        
        LinearLayout view = (LinearLayout) findViewById(R.id.activate_splashv_layout);
        // The ad sits in the splash layout at 240 by 320 in TOP mode, and LoadingSplashListener
        // receives its events.
        new AdsMogoSplash(this,AppConfig.mogoAppId,
                view, 240, 320,
                AdsMogoSplashMode.TOP).setAdsMogoSplashListener(new LoadingSplashListener(this));
        
  
    }
    
    Runnable toMainTask = new LoadingSplashRunnable(this);

    @Override
    protected void onDestroy() {
    	// Requests a garbage collection before teardown, which the VM may ignore.
    	System.gc();
        super.onDestroy();
    }

}
