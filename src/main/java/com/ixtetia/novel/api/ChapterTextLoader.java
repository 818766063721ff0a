/*
 * Reads a stored chapter's text from local storage and decodes it with StreamDecoder.xorBytes.
 */
package com.ixtetia.novel.api;

import com.ixtetia.novel.config.AppConfig;
import com.ixtetia.novel.stream.StreamDecoder;
import com.ixtetia.novel.util.FileUtil;

import java.io.File;

final class ChapterTextLoader {
	/**
	 * Reads bookDir + "7/42.text" for book 7, chapter 42. Returns null when the file is absent.
	 */
	static String loadText(int sequence, int gid) {
		String savePath = (AppConfig.bookDir + gid + "/" + sequence + ".text");
		File chapterTextFile = new File(savePath);
		String text = null;
		if (chapterTextFile.exists()) {
			byte[] bytes = FileUtil.readBytes(savePath);
			try {
				byte[] xorBytes = StreamDecoder.xorBytes(bytes);
				text = new String(xorBytes);
			} catch (Throwable t) {
				t.printStackTrace();
				System.gc();
				System.gc();
				byte[] xorBytes = StreamDecoder.xorBytes(bytes);
				text = new String(xorBytes);
			}
		}
		return text;
	}
}
