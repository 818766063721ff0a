/*
 * Serializable page of search results: an untyped item list, a total and a sort type.
 */
package com.ixtetia.novel.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchResult implements Serializable{

	private static final long serialVersionUID = 3762355746941400337L;
	
	public ArrayList items;
	
	public int total;
	
	public int sortType;

}
