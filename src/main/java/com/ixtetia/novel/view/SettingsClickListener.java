package com.ixtetia.novel.view;

import android.view.View;

/**
 * The error view's settings button: opens the network settings.
 */
final class SettingsClickListener implements View.OnClickListener
{
  final LoadingPage page;

  SettingsClickListener(LoadingPage page)
  {
    this.page = page;
  }

  public final void onClick(View view)
  {
    this.page.openNetworkSettings(0);
  }
}
