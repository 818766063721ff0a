/*
 * Runs on uiHandler after BookOverLoadTask has fetched the book's other sources. It binds up to
 * five of them into the child rows of containerB. Each row shows the chapter name, a relative
 * update time, the site and a formatted chapter count. Each row gets its SearchChapter as its tag
 * and a ChapterClickListener, which reads the tag to open the switch-source dialog.
 */
package com.ixtetia.novel.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.SearchChapter;
import com.ixtetia.novel.util.AppUtils;
import com.ixtetia.novel.util.MiscUtils;

final class ChapterListPopulator
    implements Runnable
{

    ChapterListPopulator(BookOverLoadTask bookoverloadtask)
    {
        task = bookoverloadtask;
    }

    @Override
    public final void run()
    {
        // A null or empty list, such as after a failed fetch, leaves every row untouched.
        if(task.bookOver.chapters != null && task.bookOver.chapters.size() > 0)
        {
            task.bookOver.emptyView.setVisibility(View.VISIBLE);
            ChapterContainer chapterContainer = new ChapterContainer(task.bookOver, task.bookOver.containerB, task.bookOver.chapters);
            if(chapterContainer.chapters != null)
            {
                // This is capped at five rows. For example, 8 sources fill rows 0 to 4, and 3
                // sources fill rows 0 to 2, leaving the rest as they were. containerB needs at
                // least this many children.
                int count = Math.min(chapterContainer.chapters.size(), 5);
                for(int i = 0; i < count; i++)
                {
                    SearchChapter chapter = (SearchChapter)chapterContainer.chapters.get(i);
                    ViewGroup container = (ViewGroup)chapterContainer.container.getChildAt(i);
                    TextView nameText, timeText, siteText, sortText;
                    nameText = (TextView)container.findViewById(R.id.bookover_source_name);
                    timeText = (TextView)container.findViewById(R.id.bookover_source_time);
                    siteText = (TextView)container.findViewById(R.id.bookover_source_site);
                    sortText = (TextView)container.findViewById(R.id.bookover_source_count);

                    nameText.setText(chapter.chapter_name);
                    timeText.setText(MiscUtils.formatRelativeTime(AppUtils.dateFormat, chapter.last_time));
                    siteText.setText(chapter.site);
                    // The sort value is put into the source_chapter_count string resource, so that
                    // format must take one integer argument.
                    sortText.setText(String.format(chapterContainer.bookOver.getString(R.string.source_chapter_count), new Object[] {
                        Integer.valueOf(chapter.sort)
                    }));
                    // ChapterClickListener reads this tag back, so each row's tag and listener
                    // must stay paired.
                    container.setTag(chapter);
                    container.setOnClickListener(new ChapterClickListener(chapterContainer));
                    container.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    final BookOverLoadTask task;
}
