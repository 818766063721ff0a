package com.ixtetia.novel.chapterdb;

import static org.junit.Assert.assertEquals;

import com.ixtetia.novel.bean.Book;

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
}
