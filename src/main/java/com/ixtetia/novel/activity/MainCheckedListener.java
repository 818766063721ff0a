/*
 * Copies each checked-state change of the button into ActMain.allSelected.
 */
package com.ixtetia.novel.activity;

import android.widget.CompoundButton;

final class MainCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ActMain main;

	MainCheckedListener(ActMain main) {
		this.main = main;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		main.allSelected = flag;
	}
}
