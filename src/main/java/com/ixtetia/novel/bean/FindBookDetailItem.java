/*
 * Serializable book entry in a find list. compareTo returns 0 for every pair, so a stable sort
 * leaves the order unchanged. gid and nid start at -1, and most strings start empty rather than
 * null. The exception is book_last_chapter_name, which stays null until set.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class FindBookDetailItem implements Serializable,Comparable<FindBookDetailItem>{

	private static final long serialVersionUID = 7217933176992655940L;
	
	@Override
	public int compareTo(FindBookDetailItem another) {
		
		return 0;
	}


	public String book_author = "";
	public String book_category = "";
	public String book_update_time = "";
	public String book_chapterCount = "";
	public String book_status = "";
	
	public int book_gid = -1;
	public int book_nid = -1;
	public int book_sort_type;
	
	public String book_name = "";
	public String book_cover_url = "";
	
	public String book_lable1 = "";
	public String book_lable2 = "";
	public String book_lable3 = "";
	
	public int book_count_follow = 0;
	public String book_last_chapter_name;
	public int book_last_count;
	public int book_sub_id;
	public long last_updatetime;
	public boolean is_book_have_status;
	
	@Override
	public String toString() {
		// Fields are joined with no separators, so gid 5 and nid 9 print as "book_gid: 5book_nid:
		// 9book_name: ...", and the three labels run together; the follow count, update time and
		// sub id are left out.
		return "book_gid: " + book_gid + "book_nid: " + book_nid + "book_name: " + book_name + "book_cover_url: " + book_cover_url + "book_lable: " + book_lable1 + book_lable2 + book_lable3 + "book_author: " + book_author + "book_status: " + book_status + "book_chapterCount: " + book_chapterCount;
	}

}
