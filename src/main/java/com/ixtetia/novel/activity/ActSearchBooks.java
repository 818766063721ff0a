/*
 * Search screen with a text box, a search button and a list of past search words. startSearch adds
 * a new word to history, notifies the list adapter and opens ActSearchResult with the word as the
 * "word" extra. History is loaded through MiscUtils in onCreate and saved back in onDestroy; a
 * clear-history footer appears only when history was non-empty at creation, and onCreateDialog
 * builds its confirmation dialog.
 */
package com.ixtetia.novel.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtetia.novel.R;
import com.ixtetia.novel.util.MiscUtils;

import java.util.ArrayList;

public class ActSearchBooks extends ActivityFrame implements View.OnClickListener {

	private Button clearInputButton;

	EditText searchInput;

	private Button searchButton;

	ListView historyList;	

	ArrayList history;

	ArrayAdapter historyAdapter;

	TextView clearHistoryFooter;

	private Button backButton;
	
	private final String clearHistoryText = "清除搜索历史…";

	final void startSearch() {
		String word = searchInput.getText().toString();
		// Empty input does nothing; a word already in history is searched again without being
		// added twice.
		if (word != null && !word.equals("")) {
			if (history == null) {
				history = new ArrayList();
			}
			if (!history.contains(word)) {
				history.add(word);
				historyAdapter.notifyDataSetChanged();
			}
			Intent intent = new Intent(this, ActSearchResult.class);
			intent.putExtra("word", word);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.search_box_clear:
			searchInput.setText("");
			break;
		case R.id.search_box_button:
			startSearch();
			break;
		case R.id.back:
			intent = new Intent();
			// Back launches ActMain with a new intent instead of finishing this activity.
			intent.setClass(this, ActMain.class);
			startActivity(intent);
			break;
		}
	}
	
	Handler handler = new SearchBooksHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);

		clearInputButton = (Button) findViewById(R.id.search_box_clear);
		searchButton = (Button) findViewById(R.id.search_box_button);
		clearInputButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.search_box_input);
		clearHistoryFooter = new TextView(this);
		clearHistoryFooter.setText(clearHistoryText);
		clearHistoryFooter.setTextSize(16);
		clearHistoryFooter.setGravity(Gravity.CENTER);
		// The footer height is in pixels.
		clearHistoryFooter.setHeight(95);
		historyList = (ListView) findViewById(R.id.history_list);
		history = MiscUtils.getSearchHistory(this);

		// The footer and its click listener are added only when stored history exists at creation.
		if (history != null && !history.isEmpty()) {
			clearHistoryFooter
					.setOnClickListener(new ShowSearchDialogListener(this));
			historyList.addFooterView(clearHistoryFooter);
		}
		historyAdapter = new ArrayAdapter(this, R.layout.search_history_item,
				history);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new SearchHistoryItemListener(this));
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// History is saved before super.onDestroy, including words added during this visit.
		MiscUtils.saveSearchHistory(this, history);
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not read, so every requested dialog is the clear-history confirmation;
		// ClearHistoryConfirmListener handles confirm and DismissClickListener handles cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("要删除所有搜索记录吗？");
		builder.setPositiveButton("清除", new ClearHistoryConfirmListener(this));
		builder.setNegativeButton("取消", new DismissClickListener(this));
		return builder.create();
	}

}
