/*
 * Holds the views of one download row: title, status, size, a progress bar with percent and speed,
 * and two side layouts, plus the owning AdpDownloadManager.
 */
package com.ixtetia.novel.adapter;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class DownloadHolder extends SwipeHolder
{
  TextView titleView;
  TextView statusView;
  TextView sizeView;
  ProgressBar progressBar;
  TextView percentView;
  TextView speedView;
  RelativeLayout leftLayout;
  RelativeLayout rightLayout;
  final AdpDownloadManager manager;

  DownloadHolder(AdpDownloadManager manager)
  {
    this.manager = manager;
  }
}
