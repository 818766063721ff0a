// Stand-in for the AdsMogo ad SDK splash: shows no ad and tells its listener that the splash
// closed, posted on the main looper.
package com.adsmogo.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.util.AdsMogoSplashMode;

public class AdsMogoSplash {

    public AdsMogoSplash(Activity activity, String appId, ViewGroup container, int width,
            int height, AdsMogoSplashMode mode) {
    }

    public void setAdsMogoSplashListener(final AdsMogoSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashClose();
            }
        });
    }
}
