package com.ixtetia.novel.chapterdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.Bookmark;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

	private BookStore store() {
		BookStore store = BookStore.getInstance(RuntimeEnvironment.getApplication());
		store.prepare();
		return store;
	}

	private static Book book(int gid, String name) {
		Book book = new Book();
		book.gid = gid;
		book.nid = gid * 10;
		book.name = name;
		book.desc = "about " + name;
		book.last_chapter_name = "ch-" + gid;
		book.last_sort = 7;
		book.chapter_count = 30;
		return book;
	}

	private static Bookmark mark(int gid, int sequence, int offset) {
		Bookmark bookmark = new Bookmark();
		bookmark.gid = gid;
		bookmark.sequence = sequence;
		bookmark.offset = offset;
		bookmark.chapter_name = "c" + sequence;
		return bookmark;
	}

	@Test
	public void addFindListAndRemoveBooks() {
		BookStore store = store();
		assertEquals(0, store.getBookCount());
		assertTrue(store.addBook(book(1, "One")));
		assertTrue(store.addBook(book(2, "Two")));
		assertFalse("already on the shelf", store.addBook(book(1, "Again")));

		assertEquals(2, store.getBookCount());
		assertTrue(store.isSubscribed(2));
		Book one = store.getBook(1);
		assertEquals("One", one.name);
		assertEquals("about One", one.desc);
		assertEquals(10, one.nid);
		assertEquals(-1, one.offset);
		assertNull(store.getBook(3));
		assertEquals(2, store.getBooks().size());

		store.deleteBooks(new Integer[] { 1 });
		assertFalse(store.isSubscribed(1));
		assertNull(store.getBook(1));
		assertEquals(1, store.getBooks().size());
		assertEquals(2, ((Book) store.getBooks().get(0)).gid);
	}

	@Test
	public void partialUpdateKeepsFieldsNotGiven() {
		BookStore store = store();
		Book added = book(5, "Five");
		added.bad_nid = "3,4";
		added.update_status = 1;
		added.last_chapter_name = null;
		store.addBook(added);
		store.updateReadProgress(progress(5, 12, 340));

		// as BookHelper.openBook: only gid and update_status
		Book seen = new Book();
		seen.gid = 5;
		seen.update_status = 0;
		store.updateBook(seen);
		Book stored = store.getBook(5);
		assertEquals(0, stored.update_status);
		assertEquals("Five", stored.name);
		assertEquals("3,4", stored.bad_nid);
		assertEquals(7, stored.last_sort);
		assertEquals(12, stored.sequence);
		assertEquals(340, stored.offset);

		// as the update check: chapter fields, and an empty bad_nid is written
		Book update = new Book();
		update.gid = 5;
		update.chapter_count = 31;
		update.last_chapter_name = "new";
		update.bad_nid = "";
		store.updateBook(update);
		stored = store.getBook(5);
		assertEquals(31, stored.chapter_count);
		assertEquals("new", stored.last_chapter_name);
		assertEquals("", stored.bad_nid);
		assertEquals("about Five", stored.desc);
		assertEquals(12, stored.sequence);
	}

	@Test
	public void booksToCheckHaveAChapterName() {
		BookStore store = store();
		Book added = book(8, "Eight");
		added.last_chapter_name = null;
		store.addBook(added);
		assertEquals("", ((Book) store.getBooksToCheck().get(0)).last_chapter_name);
	}

	private static Book progress(int gid, int sequence, int offset) {
		Book book = new Book();
		book.gid = gid;
		book.sequence = sequence;
		book.offset = offset;
		book.sequence_time = 1000L + sequence;
		return book;
	}

	@Test
	public void readProgressIsSavedAndReadBack() {
		BookStore store = store();
		store.addBook(book(6, "Six"));
		store.addBook(book(7, "Seven"));
		store.updateReadProgress(progress(6, 3, 120));
		Book six = store.getBook(6);
		assertEquals(3, six.sequence);
		assertEquals(120, six.offset);
		assertEquals(1003L, six.sequence_time);
		assertEquals("last read first", 6, ((Book) store.getBooks().get(0)).gid);
		assertEquals(-1, store.getBook(7).sequence);
	}

	@Test
	public void bookmarksOfOneBookLeaveAnothersAlone() {
		BookStore store = store();
		store.addBookmark(mark(1, 2, 100));
		store.addBookmark(mark(1, 4, 0));
		store.addBookmark(mark(9, 2, 100));

		assertTrue(store.hasBookmark(1, 2, 100));
		assertFalse(store.hasBookmark(1, 2, 101));
		ArrayList marks = store.getBookmarks(1);
		assertEquals(2, marks.size());
		Bookmark first = (Bookmark) marks.get(0);
		assertEquals("c2", first.chapter_name);

		store.deleteBookmark(1, 2, 100);
		assertFalse(store.hasBookmark(1, 2, 100));
		assertTrue(store.hasBookmark(9, 2, 100));

		ArrayList ids = new ArrayList();
		ids.add(((Bookmark) store.getBookmarks(1).get(0)).id);
		store.deleteBookmarks(ids);
		assertEquals(0, store.getBookmarks(1).size());
		assertEquals(1, store.getBookmarks(9).size());

		store.clearBookRecords(9);
		assertEquals(0, store.getBookmarks(9).size());
	}
}
