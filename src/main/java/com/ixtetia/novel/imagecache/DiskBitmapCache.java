/*
 * Stores each bitmap as a compressed file under one directory and decodes it back on lookup,
 * giving ImageLoader a persistent cache level. Both methods map a key to the same path through
 * FileCache.getFileName plus the cover-image extension, so a put and a later get with equal keys
 * meet at one file.
 */
package com.ixtetia.novel.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.ixtetia.novel.cache.FileCache;
import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DiskBitmapCache implements ImageLoader.ImageCache {

  /**
   * Shared by all instances, so every file is written as JPEG at quality 100, which keeps no alpha
   * channel.
   */
  private static Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
  private static int quality = 100;
  private static int bufferSize = 8 * 1024;
  private String cacheDir = AppConfig.imageCacheDir;
  private FileCache.CacheType cacheType = FileCache.CacheType.IMAGE_COVER;

  /**
   * cacheDir replaces the AppConfig default outright, and it is concatenated directly with the
   * file name, so it must end with a path separator.
   */
  public DiskBitmapCache(String cacheDir) {
    this.cacheDir = cacheDir;
  }

  @Override
  public final void putBitmap(String key, Bitmap value) {
    String imageName = FileCache.getFileName(key);
    String filePath = cacheDir + imageName + cacheType.extension;
    OutputStream out = null;

    try {
      out = new BufferedOutputStream(new FileOutputStream(filePath), bufferSize);
      // An existing file at this path is overwritten; the buffered stream is flushed by close in
      // the finally block, so the last bytes reach the file only there.
      value.compress(format, quality, out);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public final Bitmap getBitmap(String key) {
    String imageName = FileCache.getFileName(key);
    String filePath = cacheDir + imageName + cacheType.extension;
    Bitmap image = null;

    try {
      byte[] bytes = FileUtil.readBytes(filePath);
      // Only a non-empty byte array is decoded, and decodeByteArray gives null for data it cannot
      // parse; any exception is caught below, so each failure reaches the caller as a null miss.
      if (bytes != null && bytes.length > 0) {
        image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return image;
  }

}
