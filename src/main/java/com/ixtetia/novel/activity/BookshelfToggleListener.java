/*
 * Handles taps on a search row's shelf icon and toggles that book on the shelf. When the book is
 * subscribed, it deletes it. Otherwise it converts the row's item to a Book and adds it. After a
 * successful change it swaps the icon, shows a toast and notifies the activity through the static
 * callback that matches.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.bean.SearchResultItem;

final class BookshelfToggleListener
    implements android.view.View.OnClickListener
{

    BookshelfToggleListener(SearchResultAdapter searchresultadapter)
    {
        adapter = searchresultadapter;
    }

    @Override
    public final void onClick(View v)
    {
        // SearchResultAdapter sets this tag on each bind, so the item is always the row's current
        // one. A null tag makes the tap do nothing.
        SearchResultItem bean = (SearchResultItem)v.getTag();
        if(bean != null)
            if(adapter.searchResult.bookStore.isSubscribed(bean.gid))
            {
                // deleteBooks takes an array of gids, here holding one entry.
                Integer gids[] = {
                    Integer.valueOf(bean.gid)
                };
                // Removal is not checked for success. The icon, toast and callback always follow
                // it.
                adapter.searchResult.bookStore.deleteBooks(gids);
                ((ImageView)v).setImageResource(R.drawable.shelf_icon_off);
                Toast.makeText(adapter.searchResult, "\u6210\u529F\u4ECE\u4E66\u67B6\u4E2D\u79FB\u9664\uFF01", 0).show();
                ActSearchResult.onRemovedFromShelf(adapter.searchResult, bean);
            } else
            {
                // The Book added is built from the search item, not read from the store.
                Book book = ActSearchResult.convertToBook(bean);
                // Icon, toast and callback change only when addBook returns true. A failed add
                // leaves the row as it was.
                if(adapter.searchResult.bookStore.addBook(book))
                {
                    ((ImageView)v).setImageResource(R.drawable.shelf_icon_on);
                    Toast.makeText(adapter.searchResult, "\u6210\u529F\u6DFB\u52A0\u5230\u4E66\u67B6\uFF01", 0).show();
                    ActSearchResult.onAddedToShelf(adapter.searchResult, bean);
                }
            }
    }

    final SearchResultAdapter adapter;
}
