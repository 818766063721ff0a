package com.ixtetia.novel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.activity.ActDownloadManager;
import com.ixtetia.novel.bean.Book;
import com.ixtetia.novel.service.bean.DownloadTask;
import com.ixtetia.novel.util.BookHelper;

import java.util.ArrayList;

/**
 * Rows of the download manager: the book, its download state and progress, and a button that
 * starts, pauses or resumes it through the controller.
 */
public class AdpDownloadManager extends DownloadAdapterBase
{
  /**
   * A download task's state. PAUSEED, WAITTING and REFRESH keep their historic spellings.
   */
  public enum DownloadState
  {
    NOSTART, WAITTING, DOWNLOADING, PAUSEED, REFRESH, FINISH
  }

  final ActDownloadManager controller;

  public AdpDownloadManager(ActDownloadManager controller, ArrayList list)
  {
    super(controller, list);
    this.controller = controller;
    this.downloads = list;
  }

  /**
   * wholeBook true downloads the whole book, false from the chapter after the reading position, as
   * the reader's download dialog does.
   */
  public final void downloadBook(Book book, boolean wholeBook)
  {
    int start = book.sequence >= 0 ? book.sequence + 1 : 0;
    BookHelper.addDownloadTask(context, book, controller.downloadPager, wholeBook);
    if (wholeBook)
    {
      BookHelper.resumeDownload(context, book);
      BookHelper.saveDownIndex(context, book.gid, 0);
    }
    else
    {
      BookHelper.startDownload(context, book, start);
      BookHelper.saveDownIndex(context, book.gid, start);
    }
    notifyDataSetChanged();
  }

  @Override
  public SwipeHolder createHolder()
  {
    return new DownloadHolder(this);
  }

  @Override
  public View createView(SwipeHolder swipeHolder)
  {
    DownloadHolder holder = (DownloadHolder)swipeHolder;
    View view = LayoutInflater.from(context).inflate(R.layout.item_download_manager, null);
    holder.titleView = ((TextView)view.findViewById(R.id.download_title));
    holder.statusView = ((TextView)view.findViewById(R.id.download_status));
    holder.sizeView = ((TextView)view.findViewById(R.id.download_size));
    holder.progressBar = ((ProgressBar)view.findViewById(R.id.download_progress));
    holder.percentView = ((TextView)view.findViewById(R.id.download_percent));
    holder.speedView = ((TextView)view.findViewById(R.id.download_speed));
    holder.leftLayout = ((RelativeLayout)view.findViewById(R.id.download_left));
    holder.rightLayout = ((RelativeLayout)view.findViewById(R.id.download_right));
    return view;
  }

  /**
   * The count is the chapters before the task's progress, out of total + 1 chapters. A book with
   * no task shows as not started.
   */
  @Override
  public void bindView(int position, SwipeHolder swipeHolder)
  {
    DownloadHolder holder = (DownloadHolder)swipeHolder;
    Book book = (Book)downloads.get(position);
    DownloadTask task = controller.downloadService == null ? null : controller.downloadService.getTask(book.gid);
    DownloadState state = task == null ? DownloadState.NOSTART : task.state;
    int total = task == null ? book.chapter_count : task.total + 1;
    int count = task == null ? 0 : Math.max(0, Math.min(task.progress, total));
    int percent = total > 0 ? count * 100 / total : 0;
    holder.titleView.setText(book.name);
    holder.sizeView.setText(count + "/" + total);
    holder.progressBar.setMax(100);
    holder.progressBar.setProgress(percent);
    holder.percentView.setText(percent + "%");
    holder.speedView.setText(resources.getStringArray(R.array.download_state_names)[state.ordinal()]);
    holder.statusView.setText(resources.getStringArray(R.array.download_button_names)[state.ordinal()]);
    holder.rightLayout.setOnClickListener(new DownloadClickListener(this, book));
  }
}
