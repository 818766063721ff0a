/*
 * Builds each row of the find-book label list: a group name over a grid of tappable label chips,
 * three to a row. The chips come from the item's comma-separated lables string. They are rebuilt
 * from scratch on every bind, since the container is emptied first. Tapping a chip hands its text
 * to the hosting activity as a search key through LabelClickListener.
 */
package com.ixtetia.novel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.bean.FindBookLables;
import com.ixtetia.novel.util.AppUtils;

import java.util.ArrayList;

public final class FindBookLabelAdapter extends ListBaseAdapter {
	private String[] labels;
	/**
	 * Chips per grid row; 7 labels with 3 columns give rows of 3, 3 and 1.
	 */
	private final int columnCount = 3;
	SharedPreferences prefs = null;
	Context activityContext;

	public FindBookLabelAdapter(Context context, ArrayList items) {
		super(context, items);
		this.activityContext = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LabelHolder holder = null;
		if (convertView == null) {
			holder = new LabelHolder();
			convertView = getInflater().inflate(R.layout.find_book_label_item,
					null);
			convertView.setTag(holder);
		} else {
			holder = (LabelHolder) convertView.getTag();
		}
		TextView labelName = (TextView) convertView
				.findViewById(R.id.find_book_label_item_label_name);
		LinearLayout labelLabels = (LinearLayout) convertView
				.findViewById(R.id.find_book_label_item_labels);
		// a recycled row still holds the previous item's labels
		labelLabels.removeAllViews();

		FindBookLables label = (FindBookLables) getItems().get(position);

		if (label != null && !TextUtils.isEmpty(label.lable_name)) {
			labelName.setText(label.lable_name);
		} else {
			labelName.setText("");
		}

		if (label != null) {
			this.labels = label.lables.split(",");
		}

		int number = this.labels.length;

		// One params object is shared by every chip; weight 1 lets the chips in a row split its
		// width evenly, and margins are converted from dp so spacing matches across screen
		// densities.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 定义子控件布局
		params.gravity = Gravity.CENTER_VERTICAL;
		
		int topPadding = AppUtils.dpToPx(activityContext, 15.0F);
		int leftPadding = AppUtils.dpToPx(activityContext, 10.0F);
		int bottomPadding = AppUtils.dpToPx(activityContext, 5.0F);
		params.setMargins(leftPadding, topPadding, leftPadding,
				bottomPadding);

		params.weight = 1.0F;
		LinearLayout layout = null;
		TextView labelItem;
		for (int i = 0; i < number; i++) {
			// A new horizontal row starts at indexes 0, 3, 6 and so on, and the following chips go
			// into it until the next multiple.
			if (i % this.columnCount == 0) {
				layout = new LinearLayout(activityContext);
				labelLabels.addView(layout);
			}
			labelItem = (TextView) getInflater().inflate(
					R.layout.find_book_label_textview, null);
			labelItem.setLayoutParams(params);
			labelItem.setBackgroundResource(R.drawable.find_book_label_shape);
			labelItem.setText(this.labels[i]);
			labelItem.setOnClickListener(new LabelClickListener(this,labelItem));
			layout.addView(labelItem);
		}

		return convertView;
	}
}
