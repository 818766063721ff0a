package com.ixtetia.novel.activity;

final class LoadingSplashRunnable implements Runnable {
	final ActLoading loading;

	LoadingSplashRunnable(ActLoading loading) {
		this.loading = loading;
	}

	/**
	 * Opens the next screen after the splash.
	 */
	public final void run() {
		ActLoading.openNextActivity(loading);
	}
}
