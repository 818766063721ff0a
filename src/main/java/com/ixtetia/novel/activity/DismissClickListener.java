/*
 * Dialog button listener that dismisses the dialog on every button, whatever the value of which.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    DismissClickListener(ActSearchBooks searchBooks)
    {
        this.searchBooks = searchBooks;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final ActSearchBooks searchBooks;
}
