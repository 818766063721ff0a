package com.ixtetia.novel.config;

import android.content.Context;

import java.io.File;

/**
 * Process-wide settings: the storage folders, the online ad parameters, and the reader's state.
 */
public class AppConfig {
    /** Cover image cache folder, ends with "/". */
    public static String imageCacheDir;
    /** Chapter files, one folder per book: bookDir + gid + "/" + sequence + ".text". */
    public static String bookDir;
    /** Cached lists from the book server, ends with "/". */
    public static String cachePath;

    /** Chapters read, kept across starts as "readedCount". */
    public static int readCount;
    public static int adBannerCount = 3;
    public static int adInterstitialCount = 20;
    public static int baiduRate = 0;
    public static int mogoRate = 1;
    public static String mogoAppId;

    /** Reading mode 0..4, 4 being the night mode. */
    public static int readMode;
    public static int fontSize = 20;

    public static void init(Context context) {
        String root = context.getFilesDir().getAbsolutePath();
        imageCacheDir = root + "/image/";
        bookDir = root + "/book/";
        cachePath = root + "/cache/";
        new File(imageCacheDir).mkdirs();
        new File(bookDir).mkdirs();
        new File(cachePath).mkdirs();
    }
}
