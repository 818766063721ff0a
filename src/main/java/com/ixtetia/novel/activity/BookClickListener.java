/*
 * Opens the Book stored as the tapped row's tag through BookHelper.openBook, using the activity
 * held by the row group's BookContainer.
 */
package com.ixtetia.novel.activity;

import android.view.View;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.util.BookHelper;

final class BookClickListener
    implements android.view.View.OnClickListener
{

    BookClickListener(BookContainer container)
    {
        holder = container;
    }

    @Override
    public final void onClick(View v)
    {
        // The tag is set by BookListTask when it binds the row; a row with a non-Book tag throws
        // ClassCastException here.
        Book book = (Book)v.getTag();
        BookHelper.openBook(holder.bookOver, book);
    }

    final BookContainer holder;
}
