/*
 * Per-book SQLite store of chapter rows: each instance opens a database named from the book's gid
 * through ChapterDbHelper and works on its one chapter table. Inserts number rows with a running
 * sequence that continues from the current row count. Deletes, updates and the last-chapter lookup
 * key on that sequence. Every method opens its own database handle and closes it before returning,
 * so calls need no set-up or tear-down order. Exceptions are printed and swallowed, and callers
 * see false, 0, null or a partial list instead.
 */
package com.ixtetia.novel.chapterdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtetia.novel.bean.Chapter;
import com.ixtetia.novel.util.Logger;

import java.util.ArrayList;

public final class ChapterDao {

	/**
	 * Stamped onto every Chapter this DAO inserts or reads back, since the table itself has no gid
	 * column.
	 */
	private int gid;
	String dbName;
	private ChapterDbHelper dbHelper = null;

	public ChapterDao(Context context , int gid) {
		
		this.gid = gid;
		this.dbName = "book_chapter_" + gid;
		// Must come after dbName is set, because the helper's constructor reads dao.dbName to name
		// the database file.
		dbHelper     = new ChapterDbHelper (this , context);
	}
	
	/**
	 * @return true , 插入成功 ；false ， 插入失败
	 */
	public final boolean insertChapters(ArrayList chapterList){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
		        // A null or empty list returns true without writing, though the finally block
		        // still closes the handle opened above.
		        if(chapterList == null || chapterList.size() == 0)
		    	   return true;
		    	   
		        db.beginTransaction();
		        // The first new sequence is the current row count. With 12 rows stored, a list of
		        // 3 chapters gets sequences 12, 13 and 14. This lines up with the last stored
		        // sequence while rows are only appended and trimmed from the tail by
		        // deleteFromSequence.
		        Cursor c = db.rawQuery("select count(_id) from chapter", null);
		        int count = 0;
				if(c.moveToNext()){
					count = c.getInt(0);
				}
				c.close();
	   		
                for(int i = 0 , size = chapterList.size(); i < size ; i++){
   			   
	                 Chapter chapter = (Chapter) chapterList.get(i);
	                 
	                 ContentValues values = new ContentValues();
	         		 values.put    ( "chapter_name"        ,   chapter.chapter_name );
	                 values.put    ( "nid"                 ,   chapter.nid          );
	                 values.put    ( "sort"                ,   chapter.sort         );
	                 values.put    ( "ctype"               ,   chapter.ctype        );
	                 values.put    ( "site"                ,   chapter.site         );
	                 values.put    ( "curl"                ,   chapter.curl         );
	                 values.put    ( "sequence"            ,   count                );
	                 values.put    ( "gsort"               ,   chapter.gsort        );
	                 
	                 // The caller's Chapter objects are changed in place, so after the call they
	                 // carry the stored sequence and this book's gid.
	                 chapter.sequence = count;
	                 chapter.gid      = gid;
	                 
	                 db.insert("chapter", null, values);
	                 
	                 count++;
   		        }
                // The inserts commit together only because setTransactionSuccessful runs before
                // endTransaction.
                db.setTransactionSuccessful();
				
 			    db.endTransaction();
		} catch (Exception e) {
		        e.printStackTrace();
		        // Any exception makes the result false, including a ClassCastException from an
		        // element of the untyped list that is not a Chapter.
		        return false;
		} finally{
			    db.close();
		}		
		
		return true;
	}
	
	/**
	 * Deletes every row whose sequence is fromSequence or higher: 10 removes 10, 11, 12 and on.
	 * The number of deleted rows is printed, and errors are only printed.
	 */
	public final void deleteFromSequence(int fromSequence){
		
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();

			int delete = db.delete("chapter", "sequence>=" + fromSequence , null);
			System.out.println("---------->" + delete);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null)
			   db.close();
		}
	}
	
	/**
	 * Overwrites the row with the given sequence using the chapter's fields, storing the sequence
	 * argument rather than chapter.sequence. If no row has that sequence, nothing is written and
	 * no error is raised.
	 */
	public final void updateChapter(Chapter chapter , int sequence){
		
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();			
			ContentValues values = new ContentValues();
			values.put    ( "chapter_name"        ,   chapter.chapter_name );
            values.put    ( "nid"                 ,   chapter.nid          );
            values.put    ( "sort"                ,   chapter.sort         );
            values.put    ( "ctype"               ,   chapter.ctype        );
            values.put    ( "site"                ,   chapter.site         );
            values.put    ( "curl"                ,   chapter.curl         );
            values.put    ( "sequence"            ,   sequence             );
            values.put    ( "gsort"               ,   chapter.gsort        );

			db.update("chapter", values, "sequence=" + sequence, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null)
			   db.close();
		}
	}
	
	/**
	 * True when a row matches both nid and sort, or matches the chapter name alone. A null
	 * chapterName is bound as the text "null" through String.valueOf, and any error yields false.
	 */
	public final boolean isChapterExist(int nid ,int sort , String chapterName){
		
		
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			
			db = dbHelper.getReadableDatabase();
			c = db.query("chapter", null, "( nid="+nid+" and sort="+ sort +" ) or chapter_name=?", new String[]{String.valueOf(chapterName)}, null, null, null,null);				
			if(c.moveToFirst()){
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Cleanup has its own try because c or db may still be null after an earlier failure;
			// this also runs after the early return of true above.
			try {
				c.close();
				db.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public final int countChapters(){
		
		SQLiteDatabase db = null;
		Cursor c = null;
		int count = 0;
		try {
			db = dbHelper.getWritableDatabase();
			// count(sort) counts only rows whose sort is not null, and the result stays 0 when the
			// query fails.
			c  = db.query("chapter", new String[]{"count(sort)"}, null, null, null, null, null, null);
			
			if(c.moveToFirst()){
			   count = c.getInt(0);
			   Logger.d("BookChapterDao", "count = " + count  + " , col_count = " + c.getColumnCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(c != null)
				c.close();
			if(db != null)
				db.close();
		}
			
		return count;
	}
	
	public final ArrayList getAllChapters(){
		
		SQLiteDatabase db = null;
		ArrayList cacheList = new ArrayList();
		Cursor c = null;
		
		try {
			db = dbHelper.getReadableDatabase();
			// No order is requested, so the list comes back in whatever order SQLite returns,
			// which need not be by sequence.
			c = db.query("chapter", null, null, null, null, null, null,null);
			c.moveToFirst();
			while(!c.isAfterLast()){
				
				Chapter chapter = new Chapter();
				chapter.gid = gid;
				// Columns are read by position in the create-table order (0 _id, then
				// chapter_name, nid, sequence, sort, ctype, site, curl, gsort); the upgrade adds
				// gsort last, so it also lands at 8.
				chapter.chapter_name = c.getString(1);
				chapter.nid          = c.getInt(2); 
				chapter.sequence     = c.getInt(3);
				chapter.sort         = c.getInt(4);
				chapter.ctype        = c.getString(5);
				chapter.site         = c.getString(6);
				chapter.curl         = c.getString(7);
				chapter.gsort        = c.getInt(8);
				
				cacheList.add(chapter);
				c.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				c.close();
				db.close();
			} catch (Exception e) {
			}
		}
		
		
		// After a failure the list holds only the rows read before the error, possibly none.
		return cacheList;
	}
	
	public final Chapter getLastChapter(){
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		
		try {
		   db = dbHelper.getReadableDatabase();
		   // The subquery picks the highest sequence, so the chapter inserted last is returned. If
		   // several rows share that sequence, only the first one read is used. An empty table or
		   // an error gives null.
		   c = db.query("chapter", null, "sequence=(select max(sequence) from chapter)", null, null, null, null, null);
		
		   while(c.moveToNext()){
				
				Chapter ch = new Chapter();
				ch.gid = gid;
				ch.chapter_name = c.getString(1);
				ch.nid          = c.getInt(2); 
				ch.sequence     = c.getInt(3);
				ch.sort         = c.getInt(4);
				ch.ctype        = c.getString(5);
				ch.site         = c.getString(6);
				ch.curl         = c.getString(7);
				ch.gsort        = c.getInt(8);
					
				return ch;
		    }
		    
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				c.close();
				db.close();
			} catch (Exception e) {
			}
		}
		
		return null;
	}
	
}
