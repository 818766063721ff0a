/*
 * Holds the views of one category row. ClassifyAdapter fills it on first inflation and keeps it in
 * the row's tag.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class ClassifyHolder
{
  RelativeLayout container;
  NetworkImageView cover;
  TextView nameView;
  TextView topBookNameView;
  TextView countView;
  View divider;
}
