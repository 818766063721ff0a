package com.ixtetia.novel.activity;

import android.view.View;

import com.ixtetia.novel.bean.SearchChapter;

/**
 * Opens the switch-source confirm dialog for the chapter stored in the tapped row's tag.
 */
final class ChapterClickListener
    implements android.view.View.OnClickListener
{

    ChapterClickListener(ChapterContainer container)
    {
        this.container = container;
    }

    @Override
    public final void onClick(View v)
    {
        SearchChapter chapter = (SearchChapter)v.getTag();
        ActBookOver.showConfirmDialog(container.bookOver, chapter);
    }

    final ChapterContainer container;
}
