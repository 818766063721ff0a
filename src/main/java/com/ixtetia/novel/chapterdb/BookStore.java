/*
 * Keeps the shelf books and their bookmarks in two tables of one SQLite database, reached through
 * a single instance from getInstance whose StoreDbHelper creates both tables on first open. Book
 * reads go through queryBooks, which turns each row into a Book, most recently read first. Writes
 * are inserts, partial or fixed-column updates, and deletes keyed by gid or bookmark id. Every
 * public method catches its own exceptions, prints them and falls back to 0, false, null, an empty
 * list or no change. A caller therefore cannot tell a failed query from an empty one.
 */
package com.ixtetia.novel.chapterdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Bookmark;

import java.util.ArrayList;

/**
 * The shelf and the bookmarks, in one database for the whole app. The per-book chapter databases
 * (book_chapter_ + gid) stay with ChapterDao; this name must not start with that prefix.
 * "desc" and "offset" are SQL keywords, so they are quoted wherever they are written.
 */
public final class BookStore {

	private static final String DB_NAME = "bookshelf.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which changes nothing, so the
	 * tables of an existing database would keep their old columns.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Guarded by the synchronized getInstance; it is replaced only when a different application
	 * context object arrives.
	 */
	private static BookStore instance;

	private final Context context;
	private final StoreDbHelper dbHelper;

	private BookStore(Context context) {
		this.context = context;
		dbHelper = new StoreDbHelper(context);
	}

	/**
	 * One instance per process, on the application context (a process has one application, so
	 * a store made for another application object is not reused).
	 */
	public static synchronized BookStore getInstance(Context context) {
		// Falls back to the given context when it reports no application context, so the store
		// always has a context to open the database with.
		Context app = context.getApplicationContext();
		if (app == null)
			app = context;
		// Identity comparison: an equal but distinct context object still gets a new store and a
		// new helper.
		if (instance == null || instance.context != app) {
			instance = new BookStore(app);
		}
		return instance;
	}

	/**
	 * Opens (creates or upgrades) the database once at the splash. The database is kept open for
	 * the process, as the UI and the download thread share this one instance.
	 */
	public final void prepare() {
		dbHelper.getWritableDatabase();
	}

	public final int getBookCount() {
		Cursor c = null;
		try {
			// count(*) always yields one row, so moveToFirst fails only on an unusual cursor; an
			// exception or that case both give 0.
			c = dbHelper.getReadableDatabase().rawQuery("select count(*) from book", null);
			if (c.moveToFirst())
				return c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return 0;
	}

	public final boolean isSubscribed(int gid) {
		Cursor c = null;
		try {
			// Only gid is fetched: the answer is whether any row came back, not its contents.
			c = dbHelper.getReadableDatabase().query("book", new String[] { "gid" }, "gid=?",
					new String[] { String.valueOf(gid) }, null, null, null);
			return c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	/**
	 * @return true , 加入书架成功 ；false ， 已在书架或插入失败
	 */
	public final boolean addBook(Book book) {
		// The isSubscribed check gives false before any write. If it fails and wrongly returns
		// false, the UNIQUE gid column still makes the insert return -1, so a second copy of a
		// book is never stored.
		if (book == null || isSubscribed(book.gid))
			return false;
		try {
			ContentValues values = new ContentValues();
			values.put("gid", book.gid);
			values.put("nid", book.nid);
			values.put("status", book.status);
			values.put("name", book.name);
			values.put("author", book.author);
			values.put("img_url", book.img_url);
			values.put("\"desc\"", book.desc);
			values.put("category", book.category);
			values.put("site", book.site);
			values.put("site_count", book.site_count);
			values.put("last_sort", book.last_sort);
			values.put("last_chapter_name", book.last_chapter_name);
			values.put("share", book.share);
			values.put("last_updatetime_native", book.last_updatetime_native);
			values.put("sequence_time", book.sequence_time);
			values.put("bad_nid", book.bad_nid);
			values.put("chapter_count", book.chapter_count);
			values.put("comments_num", book.comments_num);
			values.put("update_status", book.update_status);
			values.put("gsort", book.gsort);
			values.put("\"offset\"", book.offset);
			values.put("sequence", book.sequence);
			// insert returns the new row id, or -1 when SQLite rejects the row, for example on a
			// duplicate gid.
			return dbHelper.getWritableDatabase().insert("book", null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the shelf rows only; callers delete the chapter databases and files themselves.
	 */
	public final void deleteBooks(Integer[] gids) {
		if (gids == null)
			return;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Each gid is its own delete with no transaction, so an exception part way leaves the
			// earlier gids removed and the later ones in place; null entries are skipped.
			for (Integer gid : gids) {
				if (gid != null)
					db.delete("book", "gid=?", new String[] { String.valueOf(gid) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the book's bookmarks, whose sequences belong to a chapter list that is gone. The
	 * book itself stays on the shelf.
	 */
	public final void clearBookRecords(int gid) {
		try {
			dbHelper.getWritableDatabase().delete("bookmark", "gid=?", new String[] { String.valueOf(gid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the shelf row, or null when the book is not on the shelf
	 */
	public final Book getBook(int gid) {
		// gid is UNIQUE in the table, so the list holds at most one book.
		ArrayList list = queryBooks("gid=?", new String[] { String.valueOf(gid) }, false);
		return list.isEmpty() ? null : (Book) list.get(0);
	}

	/**
	 * Every shelf book, the last read first, then the last added.
	 */
	public final ArrayList getBooks() {
		return queryBooks(null, null, false);
	}

	/**
	 * The shelf books for the update check; last_chapter_name is never null there.
	 */
	public final ArrayList getBooksToCheck() {
		return queryBooks(null, null, true);
	}

	/**
	 * Partial update by gid: fields left at Book's defaults (null strings, -1 for status,
	 * update_status, offset and sequence, 0 for the other numbers) are not written. An empty
	 * bad_nid is written.
	 */
	public final void updateBook(Book book) {
		ContentValues values = new ContentValues();
		// Example: a Book with gid 7, name "X" and all else at its defaults writes only name.
		// Because of these tests, this method can never set status back to -1 or a count to 0;
		// updateReadProgress is the way to write sequence and offset unconditionally.
		if (book.nid != 0) values.put("nid", book.nid);
		if (book.status != -1) values.put("status", book.status);
		if (book.name != null) values.put("name", book.name);
		if (book.author != null) values.put("author", book.author);
		if (book.img_url != null) values.put("img_url", book.img_url);
		if (book.desc != null) values.put("\"desc\"", book.desc);
		if (book.category != null) values.put("category", book.category);
		if (book.site != null) values.put("site", book.site);
		if (book.site_count != 0) values.put("site_count", book.site_count);
		if (book.last_sort != 0) values.put("last_sort", book.last_sort);
		if (book.last_chapter_name != null) values.put("last_chapter_name", book.last_chapter_name);
		if (book.share != null) values.put("share", book.share);
		if (book.last_updatetime_native != 0) values.put("last_updatetime_native", book.last_updatetime_native);
		if (book.sequence_time != 0) values.put("sequence_time", book.sequence_time);
		if (book.bad_nid != null) values.put("bad_nid", book.bad_nid);
		if (book.chapter_count != 0) values.put("chapter_count", book.chapter_count);
		if (book.comments_num != 0) values.put("comments_num", book.comments_num);
		if (book.update_status != -1) values.put("update_status", book.update_status);
		if (book.gsort != 0) values.put("gsort", book.gsort);
		if (book.offset != -1) values.put("\"offset\"", book.offset);
		if (book.sequence != -1) values.put("sequence", book.sequence);
		// SQLiteDatabase.update throws on empty values, so a Book carrying nothing but its gid
		// returns here without touching the database.
		if (values.size() == 0)
			return;
		try {
			dbHelper.getWritableDatabase().update("book", values, "gid=?", new String[] { String.valueOf(book.gid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the read position: sequence, offset and sequence_time.
	 */
	public final void updateReadProgress(Book book) {
		// Unlike updateBook, all three values are written as they are, including -1 for sequence
		// or offset, which resets the position.
		ContentValues values = new ContentValues();
		values.put("sequence", book.sequence);
		values.put("\"offset\"", book.offset);
		values.put("sequence_time", book.sequence_time);
		try {
			dbHelper.getWritableDatabase().update("book", values, "gid=?", new String[] { String.valueOf(book.gid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null selection reads every book. On an exception part way through, the books read so far
	 * are still returned.
	 */
	private ArrayList queryBooks(String selection, String[] args, boolean forCheck) {
		ArrayList list = new ArrayList();
		Cursor c = null;
		try {
			// sequence_time orders by last read; _id, which grows with each insert, breaks ties,
			// so books never read come out newest added first.
			c = dbHelper.getReadableDatabase().query("book", null, selection, args, null, null,
					"sequence_time desc, _id desc");
			while (c.moveToNext()) {
				Book book = new Book();
				book.gid = c.getInt(c.getColumnIndexOrThrow("gid"));
				book.nid = c.getInt(c.getColumnIndexOrThrow("nid"));
				book.status = c.getInt(c.getColumnIndexOrThrow("status"));
				book.name = c.getString(c.getColumnIndexOrThrow("name"));
				book.author = c.getString(c.getColumnIndexOrThrow("author"));
				book.img_url = c.getString(c.getColumnIndexOrThrow("img_url"));
				// The result column's name is desc without quotes, even though it is quoted when
				// written.
				book.desc = c.getString(c.getColumnIndexOrThrow("desc"));
				book.category = c.getString(c.getColumnIndexOrThrow("category"));
				book.site = c.getString(c.getColumnIndexOrThrow("site"));
				book.site_count = c.getInt(c.getColumnIndexOrThrow("site_count"));
				book.last_sort = c.getInt(c.getColumnIndexOrThrow("last_sort"));
				book.last_chapter_name = c.getString(c.getColumnIndexOrThrow("last_chapter_name"));
				book.share = c.getString(c.getColumnIndexOrThrow("share"));
				book.last_updatetime_native = c.getLong(c.getColumnIndexOrThrow("last_updatetime_native"));
				book.sequence_time = c.getLong(c.getColumnIndexOrThrow("sequence_time"));
				book.bad_nid = c.getString(c.getColumnIndexOrThrow("bad_nid"));
				book.chapter_count = c.getInt(c.getColumnIndexOrThrow("chapter_count"));
				book.comments_num = c.getInt(c.getColumnIndexOrThrow("comments_num"));
				book.update_status = c.getInt(c.getColumnIndexOrThrow("update_status"));
				book.gsort = c.getInt(c.getColumnIndexOrThrow("gsort"));
				book.offset = c.getInt(c.getColumnIndexOrThrow("offset"));
				book.sequence = c.getInt(c.getColumnIndexOrThrow("sequence"));
				// Only the update check gets "" in place of null, so callers of getBooks and
				// getBook still see null for a missing chapter name.
				if (forCheck && book.last_chapter_name == null)
					book.last_chapter_name = "";
				list.add(book);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * A book's bookmarks in reading order; empty when it has none.
	 */
	public final ArrayList getBookmarks(int gid) {
		ArrayList list = new ArrayList();
		Cursor c = null;
		try {
			// Order by chapter, then position in it, then id, so two bookmarks at the same spot
			// come out in insertion order.
			c = dbHelper.getReadableDatabase().query("bookmark", null, "gid=?",
					new String[] { String.valueOf(gid) }, null, null, "sequence, \"offset\", id");
			while (c.moveToNext()) {
				Bookmark bookmark = new Bookmark();
				bookmark.id = c.getInt(c.getColumnIndexOrThrow("id"));
				bookmark.gid = c.getInt(c.getColumnIndexOrThrow("gid"));
				bookmark.nid = c.getInt(c.getColumnIndexOrThrow("nid"));
				bookmark.sequence = c.getInt(c.getColumnIndexOrThrow("sequence"));
				bookmark.offset = c.getInt(c.getColumnIndexOrThrow("offset"));
				bookmark.sort = c.getInt(c.getColumnIndexOrThrow("sort"));
				bookmark.last_time = c.getLong(c.getColumnIndexOrThrow("last_time"));
				bookmark.book_url = c.getString(c.getColumnIndexOrThrow("book_url"));
				bookmark.chapter_name = c.getString(c.getColumnIndexOrThrow("chapter_name"));
				bookmark.chapter_content = c.getString(c.getColumnIndexOrThrow("chapter_content"));
				list.add(bookmark);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * @param ids Integer ids of the bookmarks (Bookmark.id)
	 */
	public final void deleteBookmarks(ArrayList ids) {
		if (ids == null)
			return;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// String.valueOf gives an Integer's digits; a null element becomes the text "null",
			// which matches no integer id and deletes nothing.
			for (Object id : ids) {
				db.delete("bookmark", "id=?", new String[] { String.valueOf(id) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean hasBookmark(int gid, int sequence, int offset) {
		Cursor c = null;
		try {
			c = dbHelper.getReadableDatabase().query("bookmark", new String[] { "id" },
					"gid=? and sequence=? and \"offset\"=?",
					new String[] { String.valueOf(gid), String.valueOf(sequence), String.valueOf(offset) },
					null, null, null);
			// A match needs all three values equal, so a bookmark at another offset in the same
			// chapter is not found.
			return c.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	public final void deleteBookmark(int gid, int sequence, int offset) {
		try {
			// No unique key covers gid, sequence and offset, so every bookmark at that spot is
			// removed, however many there are.
			dbHelper.getWritableDatabase().delete("bookmark", "gid=? and sequence=? and \"offset\"=?",
					new String[] { String.valueOf(gid), String.valueOf(sequence), String.valueOf(offset) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The database assigns the id; it is written back to bookmark.id.
	 */
	public final void addBookmark(Bookmark bookmark) {
		try {
			ContentValues values = new ContentValues();
			values.put("gid", bookmark.gid);
			values.put("nid", bookmark.nid);
			values.put("sequence", bookmark.sequence);
			values.put("\"offset\"", bookmark.offset);
			values.put("sort", bookmark.sort);
			values.put("last_time", bookmark.last_time);
			values.put("book_url", bookmark.book_url);
			values.put("chapter_name", bookmark.chapter_name);
			values.put("chapter_content", bookmark.chapter_content);
			// With an INTEGER PRIMARY KEY, the row id insert returns is the id column's value.
			long id = dbHelper.getWritableDatabase().insert("bookmark", null, values);
			// On a failed insert, bookmark.id keeps whatever value it had before.
			if (id != -1)
				bookmark.id = (int) id;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens bookshelf.db; both tables are created only when the file is new.
	 */
	private static final class StoreDbHelper extends SQLiteOpenHelper {

		StoreDbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// gid UNIQUE lets getBook expect one row and makes a repeated insert fail. The -1
			// defaults apply only to columns left out of an insert, which addBook never does.
			db.execSQL("create table IF NOT EXISTS book(_id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER UNIQUE, nid INTEGER, status INTEGER default -1, name VARCHAR(250), author VARCHAR(250), img_url VARCHAR, \"desc\" TEXT, category VARCHAR(250), site VARCHAR(250), site_count INTEGER, last_sort INTEGER, last_chapter_name VARCHAR(250), share VARCHAR, last_updatetime_native INTEGER, sequence_time INTEGER, bad_nid VARCHAR, chapter_count INTEGER, comments_num INTEGER, update_status INTEGER default -1, gsort INTEGER, \"offset\" INTEGER default -1, sequence INTEGER default -1)");
			db.execSQL("create table IF NOT EXISTS bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT, gid INTEGER, nid INTEGER, sequence INTEGER default -1, \"offset\" INTEGER default -1, sort INTEGER, last_time INTEGER, book_url VARCHAR, chapter_name VARCHAR(250), chapter_content VARCHAR)");
		}

		/**
		 * Left empty, so a version change neither alters nor drops any table.
		 */
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
