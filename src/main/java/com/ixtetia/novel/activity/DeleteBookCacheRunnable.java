/*
 * Deletes everything stored for one book, on the calling thread, since DeleteCacheConfirmListener
 * calls run directly. It removes the per-book chapter database, then the book's DAO records, then
 * its files.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.util.BookHelper;

final class DeleteBookCacheRunnable
    implements Runnable
{

    DeleteBookCacheRunnable(DeleteCacheConfirmListener confirm)
    {
        this.confirm = confirm;
    }

    @Override
    public final void run()
    {
        // The database name ends in the gid. For example, gid 42 gives "book_chapter_42".
        confirm.bookOver.deleteDatabase("book_chapter_" + confirm.bookOver.gid);
        confirm.bookOver.bookDao.clearBookRecords(confirm.bookOver.gid);
        BookHelper.deleteBookFiles(confirm.bookOver.gid);
    }

    final DeleteCacheConfirmListener confirm;
}
