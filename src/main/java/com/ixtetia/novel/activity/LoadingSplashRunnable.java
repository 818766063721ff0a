package com.ixtetia.novel.activity;

final class LoadingSplashRunnable implements Runnable {
	final ActLoading loading;

	LoadingSplashRunnable(ActLoading loading) {
		this.loading = loading;
	}

	/**
	 * Runs access$800 on the loading activity.
	 */
	public final void run() {
		ActLoading.access$800(loading);
	}
}
