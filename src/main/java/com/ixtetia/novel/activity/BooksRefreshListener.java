package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.MenuActionListener;

final class BooksRefreshListener implements MenuActionListener {

    final ActMainBooks books;

    BooksRefreshListener(ActMainBooks books) {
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
