package com.ixtetia.novel.view;

import com.ixtetia.novel.util.Logger;

import java.util.concurrent.Callable;

/**
 * Runs a LoadingPage's callable: started on the UI thread, it runs the callable on a background
 * thread and comes back to the UI thread with the outcome. On success the page's success task
 * runs and the page is dismissed; when the callable throws, the page shows its error view and its
 * retry task runs.
 */
final class CallableTask implements Runnable
{
  final LoadingPage page;
  final Callable callable;
  private boolean started;
  private boolean finished;
  private Exception failure;

  CallableTask(LoadingPage page, Callable callable)
  {
    this.page = page;
    this.callable = callable;
  }

  public final void run()
  {
    if (!this.started)
    {
      // On the UI thread: remember the load for the retry button and start it in the background.
      this.started = true;
      this.page.loadCallable = this.callable;
      new Thread(this).start();
    }
    else if (!this.finished)
    {
      // In the background: run the load, then go back to the UI thread.
      try
      {
        this.callable.call();
      }
      catch (Exception e)
      {
        Logger.d("LoadingPage", "load failed: " + e);
        this.failure = e;
      }
      this.finished = true;
      this.page.activity.runOnUiThread(this);
    }
    else if (this.failure == null)
    {
      if (this.page.successTask != null)
        this.page.successTask.run();
      this.page.dismiss();
    }
    else
    {
      this.page.showError();
      if (this.page.retryTask != null)
        this.page.retryTask.run();
    }
  }
}
