package com.ixtetia.novel.cache;

import com.ixtetia.novel.util.Md5Util;

import java.io.File;

/**
 * 文件缓存：缓存文件的命名与过期判断
 */
public final class FileCache {

	private static final long MINUTE = 60 * 1000L;

	/**
	 * Each kind of cached file, with the extension its files get and how long they stay valid.
	 */
	public enum CacheType {
		IMAGE_COVER(".cover", 7 * 24 * 60 * MINUTE),
		FIND_LIST(".list", 24 * 60 * MINUTE),
		FIND_DETAIL_LIST(".detail", 30 * MINUTE),
		CACHE_RESULT(".result", 30 * MINUTE),
		CACHE_LABEL(".label", 24 * 60 * MINUTE),
		CACHE_RANK(".rank", 2 * 60 * MINUTE),
		CACHE_CLASSIFY(".classify", 24 * 60 * MINUTE);

		public final String extension;
		public final long lifetime;

		CacheType(String extension, long lifetime) {
			this.extension = extension;
			this.lifetime = lifetime;
		}
	}

	/**
	 * 缓存文件名：url 的 MD5
	 */
	public static String getFileName(String url) {
		return Md5Util.md5(url);
	}

	/**
	 * True when the file is missing or older than the type's lifetime.
	 */
	public static boolean isExpired(File f, CacheType type) {
		return !f.exists() || System.currentTimeMillis() - f.lastModified() > type.lifetime;
	}
}
