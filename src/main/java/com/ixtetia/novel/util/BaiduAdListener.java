/*
 * Handles ad view events. Clicks and shows are logged, then passed to e.a with a key and label
 * chosen by adType: 1 selects the main-page pair and 2 the read-page pair. Failures are logged
 * with their reason. The remaining ad and video callbacks do nothing.
 */
package com.ixtetia.novel.util;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.ixtetia.novel.app.ProApplication;

import org.json.JSONObject;

public final class BaiduAdListener implements AdViewListener
{
    /**
     * Set once in the constructor. It chooses which key pair the click and show handlers pass on.
     */
    int adType;
    
    public BaiduAdListener(int adType)
    {
        this.adType = adType;
    }
    
    @Override
    public final void onAdClick(JSONObject info)
    {
        int type = this.adType;
        Logger.info("ads", "onBaiduAdClick");
        // Any adType other than 1 or 2 skips e.a, leaving only the log line.
        if (type == 1)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_baidu_main_click_v3", 
                    "百度广告书架页点击次数");
        }
        else if (type == 2)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_baidu_read_click_v3", 
                    "百度广告阅读页点击次数");
        }
    }

    @Override
    public final void onAdFailed(String reason)
    {
        Logger.error("ads", "onBaiduAdFailed " + reason);
    }

    @Override
    public final void onAdReady(AdView adView)
    {
        
    }

    @Override
    public final void onAdShow(JSONObject info)
    {
        int type = this.adType;
        Logger.info("ads", "onBaiduAdShow");
        // Uses the same adType mapping as onAdClick, with the show keys instead of the click keys.
        if (type == 1)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_baidu_main_show_v3", 
                    "百度广告书架页展示次数");
        }
        else if (type == 2)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_baidu_read_show_v3", 
                    "百度广告阅读页展示次数");
        }
    }

    @Override
    public final void onAdSwitch()
    {
        
    }

    @Override
    public final void onVideoClickAd()
    {
        
    }

    @Override
    public final void onVideoClickClose()
    {
        
    }

    @Override
    public final void onVideoClickReplay()
    {
        
    }

    @Override
    public final void onVideoError()
    {
        
    }

    @Override
    public final void onVideoFinish()
    {
        
    }

    @Override
    public final void onVideoStart()
    {
        
    }

}
