package com.ixtetia.novel.bean;

import java.io.Serializable;

public class Chapter implements Serializable{

	private static final long serialVersionUID = -7095136434459250965L;
	
	public long time;
	public String ctype;
	public String site;
	public String curl;
	/**
	 * The chapter text, filled when the chapter is fetched or read from its file.
	 */
	public String content;
	
	public boolean isSuccess;
	
	public int sort;
	public int gsort;
	public String chapter_name;
	public int nid;
	public int gid;

	/**
	 * Stays -1 until ChapterDao assigns the chapter's position in the book's chapter table.
	 */
	public int sequence = -1;
	
	public int flag;
	
	@Override
	public String toString() {
		return "Chapter [ sequence=" + sequence + ", nid=" + nid
				+ ", gid=" + gid + ", sort=" + sort + " , gsort=" + gsort
				+ ", chapter_name=" + chapter_name + "]";
	}

}
