/*
 * Records a row checkbox's new state in the adapter's checkedStates. The key is the Integer
 * position that SelectableListAdapter.getView puts in the checkbox tag before attaching this
 * listener.
 */
package com.ixtetia.novel.adapter;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class CheckBoxListener
  implements CompoundButton.OnCheckedChangeListener
{
  final SelectableListAdapter adapter;
  final CheckBox checkBox;

  CheckBoxListener(SelectableListAdapter adapter, CheckBox checkBox)
  {
    this.adapter = adapter;
    this.checkBox = checkBox;
  }

  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    this.adapter.checkedStates.put((Integer)this.checkBox.getTag(), Boolean.valueOf(isChecked));
  }
}
