// Stand-in for the Baidu ad SDK banner listener (the stand-in view never calls it).
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {

    void onAdClick(JSONObject info);

    void onAdFailed(String reason);

    void onAdReady(AdView adView);

    void onAdShow(JSONObject info);

    void onAdSwitch();

    void onVideoClickAd();

    void onVideoClickClose();

    void onVideoClickReplay();

    void onVideoError();

    void onVideoFinish();

    void onVideoStart();
}
