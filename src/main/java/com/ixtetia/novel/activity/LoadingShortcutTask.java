/*
 * Background task that adds a launcher shortcut for ActLoading only once. The createshotcut
 * preference, false by default, controls this, and it is set to true with a synchronous commit
 * after the shortcut is added.
 */
package com.ixtetia.novel.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ixtetia.novel.util.AppUtils;

final class LoadingShortcutTask extends AsyncTask {
	final ActLoading loading;

	LoadingShortcutTask(ActLoading loading) {
		this.loading = loading;
	}

	protected final Object doInBackground(Object aobj[]) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(loading);
		if (!preferences.getBoolean("createshotcut", false)) {
			AppUtils.addLauncherShortcut(loading);
			preferences.edit().putBoolean("createshotcut", true).commit();
		}
		return null;
	}
}
