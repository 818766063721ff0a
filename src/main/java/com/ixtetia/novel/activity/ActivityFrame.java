/*
 * Base activity that shares screen brightness, screen-off timeout, a reused toast and a banner ad
 * slot across the app's screens. onCreate adds each activity to ActivityStack, and finish removes
 * it. The first onResume after the app comes to the front (static initialized false) loads the
 * default preferences, may switch system brightness to manual, and saves the system screen-off
 * timeout before overriding it. Every onResume then sets this window's brightness. When onStop
 * finds the app's process no longer in the foreground, it clears initialized and restores
 * brightness and timeout.
 */
package com.ixtetia.novel.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adview.AdsMogoLayout;
import com.baidu.mobads.AdView;
import com.ixtetia.novel.R;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.util.ActivityStack;
import com.ixtetia.novel.util.BaiduAdListener;
import com.ixtetia.novel.util.Logger;
import com.ixtetia.novel.util.MogoAdListener;
import com.ixtetia.novel.util.NetworkState;
import com.ixtetia.novel.util.ThemeResolver;
import com.ixtetia.novel.util.WeightedRandom;

import java.util.List;

/**
 * Activity的基类
 */
public abstract class ActivityFrame extends ActivityBase {
    /**
     * Log tag for the brightness logging; protected and non-final, so subclasses can replace it.
     */
    protected String tag = "ActivityFrame";

    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread, so
     * posted work runs there.
     */
    protected Handler handler = new Handler();

    /**
     * Theme mode seen at the last updateLastTag call; null until then, so the first call reports a
     * change.
     */
    private String lastTag;

    /**
     * Created lazily by the first show call and then reused, so a new message replaces the one on
     * screen.
     */
    private Toast toast;

    /**
     * Static, so shared by all activities: the system brightness read by initBrightness, used in
     * onResume when no screen_bright preference is stored.
     */
    protected static int savedBrightness = 0;

    /**
     * Whether system auto brightness was on before initBrightness switched it to manual;
     * resetBrightnessAuto uses it to switch back.
     */
    private static boolean wasAutoBrightness;

    /**
     * Loaded once in the first onResume; restoreBrightness reads it, so it depends on onResume
     * having run first.
     */
    private static SharedPreferences preferences;

    /**
     * System screen-off timeout in milliseconds, saved in onResume and written back by
     * restoreBrightness; 300000 (five minutes) until a value is read.
     */
    private static int screenOffTimeout = 300000;

    /**
     * False until the first onResume; onStop resets it when the app leaves the foreground, so the
     * setup block runs again on return.
     */
    protected static boolean initialized;

    // 广告容器
    protected RelativeLayout adContainer;

    /**
     * Both ad views are built in setContentView, and only when the layout has the ad container;
     * refreshAds keeps one of them attached at a time.
     */
    protected AdsMogoLayout adsMogoLayout;

    protected AdView adView;

    /**
     * 1 for ActMain, 2 for ActNovel, 0 for any other subclass; handed to both ad listeners.
     */
    protected int adType;

    protected void onLayoutReady() {

    }

    /**
     * Returns 0 if the setting cannot be read, which onResume treats as below its floor of 20.
     */
    private int getScreenBrightness(Activity mActivity) {
        int nowBrightnessValue = 0;
        ContentResolver resolver = mActivity.getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(tag, nowBrightnessValue + "===nowBrightnessValue===getScreenBrightness");
        return nowBrightnessValue;
    }

    /**
     * Writes the system-wide setting, so it outlasts this activity until restoreBrightness writes
     * the saved value back.
     */
    private void setScreenOffTimeout(int time) {
        android.provider.Settings.System.putInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
    }

    /**
     * Maps a 0–255 value to the window's 0–1 scale: 128 gives about 0.50 and 255 gives 1.0. The
     * input -1 gives a value below 0, which removes the window override so the system brightness
     * applies. Only this activity's window is affected.
     */
    public static void setScreenBrightness(Activity mActivity, int brightness) {
        Window mWindow = mActivity.getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        float f = brightness / (float) 255;
        mParams.screenBrightness = f;
        mWindow.setAttributes(mParams);
    }

    private static boolean isAutoBrightnessMode(Activity mActivity) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * Returns 0 if the setting is missing, and that 0 is then what restoreBrightness writes back.
     */
    private int getScreenOffTimeout() {
        int nowTimeoutValue = 0;
        try {
            nowTimeoutValue = android.provider.Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return nowTimeoutValue;
    }

    /**
     * Falls back to "0.0.0" when the package lookup fails.
     */
    public String getVersionName() {
        String version = "0.0.0";
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing. Each
     * call sets its own duration.
     */
    protected final void showToastResId(int resId) {
        if (toast == null) {
            toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public final void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * setDuration on the reused toast is needed, because a toast last shown as short would
     * otherwise stay short.
     */
    public final void showLongToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.remove(this);
    }

    protected final void refreshAds() {
        // 检查无网络
        if (NetworkState.networkType == -1) {
            if (adContainer != null) {
                hideAds();
            }
            return;
        }

        // The ad views exist only when setContentView found the ad container, so screens without
        // one stop here.
        if (adContainer == null || adView == null || adsMogoLayout == null) {
            return;
        }
        Logger.d("ads", "adview state :" + adContainer.getVisibility());
        adContainer.setVisibility(View.VISIBLE);
        ViewParent parent;
        // Draws a weighted pick between the two rates. Only a result equal to mogoRate but not to
        // baiduRate shows the Mogo layout; any other result, including every draw when the two
        // rates are equal, shows the Baidu view.
        WeightedRandom randomAdmir = WeightedRandom.getInstance(AppConfig.baiduRate, AppConfig.mogoRate);
        int result = randomAdmir.pick();
        if (result != AppConfig.baiduRate && result == AppConfig.mogoRate) {
            // The other view is detached only if this container holds it, and the chosen view is
            // added only when it has no parent, because adding a view that already has a parent
            // throws.
            if ((parent = adView.getParent()) != null && adContainer.equals(parent)) {
                adContainer.removeView(adView);
            }
            if (adsMogoLayout.getParent() == null) {
                adContainer.addView(adsMogoLayout, -1, -2);
            }
        } else {
            if ((parent = adsMogoLayout.getParent()) != null && adContainer.equals(parent)) {
                adContainer.removeView(adsMogoLayout);
            }
            if (adView.getParent() == null) {
                adContainer.addView(adView, -1, -2);
            }
        }
    }

    /**
     * removeAllViews detaches both ad views, so the next refreshAds finds the chosen view
     * parentless and adds it again.
     */
    protected final void hideAds() {
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true once for each change of ThemeResolver.mode and records the new mode, so callers
     * can reapply the theme only when it changed.
     */
    protected final boolean updateLastTag() {
        boolean result = false;
        if (!ThemeResolver.mode.equals(lastTag)) {
            result = true;
        }
        if (result) {
            lastTag = ThemeResolver.mode;
        }
        return result;
    }

    /**
     * Records whether system auto brightness is on, switches it to manual, then saves the current
     * system brightness for onResume.
     */
    protected final void initBrightness() {
        wasAutoBrightness = isAutoBrightnessMode(this);
        Logger.d(tag, wasAutoBrightness + "");
        if (wasAutoBrightness) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        savedBrightness = getScreenBrightness(this);
    }

    /**
     * Resets brightness only under the same condition that makes onResume run initBrightness
     * (auto_brightness off), but always writes back the saved system timeout.
     */
    protected final void restoreBrightness() {
        if (!preferences.getBoolean("auto_brightness", true)) {
            resetBrightnessAuto();
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
    }

    /**
     * Removes the window override with -1, and turns system auto brightness back on only if it was
     * on before initBrightness.
     */
    protected final void resetBrightnessAuto() {
        setScreenBrightness(this, -1);
        if (wasAutoBrightness) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Both orientations request portrait, so the screen stays upright after any configuration
        // change.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.baidu.mobstat.e.c(this);
        // Window features must be requested before content is set, so subclasses have to call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.add(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.baidu.mobstat.e.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.baidu.mobstat.e.a(this);
        // Runs once for each foreground session: the first resume after launch, or the first after
        // onStop saw the app in the background.
        if (!initialized) {
            initialized = true;
            preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            if (!preferences.getBoolean("auto_brightness", true)) {
                initBrightness();
            }

            // Saved before the override so that restoreBrightness can put the user's value back.
            screenOffTimeout = getScreenOffTimeout();
            // Defaults to 5 when unset. Values of 0 or below leave the system timeout alone, 4
            // sets 400000 ms, and 3 or any other positive value sets 300000 ms.
            int offMode = preferences.getInt("novel_screen_off_timeout", 5);
            if (offMode > 0) {
                switch (offMode) {
                case 3:
                    setScreenOffTimeout(5 * 60 * 1000);
                    break;
                case 4:
                    setScreenOffTimeout(400000);
                    break;
                default:
                    setScreenOffTimeout(5 * 60 * 1000);
                    break;
                }
            }
        }
        // With auto brightness off, the window gets screen_bright plus 20 (100 becomes 120, about
        // 0.47 of full); with no stored value it gets the saved system brightness if that is at
        // least 20, otherwise 20. With auto brightness on, -1 removes the override.
        if (preferences != null && !preferences.getBoolean("auto_brightness", true)) {
            int screenBrightness = preferences.getInt("screen_bright", -1);
            if (screenBrightness >= 0) {
                screenBrightness += 20;
                setScreenBrightness(this, screenBrightness);
            } else if (savedBrightness >= 20) {
                setScreenBrightness(this, savedBrightness);
            } else {
                setScreenBrightness(this, 20);
            }
        } else {
            setScreenBrightness(this, -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 判断程序是否在后台运行
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean isAppRunning = false;
        String MY_PKG_NAME = getApplicationContext().getPackageName();
        // The app counts as in front only if a process named after the package has
        // IMPORTANCE_FOREGROUND; a null list or no match counts as background.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(MY_PKG_NAME)) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        isAppRunning = true;
                        break;
                    }
                }
            }
        }
        // Clearing initialized makes the next onResume run the setup again, and restoreBrightness
        // puts the system settings back in the meantime.
        if (!isAppRunning) {
            initialized = false;
            restoreBrightness();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Layouts without R.id.ad_container_view get no ad views, and refreshAds then returns
        // early.
        adContainer = (RelativeLayout) findViewById(R.id.ad_container_view);
        if (adContainer != null) {
            if (this instanceof ActMain) {
                adType = 1;
            } else if (this instanceof ActNovel) {
                adType = 2;
            }

            // Both providers are created up front; refreshAds decides which one is attached.
            adsMogoLayout = new AdsMogoLayout(this, AppConfig.mogoAppId);
            adsMogoLayout.setAdsMogoListener(new MogoAdListener(adType));

            adView = new AdView(this);
            adView.setListener(new BaiduAdListener(adType));
        }
    }
}
