/*
 * Opens a tapped search result. It prefers the book already in bookStore, so that stored record
 * and its fields are used. The result converted to a Book is used when the store has no record or
 * the stored record's sequence is -1.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.SearchResultItem;
import com.ixtetia.novel.util.BookHelper;

final class SearchResultItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    SearchResultItemClickListener(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        // Taps outside 0 to size-1, such as on a header or footer row, do nothing. For example,
        // with 10 results position 10 is ignored.
        if(position >= 0 && position <= searchResult.resultItems.size() - 1)
        {
            SearchResultItem searchResultItem = (SearchResultItem)searchResult.resultItems.get(position);
            Book book = searchResult.bookStore.getBook(searchResultItem.gid);
            // A stored book with sequence -1 is opened the same way as one missing from the store.
            if(book == null || book.sequence == -1)
            {
                BookHelper.openBook(searchResult, ActSearchResult.convertToBook(searchResultItem));
            } else
            {
                BookHelper.openBook(searchResult, book);
            }
        }
    }

    final ActSearchResult searchResult;
}
