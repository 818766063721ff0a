package com.ixtetia.novel.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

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
        if(!s.equals(""))
            searchResult.clearButton.setVisibility(View.VISIBLE);
        else
            searchResult.clearButton.setVisibility(View.GONE);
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
