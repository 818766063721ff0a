/*
 * Static helpers used across the app: dp conversion, default-preference reads and writes, duration
 * and title text formatting, view show and hide, bitmap release, chapter-cache checks and launcher
 * shortcut setup. Theme preferences go through MainTheme: the save methods store ints, and the
 * getters map them back with fromFlag. init fills shared static state, namely screen size,
 * AppConfig.readMode and NetworkState.networkType, from the context it is given. Every preference
 * write here uses commit, so it finishes synchronously before returning.
 */
package com.ixtetia.novel.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.config.AppConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App utils
 * <p>
 */
public final class AppUtils
{
    public static int cacheLimit = 384000;

    /**
     * Pixel area and width of the display, filled by initScreenSize. Both stay 0 until it runs.
     */
    public static int screenArea = 0;
    public static int screenWidth = 0;
    
    /**
     * Seconds per day, hour and minute: 86400 = 24 × 3600 and 3600 = 60 × 60.
     */
    public static long daySeconds = 86400L;
    public static long hourSeconds = 3600L;
    public static long minuteSeconds = 60L;
    
    public static int dpToPx(Context context, float dp)
    {
        // Multiplies by the display density and adds 0.5 before the int cast, so positive results
        // round to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }
    
    public static long getPrefLong(Context context, String key, long defaultValue)
    {
        long value = defaultValue;
        
        // Falls back to defaultValue when key is absent. A key stored as a non-long type makes
        // getLong throw ClassCastException.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        value = preferences.getLong(key, defaultValue);
        
        return value;
    }

    public static String formatDuration(long milliseconds)
    {
        // Each unit is found by removing all larger units before dividing. For example, 90061001
        // ms gives 1 day, 1 h, 1 min, 1 s and 1 ms, rendered as "01 天01 小时01 分01 秒001 毫秒". Days of
        // 100 or more print all their digits.
        long days = milliseconds / 86400000L;
        long hours = (milliseconds - 86400000L * days) / 3600000L;
        long minutes = (milliseconds - 86400000L * days - 3600000L * hours)
                / 60000L;
        long seconds = (milliseconds - 86400000L * days - 3600000L * hours - 60000L
                * minutes) / 1000;
        long millis = milliseconds - 86400000L * days - 3600000L * hours
                - 60000L * minutes - 1000 * seconds;

        StringBuffer sb = new StringBuffer();
        
        String d = "";
        d = days < 10 ? "0" + days : "" + days;
        
        String h = "";
        h = hours < 10 ? "0" + hours : "" + hours;
        
        String min = "";
        min = minutes < 10 ? "0" + minutes : "" + minutes;
        
        String s = "";
        s = seconds < 10 ? "0" + seconds : "" + seconds;
        
        String twoDigitMs = "";
        twoDigitMs = millis < 10 ? "0" + millis : "" + millis;
        
        String threeDigitMs = "";
        // The two-digit millis are padded once more when below 100, so 1 becomes "01" and then
        // "001", 50 becomes "050", and 500 stays "500".
        threeDigitMs = millis < 100 ? "0" + twoDigitMs : "" + twoDigitMs;
        
        sb.append(d).append(" 天").append(h).append(" 小时").append(min).
        append(" 分").append(s).append(" 秒").append(threeDigitMs).append(" 毫秒");

        return sb.toString();
    }
    
    public static String cleanTitle(String title)
    {
        // A null title throws NullPointerException here. For example, "  ..Hello " trims to
        // "..Hello", loses both dots in the punctuation loop, and returns "Hello".
        title = title.trim();
        
        int index = title.indexOf("");
        if (index != -1)
        {
            index += 0;
            title = title.substring(index).trim();
        }
        
        // Drops one leading character per pass while the title starts with any of the three
        // whitespace literals.
        while (title.indexOf("　") == 0 ||
                title.indexOf(" ") == 0 ||
                title.indexOf("\t") == 0)
        {
            title = title.substring(1);
        }
        
        try {
            // ^\p{Punct} matches one ASCII punctuation character at the start. The matcher is
            // rebuilt on each shortened string, so a run such as "!!" is removed one character at
            // a time. An empty title matches nothing.
            String regex = "^\\p{Punct}";
            Pattern p = Pattern.compile(regex, Pattern.UNIX_LINES);
            
            Matcher m = p.matcher(title);
            
            while (m.find())
            {
                title = title.substring(1);
                m = p.matcher(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Removing punctuation can expose new leading whitespace, as in ". Hello", so the
        // whitespace loop runs a second time.
        while (title.indexOf("　") == 0 ||
                title.indexOf(" ") == 0 ||
                title.indexOf("\t") == 0)
        {
            title = title.substring(1);
        }
        
        return title.trim();
    }

    
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // 明天
    public static Date nextDay(Date date){
        // Adds one calendar day in the default time zone and lets Calendar roll the month and year
        // over. The argument Date is not changed; a new Date is returned.
        Calendar calendar = Calendar.getInstance();  
        calendar.setTime(date);  
        calendar.add(Calendar.DATE, 1);  
        date = calendar.getTime();
        return date;
    }
    
    public static void savePreTheme(MainTheme theme, Context context)
    {
        // The ordinal equals number for all six MainTheme constants, so getPreTheme's fromFlag
        // lookup gives back the same theme.
        int themeFlag = theme.ordinal();
        PreferenceManager.getDefaultSharedPreferences(context).
        edit().putInt("pre_theme", themeFlag).commit();
    }
    
    /**
     * Stores the raw flag. A flag that matches no theme reads back from getCurrentTheme as theme1.
     */
    public static void saveCurrentTheme(int themeFlag, Context context)
    {
        PreferenceManager.getDefaultSharedPreferences(context).
        edit().putInt("cur_theme", themeFlag).commit();
    }
    
    public static MainTheme getPreTheme(Context context)
    {
        MainTheme theme = MainTheme.theme1;
        // A missing key reads as 0, which fromFlag maps to theme1. The initial theme1 is always
        // replaced by this lookup.
        int flag = PreferenceManager.getDefaultSharedPreferences(context).getInt("pre_theme", 0);
        theme = MainTheme.fromFlag(flag);
        
        return theme;
    }

    public static MainTheme getCurrentTheme(Context context)
    {
        MainTheme theme = MainTheme.theme1;
        int flag = PreferenceManager.getDefaultSharedPreferences(context).getInt("cur_theme", 0);
        theme = MainTheme.fromFlag(flag);
        
        return theme;
    }
    
    /**
     * Start values read at launch: the screen size, the saved reading mode and the network type.
     */
    public static void init(Context context)
    {
        initScreenSize(context);
        // readMode receives the current theme's number, 0 to 5. networkType is -1 when there is no
        // active network; otherwise it is the ConnectivityManager type constant.
        AppConfig.readMode = getCurrentTheme(context).number;
        NetworkInfo netInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        NetworkState.networkType = netInfo == null ? -1 : netInfo.getType();
    }

    public static void initScreenSize(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 × 1920 display gives an area of 2073600.
        screenArea = dm.widthPixels * dm.heightPixels;
        screenWidth = dm.widthPixels;
    }
    
    public static void showWithFade(Context context, View view)
    {
        // The view is made visible before the animation is loaded, so it still appears if anim is
        // null.
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.download_fade);
        LinearInterpolator interpolator = new LinearInterpolator();
        if (anim != null)
        {
            anim.setInterpolator(interpolator);
            view.startAnimation(anim);
        }
    }

    public static void putPrefLong(Context context, String key, Long value)
    {
        final SharedPreferences pres = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pres.edit();
        // value is unboxed for putLong, so a null Long throws NullPointerException.
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static void hideView(View view)
    {
        view.setVisibility(View.GONE);
        // Cancels any animation still running on the view, such as a fade from showWithFade, as it
        // is hidden.
        view.clearAnimation();
    }
    
    public static void recycleBackground(ImageView imageView)
    {
        Drawable background = imageView.getBackground();
        // Returns without doing anything unless the background is a BitmapDrawable whose bitmap
        // exists and is not yet recycled. After recycle the bitmap cannot be drawn, so the view
        // must not display that background again.
        if (background == null || !(background instanceof BitmapDrawable))
            return;

        BitmapDrawable bd = (BitmapDrawable) background;
        if (bd.getBitmap() == null || bd.getBitmap().isRecycled())
            return;

        bd.getBitmap().recycle();
    }

    public static boolean hasBookChapterCache(Context context, int bookid)
    {
        boolean isCached = false;
        // For example, bookid 42 checks for the database file book_chapter_42. getDatabasePath
        // only builds a path and creates nothing.
        String name = "book_chapter_" + bookid;
        isCached = databaseExists(context, name);
        return isCached;
    }
    
    private static boolean databaseExists(Context context, String name)
    {
        boolean exist = false;
        // Any exception while building or probing the path is logged and reported as false.
        try
        {
            File file = context.getDatabasePath(name);
            if (file != null && file.exists())
            {
                exist = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return exist;
    }
    
    public static void addLauncherShortcut(Context mContext)
    {
        boolean isInstallShortCut = false;
        // Queries two launcher favorites providers for an existing entry, and broadcasts
        // INSTALL_SHORTCUT only when neither returns a row. The first query matches the literal
        // title; the second matches the app_name string. A null cursor, as from an absent
        // provider, counts as not installed.
        final ContentResolver cr = mContext.getContentResolver();
        final String AUTHORITY = "com.android.launcher2.settings";
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/favorites?notify=true");
        Cursor cursor = cr.query(CONTENT_URI, new String[]
        { "title", "iconResource" }, "title=?", new String[]
        { "IxteTiaNovel" }, null);
        if (cursor != null && cursor.getCount() > 0)
        {
            isInstallShortCut = true;
        }
        // Each cursor is closed right after its count is read, whether or not it has rows.
        if (cursor != null)
        {
            cursor.close();
        }

        if (!isInstallShortCut)
        {
            final String OLD_AUTHORITY = "com.android.launcher.settings";
            Uri OLD_CONTENT_URI = Uri.parse("content://" + OLD_AUTHORITY
                    + "/favorites?notify=true");
            Cursor oldCursor = cr.query(OLD_CONTENT_URI, new String[]
            { "title", "iconResource" }, "title=?",
                    new String[]
                    { mContext.getString(R.string.app_name) }, null);
            if (oldCursor != null && oldCursor.getCount() > 0)
            {
                isInstallShortCut = true;
            }
            if (oldCursor != null)
            {
                oldCursor.close();
            }
        }
        
        if (isInstallShortCut == false)
        {
            Intent intent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");

            // 不允许重复创建
            intent.putExtra("duplicate", false);

            // 应用名称
            String appName = mContext.getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

            // 快捷方式的图标
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    mContext, R.drawable.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

            // 需要运行的应用
            Intent appIntent = new Intent(mContext, mContext.getClass())
                    .setAction(Intent.ACTION_MAIN);
            // appIntent targets mContext's own class, so the shortcut opens whichever activity was
            // passed in. The two flags start that activity in its own task.
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            appIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);

            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Returns the system TIME_12_24 value ("12" or "24"), or "24" when the setting is unset or
     * empty. Returns null if reading the setting throws.
     */
    public static String getTimeFormat(Context mContext) {
        String timeFormat;
        try {
            timeFormat = android.provider.Settings.System.getString(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.TIME_12_24);
            boolean isMalformedFormat = timeFormat == null
                    || timeFormat.length() == 0;
            if (isMalformedFormat) {
                timeFormat = "24";
            }
        } catch (Exception e) {
            timeFormat = null;
            e.printStackTrace();
        }
        return timeFormat;
    }
}
