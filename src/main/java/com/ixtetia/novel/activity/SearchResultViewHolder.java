/*
 * Holds the views of one search result row, looked up once at inflation. SearchResultAdapter
 * stores it as the row's tag and reads it back when the row is recycled.
 */
package com.ixtetia.novel.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

final class SearchResultViewHolder
{

    SearchResultViewHolder(ActSearchResult searchresult)
    {
        searchResult = searchresult;
    }

    NetworkImageView coverImage;
    TextView nameText;
    TextView authorText;
    TextView chapterText;
    TextView followText;
    ImageView collectIcon;
    ImageView statusIcon;
    final ActSearchResult searchResult;
}
