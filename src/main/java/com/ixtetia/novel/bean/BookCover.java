/*
 * Serializable set of public cover fields that callers write directly. Only share starts non-null,
 * as an empty string; the other strings default to null until set.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class BookCover implements Serializable{

	private static final long serialVersionUID = -7657022718381241775L;
	
	public String name;
	public String author;
	public String desc;
	public String category;
	public String site;
	public String bookUrl;
	public String img_url;
	public String last_chapter_name;
	public int nid;
	public int gid;
	public int lastSort;
	public int site_count;
	public long last_time;
	public int chapter_count;
	public int commentsNum;
	public int status;

	public String share = "";
	
}
