/*
 * Reruns a search from a tapped history entry by filling the search box and starting the search.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.widget.AdapterView;

final class SearchHistoryItemListener implements AdapterView.OnItemClickListener {
    final ActSearchBooks books;

    SearchHistoryItemListener(ActSearchBooks books) {
        this.books = books;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        if (books.history != null && !books.history.isEmpty()) {
            // The row id, not position, is used as the index into history, and a null entry is
            // skipped.
            String s = (String) books.history.get((int) id);
            if (s != null) {
                books.searchInput.setText(s);
                books.startSearch();
            }
        }
    }
}
