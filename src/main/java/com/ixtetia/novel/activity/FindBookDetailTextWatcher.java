package com.ixtetia.novel.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button and keeps the cursor at the end while text is present, and hides the
 * button when the field is empty.
 */
final class FindBookDetailTextWatcher
    implements TextWatcher
{

    FindBookDetailTextWatcher(ActFindBookDetail actfindbookdetail)
    {
        findDetail = actfindbookdetail;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        String s = editable.toString();
        if(!s.equals(""))
        {
            findDetail.clearButton.setVisibility(View.VISIBLE);
            // Moving the selection does not change the text, so this watcher is not re-triggered.
            findDetail.searchEdit.setSelection(findDetail.searchEdit.getText().toString().length());
        } else
        {
            findDetail.clearButton.setVisibility(View.GONE);
        }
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

    final ActFindBookDetail findDetail;
}
