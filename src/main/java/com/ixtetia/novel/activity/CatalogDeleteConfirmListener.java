/*
 * Click listener for the bookmark delete dialog; it carries the catalog screen, the selected ids
 * and the bookmark list into ActCatalogList.deleteSelectedBookmarks.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected bookmarks, then closes the dialog.
 */
final class CatalogDeleteConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    CatalogDeleteConfirmListener(ActCatalogList catalogList, ArrayList ids, List bookmarks)
    {
        this.catalogList = catalogList;
        this.ids = ids;
        this.bookmarks = bookmarks;
    }

    /**
     * The button index is not checked, so whichever button reaches this listener deletes, and the
     * dialog is dismissed only after deletion returns.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActCatalogList.deleteSelectedBookmarks(catalogList, ids, bookmarks);
        dialog.dismiss();
    }

    final List bookmarks;
    final ArrayList ids;
    final ActCatalogList catalogList;
}
