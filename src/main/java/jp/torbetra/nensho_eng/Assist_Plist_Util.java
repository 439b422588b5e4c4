/*
 * Loads a plist from the app's files directory with the xmlwise library and pulls typed values out
 * of the resulting map. getString, getInteger and getBoolean expect each value to be stored as a
 * string. For a missing key they return "", 0 or false.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class Assist_Plist_Util {

	// plistを読み込む
    // ロケールは無し
    @SuppressWarnings("unchecked")
	public static Map read_plist(Context ctx, String plist) {
    	Map<String, Object> p_list = null;
        String dst = ctx.getFilesDir() + "/" + plist;
        try {
    		   p_list = Plist.load(dst);
        } catch (XmlParseException e) {
            	e.printStackTrace();
        } catch (IOException e) {
            	e.printStackTrace();
        }
    	// Returns null when the file cannot be read or parsed, after the stack trace is printed.
    	return p_list;
    }
    
    @SuppressWarnings("unchecked")
	public static ArrayList getArray(Map Plist, String s) {
        return (ArrayList)(Plist.get(s));
    }

    @SuppressWarnings("unchecked")
	public static ArrayList getArray(Map Plist, int n) {
        return (ArrayList)(Plist.get(n));
    }

    public static String getString(Map Plist, String s) {
    	String p_str = (String)(Plist.get(s));
    	if (p_str == null) p_str = "";
    	return p_str;
    }
    
    // Integer型
   public static Integer getInteger(Map Plist, String s) {
    	String p_str = (String)(Plist.get(s));
    	if (p_str == null) { 
    		return 0;
    	}
    	else {
    		// Throws NumberFormatException if the text is not a base-10 integer.
    		return Integer.parseInt(p_str);
    	}
    }
    
    // Boolean型
    public static Boolean getBoolean(Map Plist, String s) {
 	   String p_str = (String)(Plist.get(s));
 	   if (p_str == null) { 
 		   return false;
 	   }
 	   else {
 		   // Returns true only for "true" in any letter case; any other text gives false.
 		   return Boolean.parseBoolean(p_str);
 	   }
 	}

}
