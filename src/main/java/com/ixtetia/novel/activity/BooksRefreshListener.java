package com.ixtetia.novel.activity;

import com.ixtetia.novel.view.OnRefreshListener;

final class BooksRefreshListener implements OnRefreshListener {

    final ActMainBooks books;

    BooksRefreshListener(ActMainBooks books) {
        this.books = books;
    }

    @Override
    public final void onRefresh() {
        // A pull that started a refresh runs the update check; otherwise it reloads the shelf.
        if (books.pullToRefreshList.isRefreshing()) {
            books.onPullRefresh();
        } else {
            books.refreshBooks();
        }
    }
}
