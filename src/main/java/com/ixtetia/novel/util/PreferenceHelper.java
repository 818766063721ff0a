/*
 * Wraps one SharedPreferences for int reads and writes. A missing key reads as 0, so it cannot be
 * told apart from a stored 0.
 */
package com.ixtetia.novel.util;

import android.content.SharedPreferences;

/**
 * SharedPreferences helper
 * <p>
 */
public final class PreferenceHelper
{
    private SharedPreferences prefs;
    
    public PreferenceHelper(SharedPreferences prefs)
    {
        super();
        this.prefs = prefs;
    }
    
    public final int getInt(String name)
    {
        int value = 0;
        
        value = prefs.getInt(name, 0);
        
        return value;
    }
    
    public final void putInt(String name, int value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
