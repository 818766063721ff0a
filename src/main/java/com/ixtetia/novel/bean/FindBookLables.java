/*
 * Serializable label entry whose compareTo returns 0 for every pair; both strings start empty.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;

public class FindBookLables implements Serializable ,Comparable<FindBookLables>{

	private static final long serialVersionUID = 6350213287263229912L;
	
	@Override
	public int compareTo(FindBookLables another) {
		
		return 0;
	}
	
	
	public String lable_name = "";
	public String lables = "";

	public int group_type;
	
}
