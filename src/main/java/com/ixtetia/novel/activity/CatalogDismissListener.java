/*
 * Dialog button listener that dismisses the dialog on every button, whatever the value of which.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

final class CatalogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    CatalogDismissListener(ActCatalogList catalogList)
    {
        this.catalogList = catalogList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final ActCatalogList catalogList;
}
