package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.Toast;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.util.BookHelper;

final class DownloadClickListener
  implements View.OnClickListener
{
  final AdpDownloadManager adapter;
  final Book book;

  DownloadClickListener(AdpDownloadManager adapter, Book book)
  {
    this.adapter = adapter;
    this.book = book;
  }

  /**
   * With no task or a NOSTART task, this opens the download dialog. A DOWNLOADING or WAITTING task
   * is suspended. Any other state is resumed through BookHelper.resumeDownload, unless downloads
   * are paused, in which case a toast shows and the list is not refreshed.
   */
  public final void onClick(View view)
  {
    AdpDownloadManager.DownloadState state;
    if(adapter.controller.downloadService.getTask(book.gid)==null){
    	state=null;
    }else{
    	state=adapter.controller.downloadService.getTask(book.gid).state;
    }
    if ((state != null) && (state != AdpDownloadManager.DownloadState.NOSTART))
    {
      if ((state != AdpDownloadManager.DownloadState.DOWNLOADING) && (state != AdpDownloadManager.DownloadState.WAITTING))
      {
        if (state != AdpDownloadManager.DownloadState.DOWNLOADING)
        {
          if (adapter.controller.isDownloadsPaused())
          {
            Toast.makeText(adapter.context, adapter.resources.getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
            return;
          }
          BookHelper.resumeDownload(adapter.context, book);
        }
      }
      else
        adapter.controller.pauseDownload(book.gid);
      adapter.controller.refreshRows();
    }
    else
      adapter.controller.showDownloadDialog(book);
  }
}
