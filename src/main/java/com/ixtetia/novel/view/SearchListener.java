package com.ixtetia.novel.view;

/**
 * Told the keyword picked from the suggestion list.
 */
public interface SearchListener
{
  void onSearch(String keyword);
}
