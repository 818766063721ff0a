/*
 * Keeps a suggestion ListView filled with the saved search history and turns a tap on a row into a
 * search. bind must run first: it stores the list and the input box and puts an ArrayAdapter over
 * the words list, and every other method goes through the list's context or that adapter.
 * refreshSuggestions reloads words from MiscUtils and redraws. onItemClick puts the picked word in
 * the input, saves it, then passes it to the listener or opens the result screen.
 */
package com.ixtetia.novel.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtetia.novel.activity.ActSearchResult;
import com.ixtetia.novel.util.MiscUtils;

import java.util.ArrayList;

/**
 * The search box's suggestion list: the keywords searched before (kept by MiscUtils), shown in
 * the bound ListView. Picking one runs the search: through the SearchListener when one is set,
 * otherwise by opening ActSearchResult with the word.
 */
public class SearchSuggestHelper implements AdapterView.OnItemClickListener
{
  public ViewCallback viewListener;
  private ListView listView;
  private EditText input;
  private SearchListener searchListener;
  private final ArrayList words = new ArrayList();
  private ArrayAdapter adapter;

  public void bind(ListView listView, EditText input)
  {
    this.listView = listView;
    this.input = input;
    this.adapter = new ArrayAdapter(listView.getContext(), android.R.layout.simple_list_item_1, this.words);
    listView.setAdapter(this.adapter);
    listView.setOnItemClickListener(this);
  }

  public void setSearchListener(SearchListener listener)
  {
    this.searchListener = listener;
  }

  /**
   * Each word is recorded once, newest last.
   */
  public void saveKeyword(String keyword)
  {
    Context context = this.listView.getContext();
    ArrayList history = MiscUtils.getSearchHistory(context);
    // A word that is already in the history keeps its old place and is not moved to the end.
    if (!history.contains(keyword))
      history.add(keyword);
    MiscUtils.saveSearchHistory(context, history);
  }

  public void showSuggestions()
  {
    refreshSuggestions();
    this.listView.setVisibility(View.VISIBLE);
  }

  public void refreshSuggestions()
  {
    // Cleared and refilled in place because the adapter was built over this same list.
    this.words.clear();
    this.words.addAll(MiscUtils.getSearchHistory(this.listView.getContext()));
    this.adapter.notifyDataSetChanged();
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    String word = (String) this.words.get(position);
    this.input.setText(word);
    // The picked word normally comes from the history already, so this usually writes the list
    // back unchanged.
    saveKeyword(word);
    if (this.searchListener != null)
    {
      this.searchListener.onSearch(word);
      return;
    }
    Intent intent = new Intent(this.listView.getContext(), ActSearchResult.class);
    intent.putExtra("word", word);
    this.listView.getContext().startActivity(intent);
  }
}
