/*
 * Serializable single search hit. status is text rather than a number, and countFollow starts at 0
 * while the other fields keep Java defaults.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class SearchResultItem implements Serializable{

	private static final long serialVersionUID = 1677756427875423009L;
	
	public int nid;
	public String name;
	public String author;
	public String imgUrl;
	public String status;
	public String lastChapterName;
	public String descriptin;
	public String site;
	public String category;
	public String classes;
	public int siteCount;
	public int chapterCount;
	public long lastTime;
	public int gid;
	
	public int countFollow = 0;

}
