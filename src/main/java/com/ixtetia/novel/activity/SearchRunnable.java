/*
 * Runs a search with the activity's keyword, type, page, page size and sort read at run time. On
 * success it sends code 11 with arg1 set to the searchId captured at construction and obj set to
 * the result. On any exception it sends code 10, which SearchResultHandlerCallback handles by
 * hiding the footer.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.SearchResult;

final class SearchRunnable
    implements Runnable
{

    SearchRunnable(ActSearchResult searchresult)
    {
        searchResult = searchresult;
        // The search this task was made for, before any later search can raise it.
        searchId = searchresult.searchId;
    }

    @Override
    public final void run()
    {
        try
        {
            SearchResult result = BookRepository.searchBooks(searchResult.keyword, searchResult.searchType, searchResult.page, searchResult.pageSize, searchResult.sortType);
            // The captured id lets the callback drop the result when a newer search has started
            // since this task was built.
            Message msg = searchResult.searchHandler.obtainMessage(11, searchId, 0, result);
            msg.sendToTarget();
        }
        catch(Exception e)
        {
            // Code 10 carries no arguments, so the failure is not tied to a search id.
            Message msg = searchResult.searchHandler.obtainMessage(10);
            msg.sendToTarget();
        }
    }

    final ActSearchResult searchResult;
    final int searchId;
}
