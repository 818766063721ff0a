/*
 * Serializable book record whose public fields callers set directly. Equality and hashing rest
 * only on gid, so two Book objects with the same gid count as one in sets and maps even when every
 * other field differs.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Book implements Serializable{

	private static final long serialVersionUID = -6471275749597017998L;
	
	public int status = -1;
	
	public String name;    // 书名
	public int nid;
	public int gid;
	public String author;  // 作者
	public String img_url; // 封面图片地址
	public BookCover cover;
	public String desc;    // describe 描述
	public String category; // 分类
	public String site;
	public int site_count;
	public int last_sort;
	public String last_chapter_name;
	public String share;

	public long last_updatetime_native;   // 本地更新时间
	public long sequence_time;
	
	public String bad_nid;
	
	public int chapter_count;
	public ArrayList chapterList;
	
	public int comments_num;
	public int update_status = -1;
	public int gsort;

	public int offset = -1;
	public int sequence = -1;
	
	@Override
	public boolean equals(Object o) {
		    if(o == this) 
		       return true;
			else if(o instanceof Book){
			   if(((Book) o).gid != gid)
			      return false;
			}else{
				return false;
			}
			return true;
	}
	
	@Override
	public int hashCode() {
	    // Returning gid itself keeps hashCode consistent with equals: books that are equal share a
	    // gid and so share a hash.
	    return (gid);
	}
}
