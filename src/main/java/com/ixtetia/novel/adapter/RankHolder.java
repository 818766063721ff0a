/*
 * Caches a rank row's views; one is created per inflated row and stored as its tag.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class RankHolder {
	RelativeLayout layout;
	NetworkImageView cover;
	TextView name;
	TextView topBookName;
	TextView count;
	View divider;
}
