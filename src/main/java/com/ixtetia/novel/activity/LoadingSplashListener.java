/*
 * Receives the splash ad callbacks for ActLoading. Apart from writing messages, only onSplashClose
 * does anything: it posts toMainTask on the activity's splashHandler. onSplashError and
 * onSplashSucceed do not leave the splash screen by themselves.
 */
package com.ixtetia.novel.activity;

import com.adsmogo.splash.AdsMogoSplashListener;
import com.adsmogo.util.L;

final class LoadingSplashListener implements AdsMogoSplashListener {
	final ActLoading loading;

	LoadingSplashListener(ActLoading loading) {
		this.loading = loading;
	}

	public final void onSplashClickAd(String name) {

		L.e("AdsMOGO SDK", "splash ad onSplashClickAd " + name);
		System.out.println("splash ad onSplashClickAd " + name);
	}

	public final void onSplashClose() {

		System.out.println("splash ad Close");
		L.e("AdsMOGO SDK", "splash ad Close");
		// The 1000L delay is one second after the splash closes.
		loading.splashHandler.postDelayed(loading.toMainTask, 1000L);
	}

	public final void onSplashError(String error) {
		L.e("AdsMOGO SDK", "splash ad error: " + error);
		System.out.println("splash ad error: " + error);
	}

	public final void onSplashRealClickAd(String name) {
		L.e("AdsMOGO SDK", "splash ad onSplashRealClickAd " + name);

	}

	public final void onSplashSucceed() {
		L.e("AdsMOGO SDK", "splash ad Succeed");
		System.out.println("splash ad Succeed");
	}
}
