package com.ixtetia.novel.util;

import android.app.Activity;

/**
 * Interstitial ad in the reader, shown every AppConfig.adInterstitialCount chapters. No
 * interstitial SDK is part of the app, so it shows nothing.
 */
public final class AdManager
{
    private Activity activity;

    public AdManager(Activity activity)
    {
        this.activity = activity;
    }

    public void showAd()
    {
        Logger.debug("AdManager", "interstitial ad requested");
    }

    public void destroy()
    {
        activity = null;
    }
}
