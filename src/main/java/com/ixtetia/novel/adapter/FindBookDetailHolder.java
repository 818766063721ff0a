package com.ixtetia.novel.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class FindBookDetailHolder
{
  TextView authorView;
  ImageView statusBadge;
  TextView countView;
  TextView nameView;
  TextView followCountView;
  NetworkImageView cover;
  ImageView followButton;
}
