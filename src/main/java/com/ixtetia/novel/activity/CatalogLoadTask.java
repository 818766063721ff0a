/*
 * Loads the catalog's chapter list off the UI thread and then sends code 10 to catalogHandler. The
 * handler then shows either the list or an error toast.
 */
package com.ixtetia.novel.activity;

import android.os.Message;

import com.ixtetia.novel.api.BookRepository;

import java.util.concurrent.Callable;

import org.json.JSONException;

final class CatalogLoadTask
    implements Callable
{

    CatalogLoadTask(ActCatalogList catalogList)
    {
        this.catalogList = catalogList;
    }

    @Override
    public final Object call()
        throws JSONException
    {
        // The fetch runs only for a null or empty list, so a list already loaded is reused. book
        // must be non-null for this fetch.
        if(catalogList.chapters == null || catalogList.chapters.isEmpty())
        {
            int gid = catalogList.book.gid;
            int nid = catalogList.nid;
            catalogList.chapters = BookRepository.getChapterList(catalogList, gid, nid);
        }
        // This is sent even after a failed fetch. The handler reads a null list as a load error.
        Message msg = new Message();
        msg.what = 10;
        catalogList.catalogHandler.sendMessage(msg);
        return null;
    }

    final ActCatalogList catalogList;
}
