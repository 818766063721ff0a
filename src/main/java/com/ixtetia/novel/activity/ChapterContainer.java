/*
 * Groups the activity, one row container and the source chapter list, so that every
 * ChapterClickListener on those rows shares one reference.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class ChapterContainer
{

    public ChapterContainer(ActBookOver bookover, View container, List chapters)
    {
        bookOver = bookover;
        // The cast means a container that is not a ViewGroup fails here with ClassCastException.
        this.container = (ViewGroup)container;
        this.chapters = chapters;
    }

    public List chapters;
    public ViewGroup container;
    final ActBookOver bookOver;
}
