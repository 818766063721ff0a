/*
 * Resolves themed resources by name. A cached mode prefix, loaded once from the "config"
 * preferences with "light" as the default, is joined to id and looked up as a drawable, color or
 * style in the app package.
 */
package com.ixtetia.novel.util;

import android.content.Context;
import android.content.res.Resources;

public final class ThemeResolver
{
    public static String mode = "";
    
    // kind: 1 drawable, 2 color, 3 style
    public static int getResourceId(Context context, int kind, String id)
    {
        int resourceId = 0;
        
        Resources resources = context.getResources();
        // mode is reloaded only while it is null or empty, so a later change to the stored mode is
        // not seen until mode is cleared.
        if ((mode == null) || (mode.length() == 0))
            mode = context.getSharedPreferences("config", Context.MODE_PRIVATE).   
                    getString("mode", "light");
        
        // An unknown kind, or a name with no matching resource, returns 0. For example, mode
        // "light" with id "_bg" looks up light_bg.
        switch (kind)
        {
            case 1:
                resourceId = resources.getIdentifier(mode+id, "drawable", context.getPackageName());    
                break;
            case 2:
                resourceId = resources.getIdentifier(mode+id, "color", context.getPackageName());
                break;
            case 3:
                resourceId = resources.getIdentifier(mode+id, "style", context.getPackageName());
                break;
        }
        
        return resourceId;
    }
}
