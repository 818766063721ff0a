/*
 * Loads the shelf books on a background thread and binds up to four of them into the child rows of
 * containerA. doInBackground reads from bookDao, and onPostExecute runs on the UI thread, stores
 * the list in shelfBooks and fills the rows. Each row gets its Book as its tag and a
 * BookClickListener, which opens that book.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.task.ParallelAsyncTask;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.MiscUtils;

import java.util.ArrayList;

final class BookListTask extends ParallelAsyncTask
{

    BookListTask(ActBookOver bookover)
    {
        super();
        bookOver = bookover;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return bookOver.bookDao.getBooks();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // The list is kept on the activity even when it is null or empty, and in that case no row
        // is touched.
        bookOver.shelfBooks = (ArrayList)obj;
        if(bookOver.shelfBooks != null && bookOver.shelfBooks.size() > 0)
        {
            bookOver.loadingView.setVisibility(View.VISIBLE);
            BookContainer bookContainer = new BookContainer(bookOver, bookOver.containerA, bookOver.shelfBooks);
            if(bookContainer.books != null)
            {
                // This is capped at four rows. For example, 6 books fill rows 0 to 3, and 2 books
                // fill rows 0 and 1 only, leaving rows 2 and 3 as they were. containerA must have
                // at least this many children, each holding the three text views.
                int count = Math.min(bookContainer.books.size(), 4);
                for(int i = 0; i < count; i++)
                {
                    Book book = (Book)bookContainer.books.get(i);
                    ViewGroup container = (ViewGroup)bookContainer.container.getChildAt(i);
                    TextView nameText, timeText, chapterNameText;
                    nameText = (TextView)container.findViewById(R.id.bookover_book_name);
                    timeText = (TextView)container.findViewById(R.id.bookover_book_time);
                    chapterNameText = (TextView)container.findViewById(R.id.bookover_book_last_chapter);

                    nameText.setText(book.name);
                    // The last update time is shown relative to now, formatted with the shared
                    // AppUtils.dateFormat.
                    timeText.setText(MiscUtils.formatRelativeTime(AppUtils.dateFormat, book.last_updatetime_native));
                    chapterNameText.setText(book.last_chapter_name);
                    // BookClickListener reads this tag back on tap, so the tag and the listener
                    // must stay paired.
                    container.setTag(book);
                    container.setOnClickListener(new BookClickListener(bookContainer));
                    container.setVisibility(View.VISIBLE);
                }

            }
        }
        super.onPostExecute(obj);
    }

    final ActBookOver bookOver;
}
