package com.ixtetia.novel.activity;

import com.ixtetia.novel.api.BookRepository;
import com.ixtetia.novel.util.NetworkState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

/**
 * Background job that loads the book's other sources and hands UI work to uiHandler.
 */
final class BookOverLoadTask
    implements Callable
{

    BookOverLoadTask(ActBookOver bookover)
    {
        bookOver = bookover;
    }

    @Override
    public final Object call()
        throws JSONException
    {
        // The result may be null. ChapterListPopulator checks for that.
        bookOver.chapters = BookRepository.getMultiSource(bookOver.gid);
        if(bookOver.chapters == null && NetworkState.networkType != -1)
        {
            Map param = new HashMap();
            param.put("activity", "ActBookOver");
        }
        // Posted even when chapters is null, so the UI step always runs on uiHandler's thread.
        bookOver.uiHandler.post(new ChapterListPopulator(this));
        return null;
    }

    final ActBookOver bookOver;
}
