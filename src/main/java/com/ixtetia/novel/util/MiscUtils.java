/*
 * Mixed helpers: decoding uppercase hex to a string, turning a past timestamp into relative
 * Chinese text, keeping up to ten search terms as one pipe-joined preference, and testing whether
 * a char lies in a CJK-related Unicode block.
 */
package com.ixtetia.novel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Collect useful function
 * <p>
 */
public final class MiscUtils 
{
    private static String HEX_CHARS = "0123456789ABCDEF";
	
    public static String hexToString(String hex)
    {
        // Expects an even-length string of uppercase hex digits. Each pair becomes one byte; for
        // example, "4142" gives 0x41 and 0x42. The bytes are decoded with the platform default
        // charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);

        for (int i = 0; i < hex.length(); i += 2)
        {
            baos.write((HEX_CHARS.indexOf(hex.charAt(i)) << 4
                    | HEX_CHARS.indexOf(hex.charAt(i + 1))));
        }

        return new String(baos.toByteArray());
    }
    
	public static String formatRelativeTime(SimpleDateFormat format, 
			long dataTimeLong) {
		long currentTime = System.currentTimeMillis();
		long diff = currentTime - dataTimeLong;
		long day = 0;
		long hour = 0;
		long min = 0;
		String date = "";

		// A timestamp in the future returns the just-now text instead of a negative count.
		if (diff < 0) {
			return "刚刚";
		}
		// day, hour and min are whole units with each larger unit removed. For example, a diff of
		// 26 h 5 min gives day 1, hour 2 and min 5, and the text "1天前". Eight days or more is
		// formatted with format, and under one minute gives the just-now text.
		day = diff / (24 * 60 * 60 * 1000);
		hour = (diff / (60 * 60 * 1000) - day * 24);
		min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);

		if (day > 0) {
			if (day >= 1 && day <= 7)
				date = day + "天前";
			else
				date = format.format(dataTimeLong);
		} else if (hour > 0) {
			date = hour + "小时前";
		} else if (min > 0) {
			date = min + "分钟前";
		} else {
			date = "刚刚";
		}

		return date;
	}
	
    public static ArrayList getSearchHistory(Context context)
    {
        ArrayList array = new ArrayList();
        final SharedPreferences pres = PreferenceManager
                .getDefaultSharedPreferences(context);
        String history = pres.getString("search_history", "");
        
        // An absent or empty stored value returns an empty list. Otherwise the loop stops right
        // after the tenth add, so at most ten entries come back.
        if (history.length() > 0)
        {
	        String[] entries = history.split("\\|");

	        int count = 0;
	        for (String his : entries)
	        {
	        	array.add(his);
	        	
	        	count++;
	        	if (count > 9)
	        		break;
	        }
        }
        
        return array;
    }
    
    public static void saveSearchHistory(Context context, ArrayList list)
    {
    	if (list != null)
    	{
    		StringBuilder sb = new StringBuilder();
    		
    		// Every item gets a trailing "|"; split drops the final empty piece on read, and items
    		// must not contain "|".
    		// Only the newest 10 are written, the ones getSearchHistory reads back.
    		for (String item : (java.util.List<String>) list.subList(Math.max(0, list.size() - 10), list.size()))
    		{
    			sb.append(item);
    			sb.append("|");
    		}
    		
    		PreferenceManager.getDefaultSharedPreferences(context).
    		edit().putString("search_history", sb.toString()).commit();
    	}
    }
    
    public static boolean isChinese(char character)
    {
    	// Returns true for CJK ideographs, CJK symbols and punctuation, and halfwidth and
    	// fullwidth forms. A fullwidth letter counts; ASCII 'A' does not.
    	if (Character.UnicodeBlock.of(character) 
    			== Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS 
    			|| Character.UnicodeBlock.of(character)
    			== Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
    			|| Character.UnicodeBlock.of(character)
    			== Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
    	{
    		return true;
    	}
    	return false;
    }
}
