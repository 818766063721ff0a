/*
 * Reads and writes whole files, either as one Java-serialized object or as raw bytes. Each call
 * opens, uses and closes its own stream. Readers return null on any failure; writers print the
 * error and return normally.
 */
package com.ixtetia.novel.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件读写：序列化对象与字节
 */
public final class FileUtil {

	/**
	 * 读取序列化对象，失败返回 null
	 */
	public static Object readObject(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			// A file that holds a serialized null also returns null, the same as a failure.
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 写入序列化对象，上级目录不存在时创建
	 */
	public static void writeObject(String path, Object o) {
		ObjectOutputStream out = null;
		try {
			makeParent(path);
			// Opening the stream truncates an existing file, so a write that fails part way leaves
			// it shorter than before.
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(o);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * 读取文件全部字节，失败返回 null
	 */
	public static byte[] readBytes(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 only at end of file; each pass copies just the len bytes actually
			// read.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 写入字节，上级目录不存在时创建
	 */
	public static void writeBytes(String path, byte[] data) {
		FileOutputStream out = null;
		try {
			makeParent(path);
			out = new FileOutputStream(path);
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	private static void makeParent(String path) {
		// getAbsoluteFile gives a bare relative name a parent too, the working folder.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Close errors are swallowed, so a writer cannot learn that buffered bytes failed to reach the
	 * file.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
