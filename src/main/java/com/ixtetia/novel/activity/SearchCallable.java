/*
 * Runs a search on the calling thread with the activity's keyword, type, page, page size and sort
 * read at call time. It then sends code 11 to searchHandler with arg1 set to the searchId captured
 * at construction and obj set to the result. Exceptions are not caught here, so a failed search
 * sends no message and the exception goes to whoever runs the Callable.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.bean.SearchResult;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;

import org.json.JSONException;

final class SearchCallable
    implements Callable
{

    SearchCallable(ActSearchResult searchresult)
    {
        searchResult = searchresult;
        // The search this task was made for, before any later search can raise it.
        searchId = searchresult.searchId;
    }

    @Override
    public final Object call()
        throws UnsupportedEncodingException, JSONException
    {
        SearchResult result = BookRepository.searchBooks(searchResult.keyword, searchResult.searchType, searchResult.page, searchResult.pageSize, searchResult.sortType);
        // arg1 carries the captured id, so SearchResultHandlerCallback can drop pages of a search
        // made before a newer one.
        Message msg = searchResult.searchHandler.obtainMessage(11, searchId, 0, result);
        msg.sendToTarget();
        return null;
    }

    final ActSearchResult searchResult;
    final int searchId;
}
