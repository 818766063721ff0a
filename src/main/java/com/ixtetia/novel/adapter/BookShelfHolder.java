/*
 * Holds the views of one shelf row. BookShelfAdapter.createView fills them once and bindView reads
 * them on each bind; the checkbox and content container come from SwipeHolder.
 */
package com.ixtetia.novel.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class BookShelfHolder extends SwipeHolder
{
  TextView lastChapterView;
  TextView progressView;
  TextView nameView;
  TextView updateTimeView;
  TextView unreadView;
  TextView downloadedView;
  RelativeLayout itemLayout;
  ImageView newBadge;
  ImageView updatingBadge;
  NetworkImageView cover;
  ImageView downloadedBadge;
  TextView unreadLabel;
  final BookShelfAdapter adapter;

  BookShelfHolder(BookShelfAdapter adapter)
  {
    this.adapter = adapter;
  }
}
