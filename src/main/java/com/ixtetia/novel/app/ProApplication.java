/*
 * Sets up process-wide state when the app starts and exposes it through static fields and getters.
 * onCreate stores the application instance, initializes AppConfig, reads the version and channel,
 * sets up the request queue and image cache, and loads preference settings. setActivity records
 * the foreground activity and its display metrics.
 */
package com.ixtetia.novel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.adsmogo.util.L;
import com.ixtetia.novel.activity.ActivityBase;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.imagecache.ImageCacheManager;
import com.ixtetia.novel.imagecache.RequestQueueHolder;
import com.ixtetia.novel.service.DownloadService;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.PreferenceHelper;

public class ProApplication extends Application {
	private Activity currentActivity;
	public static PreferenceHelper settings;
	public static int appVersion;
	public static String channel;
	/**
	 * 5 * 1024 * 1024 = 5,242,880, the size passed to the image cache.
	 */
	private static int imageCacheSize = 5 * 1024 * 1024;
	private static DisplayMetrics displayMetrics;

	private static DownloadService downloadService;

	/**
	 * Null until setDownloadService is called.
	 */
	public static DownloadService getDownloadService() {
		return downloadService;
	}

	public static void setDownloadService(DownloadService downloadService) {
		ProApplication.downloadService = downloadService;
	}

	private static ProApplication appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public final void setActivity(Activity activity) {
		currentActivity = activity;
		// Metrics are measured again from each new activity's window, so they stay null until the
		// first setActivity call.
		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		AppConfig.init(this);
		appVersion = ActivityBase.getAppVersion(this);
		channel = ActivityBase.getChannel(this);
		RequestQueueHolder.init(this);
		ImageCacheManager.getInstance().initCache(AppConfig.imageCacheDir, imageCacheSize,
				ImageCacheManager.ImageCacheType.COMPLEX);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		settings = new PreferenceHelper(prefs);
		// The saved readedCount is loaded only when the in-memory count is still 0, so a count
		// AppConfig already holds is not overwritten.
		if (AppConfig.readCount == 0) {
			AppConfig.readCount = settings.getInt("readedCount");
			Logger.d("readedCount", "pfps readedCount value :"
					+ AppConfig.readCount);
		}
		L.debug = false;
	}
}
