/*
 * Base row holder; SelectableListAdapter fills its checkbox and content container when it creates
 * a row.
 */
package com.ixtetia.novel.adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;

public class SwipeHolder
{
  CheckBox checkBox;
  ViewGroup content;
}
