/*
 * Serializable rank entry whose compareTo returns 0 for every pair, so sorting leaves the order as
 * given by a stable sort; all five strings start empty.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class FindBookRank implements Serializable ,Comparable<FindBookRank>{

	private static final long serialVersionUID = -2983966735162876532L;
	
	@Override
	public int compareTo(FindBookRank another) {
		
		return 0;
	}
	
	public String rank_name = "";
	public String rank_top_book_name = "";
	public String rank_cover_url = "";
	public String rank_source = "";
	public String rank_count = "";
	
	public int group_type;
	public int rank_child_type;
	public int rank_group_type;
	
}
