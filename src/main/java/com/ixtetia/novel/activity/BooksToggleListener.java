package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.MenuActionListener;

final class BooksToggleListener implements MenuActionListener {

    final ActMainBooks books;

    BooksToggleListener(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onMenuAction() {
        // In edit mode the menu action triggers a pull refresh; otherwise it reloads the shelf.
        if (books.pullToRefreshList.isEditMode()) {
            books.onPullRefresh();
        } else {
            books.refreshBooks();
        }
    }
}
