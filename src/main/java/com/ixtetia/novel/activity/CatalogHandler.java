/*
 * Runs catalog screen updates on the handler's thread and chooses each step by message.what.
 * CatalogLoadTask sends code 10 after a chapter load, and it fills the chapter list and selects a
 * position. Code 20 reloads the current book's bookmarks from bookDao into the activity's own
 * list. CatalogStatsRunnable sends code 30. Any other code does nothing.
 */
package com.ixtetia.novel.activity;

import android.os.Handler;
import android.os.Message;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Bookmark;
import com.ixtetia.novel.util.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class CatalogHandler extends Handler
{
    CatalogHandler(ActCatalogList catalogList)
    {
        super();
        this.catalogList = catalogList;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch(message.what)
        {
        case 10:
            // A null list means the load failed, and only a toast is shown. Older list contents
            // stay in the adapter.
            if(catalogList.chapters == null)
            {
                catalogList.showToast(catalogList.getString(R.string.catalog_load_error));
            } else
            {
                // The items must be set before setSelection so that the chosen position exists in
                // the list.
                catalogList.chapterAdapter.setItems(catalogList.chapters);
                catalogList.chapterAdapter.notifyDataSetChanged();
                // In last-chapter mode the last chapter is selected. Otherwise the saved sequence
                // is.
                if(catalogList.lastChapterMode)
                {
                    // For example, with 120 chapters, position 119 is selected and highlighted.
                    catalogList.chapterListView.setSelection(catalogList.chapters.size() - 1);
                    catalogList.chapterAdapter.setSelectedPosition(catalogList.chapters.size() - 1);
                } else
                {
                	catalogList.chapterListView.setSelection(catalogList.sequence);
                	catalogList.chapterAdapter.setSelectedPosition(catalogList.sequence);
                }
                // This shows the chapter total as a plain number, for example "120".
                catalogList.chapterCountView.setText((new StringBuilder(String.valueOf(catalogList.chapters.size()))).toString());
            }
            break;

        case 20:
            if(catalogList.bookmarks == null)
            {
            	// The list is cleared and refilled, not replaced, so the activity keeps the same
            	// list object across reloads.
            	catalogList.bookmarks = new ArrayList();
            } else
            {
                catalogList.bookmarks.clear();
            }
            // With no book, the list stays empty and neither the adapter nor the count is
            // refreshed.
            if(catalogList.book != null)
            {
                ArrayList bookmarks = catalogList.bookDao.getBookmarks(catalogList.book.gid);
                if(bookmarks != null)
                {
                    Bookmark bookmark;
                    for(Iterator iter = bookmarks.iterator(); iter.hasNext(); catalogList.bookmarks.add(bookmark))
                        bookmark = (Bookmark) iter.next();

                    // The adapter and the count update only when getBookmarks returned a list. A
                    // null result leaves the list cleared but not redrawn.
                    catalogList.bookmarkAdapter.notifyDataSetChanged();
                    catalogList.bookmarkCountView.setText(String.valueOf(catalogList.bookmarks.size()));
                }
            }
            break;

        case 30:
            // When networkType is -1, code 30 stops here.
            if(NetworkState.networkType == -1) break;
            Map param = new HashMap();
            param.put("activity", "ActCatalogList96");
            if(catalogList.book != null)
            {
                param.put("GID", String.valueOf(catalogList.book.gid));
                param.put("NID", String.valueOf(catalogList.book.nid));
                param.put("SORT", String.valueOf(catalogList.book.last_sort));
            }
            break;
        }
    }

    final ActCatalogList catalogList;
}
