package com.ixtetia.novel.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear button whenever the search field holds text, and hides it when the field is empty.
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
        // Visibility 0 is View.VISIBLE, 8 is View.GONE.
        if(!s.equals(""))
            searchResult.clearButton.setVisibility(0);
        else
            searchResult.clearButton.setVisibility(8);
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
