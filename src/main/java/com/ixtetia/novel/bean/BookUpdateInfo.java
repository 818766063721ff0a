/*
 * Final, non-serializable result of one book's update check. toString prints every scalar field on
 * one line but leaves out the chapters list, e.g. "flag = 1 , update_count = 3 , gid = 7 ...".
 */
package com.ixtetia.novel.bean;

import java.util.ArrayList;

public final class BookUpdateInfo {
	
	public long lastTime;     // 最新章节更新时间戳
	public int flag;
	public int gid;
	public int nid;
	public String lastChapterName;    // 最新章节名称
	public int lastSort;  // 最新一章的排序号
	public int chapterCount;
	public int updateCount;   // 本次更新的章节个数
	
	public ArrayList chapters;
	
	@Override
	public final String toString(){
		return "flag = " + flag + " , update_count = " + updateCount + " , gid = " + gid + " , nid = " + nid + " , last_sort = " + lastSort + " , last_chapter_name = " + lastChapterName + " , last_time = " + lastTime;
	}
}
