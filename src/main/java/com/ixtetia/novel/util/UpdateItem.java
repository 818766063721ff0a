/*
 * Holds one book's update entry: a name, a book id and a count. equals and hashCode use only name
 * and bookId, so entries for the same book match whatever their counts are, which UpdateListMerger
 * relies on. name must be non-null for both methods.
 */
package com.ixtetia.novel.util;

public final class UpdateItem {

	public String name;
	
	public int bookId;
	
	public int count;
	
	public UpdateItem() {
		
	}
	
	public UpdateItem(String name, int bookId, int count) {
		this.name = name;
		this.bookId = bookId;
		this.count = count;
	}

	/**
	 * 只是作id和name的判断
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof UpdateItem && o != null) {
			UpdateItem item = (UpdateItem) o;
			return name.equals(item.name) && bookId == item.bookId;
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public final int hashCode() {
		return bookId + name.hashCode();
	}
}
