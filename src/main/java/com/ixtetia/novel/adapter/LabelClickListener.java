/*
 * Runs a search for a tapped label chip: the chip's current text becomes the key passed to the
 * adapter's context, which must be an ActFindBooks.
 */
package com.ixtetia.novel.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixtetia.novel.activity.ActFindBooks;

final class LabelClickListener implements View.OnClickListener {

	final TextView textView;
	final FindBookLabelAdapter owner;
	
	LabelClickListener(FindBookLabelAdapter owner, TextView textView)
	{
		this.owner = owner;
		this.textView = textView;
	}
	
	@Override
	public final void onClick(View view) {
		String key = textView.getText().toString();
		((ActFindBooks)owner.activityContext).startSearch(key);
	}

}
