/*
 * Removes the first count books of a list from the shelf, tells the shelf screen to refresh, and
 * then deletes each book's stored data. Files are deleted only when ActMainBooks.selectionChecked
 * is set.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.util.BookHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * count must not exceed list.size(), or the indexed loops throw IndexOutOfBoundsException.
 */
final class BooksRemoveTask implements Runnable {
    final int count;
    final ArrayList list;
    final ActMainBooks books;

    BooksRemoveTask(ActMainBooks books, int count, ArrayList list) {
        this.books = books;
        this.count = count;
        this.list = list;
    }

    @Override
    public final void run() {
        for (int i = 0; i < count; i++) {
            Book book = (Book) list.get(i);
            // Each book is removed with its own call, one id per array.
            books.bookRackManager.deleteBooks(new Integer[]{Integer.valueOf(book.gid)});
        }
        // The refresh message goes out before files and databases are deleted, so the shelf
        // updates without waiting for the slower cleanup.
        books.handler.obtainMessage(books.msgRefreshDone).sendToTarget();

        // 删除文件
        if (books.selectionChecked) {
            for (int i = 0; i < count; i++) {
                BookHelper.deleteBookFiles(((Book) list.get(i)).gid);
            }
        }

        // This loop walks the whole list and not only the first count books. For gid 42 it deletes
        // the database named book_chapter_42.
        for (Book book : (ArrayList<Book>) list) {
            books.deleteDatabase("book_chapter_" + book.gid); // 删除数据库中章节内容
            books.bookRackManager.clearBookRecords(book.gid);
            HashMap map = new HashMap();
            map.put("type", book.category);
            map.put("item", book.name);
            map.put("GID", String.valueOf(book.gid));
            map.put("NID", String.valueOf(book.nid));
        }
    }
}
