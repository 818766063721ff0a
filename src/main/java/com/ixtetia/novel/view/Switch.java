package com.ixtetia.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The on/off control of the settings screen. A tap toggles it, and its listener gets the switch
 * itself, so one listener can tell the switches apart by id.
 */
public class Switch extends CompoundButton {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
