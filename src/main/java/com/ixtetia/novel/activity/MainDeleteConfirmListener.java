package com.ixtetia.novel.activity;

import android.content.DialogInterface;

import java.util.ArrayList;

final class MainDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
	final ActMain main;

	final ArrayList list;

	MainDeleteConfirmListener(ActMain main, ArrayList list) {
		this.main = main;
		this.list = list;
	}

	/**
	 * Any dialog button passes the list to deleteBooks; the button index is not checked.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		main.deleteBooks(list);
	}
}
