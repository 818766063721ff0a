/*
 * Handles the download-choice dialog. Choice 0 queues the whole book from chapter 0, and choice 1
 * queues it from the chapter after the one being read. Every click, including other indexes, shows
 * the added-to-downloads toast.
 */
package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import com.ixtetia.novel.service.bean.DownloadItem;
import com.ixtetia.novel.util.BookHelper;

final class DownloadChoiceListener implements DialogInterface.OnClickListener {

    final ActNovel novel;

    DownloadChoiceListener(ActNovel novel) {
        this.novel = novel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                BookHelper.addDownloadTask(novel, novel.book, new DownloadItem(), true);
                BookHelper.resumeDownload(novel, novel.book);
                BookHelper.saveDownIndex(novel, novel.book.gid, 0);
                break;
            case 1:
                BookHelper.addDownloadTask(novel, novel.book, new DownloadItem(), false);
                // The start index is sequence + 1, so with sequence 4 downloading starts at 5. A
                // negative sequence falls back to 0.
                BookHelper.startDownload(novel, novel.book, novel.sequence >= 0 ? novel.sequence + 1 : 0);
                // The same index is saved so that a later resume starts there.
                BookHelper.saveDownIndex(novel, novel.book.gid, novel.sequence >= 0 ? novel.sequence + 1 : 0);
                break;
        }
        novel.showToast("已添加到下载管理页面");
    }
}
