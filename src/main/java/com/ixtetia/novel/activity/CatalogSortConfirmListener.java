package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the selected bookmarks, then closes the dialog.
 */
final class CatalogSortConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    CatalogSortConfirmListener(ActCatalogList catalogList, ArrayList sortedItems, List items)
    {
        this.catalogList = catalogList;
        this.sortedItems = sortedItems;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        ActCatalogList.deleteSelectedBookmarks(catalogList, sortedItems, items);
        dialog.dismiss();
    }

    final List items;
    final ArrayList sortedItems;
    final ActCatalogList catalogList;
}
