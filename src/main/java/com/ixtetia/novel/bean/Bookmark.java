/*
 * Serializable saved reading position. sequence and offset start at -1, while every other field
 * keeps its Java default until set.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class Bookmark implements Serializable{

	private static final long serialVersionUID = 1158795864995404136L;
	
	public int id;
	public String book_url;
	public int sequence = -1; 
	
	public int gid;
	public int nid;
	public long last_time;
	public int sort;
	public String chapter_name;
	public int offset = -1;
	public String chapter_content;

}
