package com.ixtetia.novel.util;

/**
 * Six themes, each with a number equal to its ordinal. fromFlag scans them and returns the first
 * whose number matches, falling back to theme1 for any other flag, such as 7 or -1.
 */
public enum MainTheme {
    theme1(0),
    theme2(1),
    theme3(2),
    theme4(3),
    theme5(4),
    theme6(5),
    ;
    
    public int number = 0;
    
    MainTheme(int no)
    {
        this.number = no;
    }
    
    public static MainTheme fromFlag(int flag)
    {
        MainTheme theme = MainTheme.theme1;
        for (MainTheme currentTheme : MainTheme.values()) {
            if (flag == currentTheme.number) {
                theme = currentTheme;
                break;
            }
        }
        return theme;
    }
}
