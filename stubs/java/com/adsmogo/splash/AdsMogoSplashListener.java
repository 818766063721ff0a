// Stand-in for the AdsMogo ad SDK splash listener.
package com.adsmogo.splash;

public interface AdsMogoSplashListener {

    void onSplashClose();
}
