package com.ixtetia.novel.view;

import android.view.View;

/**
 * The error view's retry button: shows the loading view again and runs the last load again.
 */
final class RetryClickListener implements View.OnClickListener
{
  final LoadingPage page;

  RetryClickListener(LoadingPage page)
  {
    this.page = page;
  }

  public final void onClick(View view)
  {
    this.page.errorView.setVisibility(View.GONE);
    this.page.loadingView.setVisibility(View.VISIBLE);
    this.page.runCallable(this.page.loadCallable);
  }
}
