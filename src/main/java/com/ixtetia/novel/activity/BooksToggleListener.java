package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.MenuActionListener;

final class BooksToggleListener implements MenuActionListener {

    final ActMainBooks books;

    BooksToggleListener(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onMenuAction() {
        // A pull that started a refresh runs the update check; otherwise it reloads the shelf.
        if (books.pullToRefreshList.isRefreshing()) {
            books.onPullRefresh();
        } else {
            books.refreshBooks();
        }
    }
}
