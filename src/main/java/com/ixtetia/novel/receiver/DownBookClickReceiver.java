/*
 * Handles a tap on a download notification. If ActMain is not the base activity of any running
 * task, it opens ActNovel directly. The book is looked up by the gid extra in BookStore, and its
 * sequence, offset and nid, plus the book object itself, are passed as extras. Nothing is started
 * when ActMain is already running or when gid is missing and so defaults to 0.
 */
package com.ixtetia.novel.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixtetia.novel.activity.ActMain;
import com.ixtetia.novel.activity.ActNovel;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.chapterdb.BookStore;

import java.util.List;

/**
 * 下载点击通知后的receiver
 */
public class DownBookClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("DownBookClickReceiver", "onReceive --- > ");
        if (intent != null) {
            boolean isStart = false;
            ActivityManager am = (ActivityManager) context
                    .getApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            // On newer Android versions this call lists only the calling app's own tasks, which is
            // still enough to find ActMain.
            List<RunningTaskInfo> infos = am.getRunningTasks(Integer.MAX_VALUE);
            for (RunningTaskInfo info : infos) {
                if (ActMain.class.getName().equals(
                        info.baseActivity.getClassName())) {
                    isStart = true;
                    break;
                }
            }
            if (!isStart) {
                int gid = intent.getIntExtra("gid", 0);
                Intent intentBook = new Intent();
                // A receiver has no activity task of its own, so the activity must be started in a
                // new task.
                intentBook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentBook.setClass(context, ActNovel.class);
                Bundle bundle = new Bundle();
                Book book;
                if (gid != 0) {
                    book = BookStore.getInstance(context).getBook(gid);
                    bundle.putInt("sequence", book.sequence);
                    bundle.putInt("offset", book.offset);
                    bundle.putSerializable("book", book);
                    bundle.putSerializable("nid", book.nid);
                    intentBook.putExtras(bundle);
                    context.startActivity(intentBook);
                }
            }

        }
    }
}
