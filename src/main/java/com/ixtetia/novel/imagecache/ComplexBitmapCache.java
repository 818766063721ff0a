/*
 * Two-level image cache for Volley's ImageLoader, with a byte-bounded memory LRU in front of a
 * directory of compressed files. Writes go to both levels. Reads try memory first, fall back to
 * disk, and copy a disk hit back into memory so later lookups of that key skip the file decode.
 */
package com.ixtetia.novel.imagecache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

public final class ComplexBitmapCache implements ImageLoader.ImageCache {

  private ImageLoader.ImageCache memoryCache;
  private ImageLoader.ImageCache diskCache;

  /**
   * maxSize is the memory budget in bytes as counted by MemoryBitmapCache.sizeOf; diskCacheDir is
   * passed through unchanged and is joined to file names without a separator.
   */
  public ComplexBitmapCache(int maxSize, String diskCacheDir) {
    memoryCache = new MemoryBitmapCache(maxSize);
    diskCache = new DiskBitmapCache(diskCacheDir);
  }

  @Override
  public final void putBitmap(String key, Bitmap value) {
    // Null or empty keys are ignored, so neither level ever stores them, and the matching get
    // returns null for them.
    if (TextUtils.isEmpty(key)) {
      return;
    }

    String validKey = key.replaceFirst("", "");
    if (memoryCache != null) {
      memoryCache.putBitmap(validKey, value);
    }

    if (diskCache != null) {
      diskCache.putBitmap(validKey, value);
    }
  }

  @Override
  public final Bitmap getBitmap(String key) {
    if (TextUtils.isEmpty(key)) {
      return null;
    }

    Bitmap ret = null;
    String validKey = key.replaceFirst("", "");
    if (memoryCache != null) {
      ret = memoryCache.getBitmap(validKey);
    }

    // 如果内存缓存没命中，则到磁盘缓存查找
    if (ret == null) {
      if (diskCache != null) {
        ret = diskCache.getBitmap(validKey);

        // 从磁盘读到，则放到内存缓存
        if (ret != null && memoryCache != null) {
          memoryCache.putBitmap(validKey, ret);
        }
      }
    }

    return ret;
  }
}
