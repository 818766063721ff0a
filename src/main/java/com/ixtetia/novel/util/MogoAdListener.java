/*
 * Handles mediated ad events. Clicks and received ads are logged, then passed to e.a with a key
 * and label chosen by adType: 1 selects the main-page pair and 2 the read-page pair. Failed loads
 * are logged. The other callbacks do nothing or return fixed values.
 */
package com.ixtetia.novel.util;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.ixtetia.novel.app.ProApplication;

public final class MogoAdListener implements AdsMogoListener
{
    /**
     * Set once in the constructor. It chooses which key pair onClickAd and onReceiveAd pass on.
     */
    int adType;
    
    public MogoAdListener(int adType)
    {
        this.adType = adType;
    }
    
    @Override
    public final Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum platform)
    {
        // Supplies no custom-event adapter class for any platform.
        return null;
    }

    @Override
    public final void onClickAd(String info)
    {
        int type = this.adType;
        Logger.info("ads", "onmongoADClick");
        // Any adType other than 1 or 2 skips e.a and is only logged.
        if (type == 1)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_mongo_main_click_v3", 
                    "Mongo广告书架页点击次数");
        }
        else if (type == 2)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_mongo_read_click_v3", 
                    "Mongo广告阅读页点击次数");
        }
    }

    @Override
    public final boolean onCloseAd()
    {
        // Returns false for every close request.
        return false;
    }

    @Override
    public final void onCloseMogoDialog()
    {
        
    }

    @Override
    public final void onFailedReceiveAd()
    {
        Logger.error("ads", "mongo onFailedReceiveAd");
    }

    @Override
    public final void onInitFinish()
    {
        
    }

    @Override
    public final void onRealClickAd()
    {
        
    }

    @Override
    public final void onReceiveAd(ViewGroup adLayout, String info)
    {
        int type = this.adType;
        Logger.info("ads", "onmongoADShow");
        // Uses the same adType mapping as onClickAd, with the show keys.
        if (type == 1)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_mongo_main_show_v3", 
                    "Mongo广告书架页展示次数");
        }
        else if (type == 2)
        {
            com.baidu.mobstat.e.a(ProApplication.getAppContext(), 
                    "ad_mongo_read_show_v3", 
                    "Mongo广告阅读页展示次数");
        }
    }

    @Override
    public final void onRequestAd(String info)
    {
        
    }

}
