/*
 * Groups the activity, one row container and its book list so that the click listeners of those
 * rows share one reference.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class BookContainer
{

    public BookContainer(ActBookOver bookover, View container, List books)
    {
        bookOver = bookover;
        // The cast means a container that is not a ViewGroup fails here with ClassCastException.
        this.container = (ViewGroup)container;
        this.books = books;
    }

    public List books;
    public ViewGroup container;
    final ActBookOver bookOver;
}
