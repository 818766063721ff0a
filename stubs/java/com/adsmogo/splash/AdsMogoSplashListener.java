// Stand-in for the AdsMogo ad SDK splash listener.
package com.adsmogo.splash;

public interface AdsMogoSplashListener {

    void onSplashClickAd(String name);

    void onSplashClose();

    void onSplashError(String error);

    void onSplashRealClickAd(String name);

    void onSplashSucceed();
}
