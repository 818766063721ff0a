package com.ixtetia.novel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.SearchChapter;

/**
 * Confirm action for a chapter: deletes the book's cache, resets the saved position, and opens the
 * catalog.
 */
final class DeleteCacheConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    DeleteCacheConfirmListener(ActBookOver bookover, SearchChapter searchchapter)
    {
        bookOver = bookover;
        chapter = searchchapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The cache is deleted before the book is read back and the catalog opens its chapter database.
        new DeleteBookCacheRunnable(this).run();
        Book book = bookOver.bookDao.getBook(bookOver.gid);
        if (book == null) book = new Book();
        book.gid = bookOver.gid;
        // Sequence and offset are reset to 0, so reading restarts at the beginning.
        book.sequence = 0;
        book.offset = 0;
        bookOver.bookDao.updateBook(book);
        Intent intent = new Intent(bookOver, ActCatalogList.class);
        Bundle bundle = new Bundle();
        // The catalog receives the book, sequence 0, last-chapter mode, the cover origin flag, and
        // the chapter's nid.
        bundle.putSerializable("cover", book);
        bundle.putInt("sequence", 0);
        bundle.putBoolean("is_last_chapter", true);
        bundle.putBoolean("fromCover", true);
        bundle.putInt("nid", chapter.nid);
        intent.putExtras(bundle);
        bookOver.startActivity(intent);
    }

    final ActBookOver bookOver;
    final SearchChapter chapter;
}
