/*
 * Dialog button listener whose onClick does nothing for any button. The activity reference is only
 * stored.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

final class NoOpDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    NoOpDialogClickListener(ActBookOver bookover)
    {
        bookOver = bookover;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }

    final ActBookOver bookOver;
}
