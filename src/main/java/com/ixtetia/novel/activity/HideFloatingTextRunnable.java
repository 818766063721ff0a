/*
 * Hides the floating text only when scrollState is 0 or 2. With any other value, such as 1, it
 * stays visible.
 */
package com.ixtetia.novel.activity;

import android.view.View;

final class HideFloatingTextRunnable
    implements Runnable
{

    HideFloatingTextRunnable(ActCatalogList catalogList)
    {
        this.catalogList = catalogList;
    }

    @Override
    public final void run()
    {
        if(catalogList.scrollState == 0 || catalogList.scrollState == 2)
            catalogList.floatingText.setVisibility(View.INVISIBLE);
    }

    final ActCatalogList catalogList;
}
