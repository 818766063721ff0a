/*
 * Reacts to the shelf list entering or leaving edit mode by turning pull-to-refresh on or off and
 * reserving or freeing bottom space for the action bar.
 */
package com.ixtetia.novel.activity;

import com.ixtetia.novel.R;
import com.ixtetia.novel.adapter.ToggleListener;

final class BooksEditModeListener implements ToggleListener {

    final ActMainBooks books;

    BooksEditModeListener(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onToggle(boolean inEditMode) {
        // Entering edit mode always switches the list and reserves bottom padding of
        // action_bar_height.
        if (inEditMode) {
            books.pullToRefreshList.setRefreshDisabled(inEditMode);
            // getDimension returns pixels as a float, and the int cast drops any fraction.
            books.bottomLayout.setPadding(0, 0, 0, (int) books.getResources().getDimension(R.dimen.action_bar_height));
        } else {
            // With an empty shelf, refresh is left as entering edit mode set it, still disabled.
            if (books.books.size() != 0) {
                books.pullToRefreshList.setRefreshDisabled(inEditMode);
            }
            books.bottomLayout.setPadding(0, 0, 0, 0);
        }
    }
}
