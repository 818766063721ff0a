package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

import com.ixtetia.novel.bean.SearchResult;

/**
 * Callback for searchHandler. Code 10 marks a failed search and code 11 carries a SearchResult.
 */
final class SearchResultHandlerCallback
    implements Handler.Callback
{

    SearchResultHandlerCallback(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        // On failure the loading footer is removed, but only if one was added.
        case 10:
            searchResult.hideFooter();
            if(searchResult.footerView != null)
                searchResult.resultList.removeFooterView(searchResult.footerView);
            break;

        case 11:
            SearchResult result = (SearchResult)message.obj;
            // arg1 is the search the page was asked for; pages of an earlier search are dropped.
            if(message.arg1 == this.searchResult.searchId)
                ActSearchResult.handleSearchResult(this.searchResult, result);
            break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    final ActSearchResult searchResult;
}
