/*
 * Removes the first count books of a list from the main screen's shelf, signals a refresh, and
 * then deletes each book's data. Files are deleted only when ActMain.allSelected is set.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.util.BookHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * count must not exceed books.size(), or the indexed loops throw IndexOutOfBoundsException.
 */
final class RemoveBooksRunnable implements Runnable {

    final int count;
    final ArrayList books;
    final ActMain main;

    RemoveBooksRunnable(ActMain main, int count, ArrayList books) {
        this.main = main;
        this.count = count;
        this.books = books;
    }

    @Override
    public final void run() {
        for (int i = 0; i < count; i++) {
            Book book = (Book) books.get(i);
            main.bookRack.deleteBooks(new Integer[]{Integer.valueOf(book.gid)});
        }
        // The refresh message is sent before file and database cleanup, so the shelf updates
        // first.
        main.mainHandler.obtainMessage(main.MSG_REFRESH_DONE).sendToTarget();

        // 删除文件
        if (main.allSelected) {
            for (int i = 0; i < count; i++) {
                BookHelper.deleteBookFiles(((Book) books.get(i)).gid);
            }
        }

        // This loop covers the whole list, not only the first count books; each book loses the
        // database named book_chapter_ followed by its gid, and its shelf records.
        for (Book book : (ArrayList<Book>) books) {
            main.deleteDatabase("book_chapter_" + book.gid); // 删除数据库中章节内容
            main.bookRack.clearBookRecords(book.gid);
            HashMap map = new HashMap();
            map.put("type", book.category);
            map.put("item", book.name);
            map.put("GID", String.valueOf(book.gid));
            map.put("NID", String.valueOf(book.nid));
        }
    }
}
