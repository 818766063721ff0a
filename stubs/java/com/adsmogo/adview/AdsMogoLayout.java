// Stand-in for the AdsMogo ad SDK banner layout: an empty view group that shows no ad.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {

    public AdsMogoLayout(Activity activity, String appKey) {
        super(activity);
    }

    public void setAdsMogoListener(AdsMogoListener listener) {
    }
}
