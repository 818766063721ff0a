/*
 * Serializable classify entry whose compareTo returns 0 for every pair, so a stable sort keeps the
 * input order. Every string except classify_book_count starts as an empty string.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class FindBookClassify implements Serializable ,Comparable<FindBookClassify>{

	private static final long serialVersionUID = 6350213287263229912L;
	
	@Override
	public int compareTo(FindBookClassify another) {
		
		return 0;
	}
	
	
	public String classify_name = "";
	public String classify_book_count;
	public String classify_top_book_name = "";
	public String classify_cover_url = "";

	public int group_type;
	
}
