/*
 * Loads XML plist files from the assets into a Map and reads typed values from it. read_plist_xml
 * picks the file, optionally with a language prefix taken from the profile. The getters cast map
 * entries, and most of them treat those entries as strings and parse them.
 */
package jp.torbetra.nensho;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class A_Plist {

	public static Map read_plist_xml(Context context, String filepath,String filename,boolean lang) {
		InputStream stream = null;
        Map result = null;
		String lang_code = "";
		if(lang){

	        // Mode 2 selects en_p_ and every other mode ja_p_, so folder data, file menu.plist and
	        // mode 2 open data/en_p_menu.plist.
	        int language_mode = Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode","0"));

 	        if (language_mode == 2 ) { 
			      lang_code = "en_p_";
 	        } else {
			      lang_code = "ja_p_";
 	        }
		}

		try {
                     stream = context.getApplicationContext().getAssets().open(filepath + "/" + lang_code + filename);
                     BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                     StringBuilder sb = new StringBuilder();
                     String line;
                     while ((line = br.readLine()) != null) {
                          // Lines are joined without separators before parsing.
                          sb.append(line);
                     }
                     result = Plist.fromXml(sb.toString());

                } catch (XmlParseException e) {
					e.printStackTrace();
					// On a parse error the message, after three spaces, is saved under
					// error_read_plist. The result stays null on any failure.
					A_Data.saveStringData(context,"error_read_plist" , "   " + e.getMessage());
                } catch (IOException e) {
                     e.printStackTrace();
		     } finally {
	                 try {
	                      if (stream != null) {
		                       stream.close();
	                      }
	                 } catch (Exception e) {
	                 }
                }
       return result;
	}
	
	@SuppressWarnings("rawtypes")
	public static ArrayList getArray(Map resultMap,String key) {
		
		return (ArrayList)resultMap.get(key);
		
	}
	
	@SuppressWarnings("rawtypes")
	public static ArrayList getArray(Map resultMap,int key) {
		// The int is boxed, so only Integer keys match.
		return (ArrayList)resultMap.get(key);
	}
	
	public static String getString(Map resultMap,String key) {
		
		String wstring = (String)resultMap.get(key);
		if(wstring == null) wstring = "";
		return wstring ;
		
	}
	
	@SuppressWarnings("rawtypes")
	public static Map getDic(Map resultMap,String key) {
		
		return (Map)resultMap.get(key);
		
	}
	
	public static String getString(Map resultMap,String key,String default_value) {
		
		String wstring = (String)resultMap.get(key);
		if(wstring == null) wstring = default_value;
		return wstring ;
		
	}
	
	public static Integer getInteger(Map resultMap,String key) {
		
		// Values are cast to String, so a non-string entry throws ClassCastException and
		// non-numeric text throws NumberFormatException. A missing key gives 0.
		String wstring = (String)resultMap.get(key);
		if(wstring == null) return 0;
		return Integer.parseInt(wstring);
		
	}
	
	public static Integer getInteger(Map resultMap,String key,int default_value) {
		
		String wstring = (String)resultMap.get(key);
		if(wstring == null) return default_value;
		return Integer.parseInt(wstring);
		
	}
	
	public static Boolean getBoolean(Map resultMap,String key) {
		String wstring = (String)resultMap.get(key);
		if(wstring == null) return false;
		// True only for the text true in any letter case. Missing keys give false.
		return Boolean.parseBoolean(wstring);
		
	}
	
	public static Float getFloat(Map resultMap,String key,float default_value) {
		
		String wstring = (String)resultMap.get(key);
		if(wstring == null) return default_value;
		return Float.parseFloat(wstring);
		
	}
	
	public static Number getNumber(Map resultMap,String key) {
		
		// Unlike the other getters, this one expects a Number stored in the map, not text.
		return (Number)resultMap.get(key);
		
	}
	
}
