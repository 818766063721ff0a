/*
 * In-memory LRU bitmap cache for Volley whose capacity is counted in bytes, evicting least
 * recently used entries once the total exceeds the constructor's limit.
 */
package com.ixtetia.novel.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class MemoryBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

  public MemoryBitmapCache(int maxSize) {
    super(maxSize);
  }

  @Override
  public final void putBitmap(String key, Bitmap value) {
    super.put(key, value);
  }

  @Override
  public final Bitmap getBitmap(String key) {
    return super.get(key);
  }

  @Override
  protected final int sizeOf(String key, Bitmap value) {
    // Bytes per row times row count; for example a 100×200 ARGB_8888 bitmap counts 400 × 200 =
    // 80000 bytes toward maxSize.
    return value.getRowBytes() * value.getHeight();
  }

}
