/*
 * Hides the soft keyboard for searchInput. The field is read when run executes, not at
 * construction.
 */
package com.ixtetia.novel.activity;

final class HideInputMethodRunnable
    implements Runnable
{

    HideInputMethodRunnable(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    @Override
    public final void run()
    {
        searchResult.hideInputMethod(searchResult.searchInput);
    }

    final ActSearchResult searchResult;
}
