/*
 * Implements ViewCallback and declares no methods of its own. It only stores the activity
 * reference.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.ViewCallback;

final class SearchResultViewListener
    implements ViewCallback
{

    SearchResultViewListener(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    final ActSearchResult searchResult;
}
