package com.ixtetia.novel.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear button whenever the search field holds text.
 */
final class SearchResultTextWatcher
    implements TextWatcher
{

    SearchResultTextWatcher(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        String s = editable.toString();
        // Visibility 0 is View.VISIBLE. Nothing in this watcher hides the button.
        if(!s.equals(""))
            searchResult.clearButton.setVisibility(0);
    }

    /**
     * Only afterTextChanged is needed. The other two callbacks stay empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final ActSearchResult searchResult;
}
