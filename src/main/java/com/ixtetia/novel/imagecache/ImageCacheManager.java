/*
 * Process-wide holder that builds one ImageLoader over a cache chosen by ImageCacheType.
 * RequestQueueHolder.init must run before initCache, getImageLoader returns null until initCache
 * has run, and calling initCache again replaces both cache and loader.
 */
package com.ixtetia.novel.imagecache;

import com.android.volley.toolbox.ImageLoader;

public final class ImageCacheManager {

  private static ImageCacheManager instance;
  private ImageLoader.ImageCache imageCache;
  private ImageLoader imageLoader;

  public static ImageCacheManager getInstance() {
    if (instance == null) {
      instance = new ImageCacheManager();
    }

    return instance;
  }

  /**
   * cacheSize is used only by MEMORY and COMPLEX, cacheDir only by DISK and COMPLEX; a null
   * cacheType makes the enum switch throw NullPointerException.
   */
  public final void initCache(String cacheDir, int cacheSize, ImageCacheType cacheType) {
    switch (cacheType) {
      case DISK:
        imageCache = new DiskBitmapCache(cacheDir);
        break;
      case MEMORY:
        imageCache = new MemoryBitmapCache(cacheSize);
        break;
      case COMPLEX:
        imageCache = new ComplexBitmapCache(cacheSize, cacheDir);
        break;
      default:
        imageCache = new MemoryBitmapCache(cacheSize);
        break;
    }

    // Throws IllegalStateException here if the shared request queue was never initialized.
    imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(), imageCache);
  }

  public final ImageLoader getImageLoader() {
    return imageLoader;
  }

  public enum ImageCacheType {
    DISK, MEMORY, COMPLEX
  }

}
