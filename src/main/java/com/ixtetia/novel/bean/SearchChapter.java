/*
 * Chapter subtype adding the newest chapter's name, sort and time; it is already Serializable
 * through Chapter. Its toString prints nid, site, ctype, curl and sort fields but omits gid, gsort
 * and sequence.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class SearchChapter extends Chapter implements Serializable{

	private static final long serialVersionUID = -6944250754114365303L;
	
	public String last_chapter_name;
	public int last_sort;
	public long last_time;
	
	@Override
	public String toString() {
		return "SearchChapter [nid=" + nid + ", last_chapter_name="
				+ last_chapter_name + ", last_sort=" + last_sort
				+ ", last_time=" + last_time + ", site=" + site
				+ ", ctype=" + ctype + ", curl=" + curl + ", sort=" + sort
				+ ", chapter_name=" + chapter_name + "]";
	}
	
}
