/*
 * Stores and reads values in one private SharedPreferences file named by A_NenshoUtil.plist_name.
 * Every save opens its own editor and calls commit, which writes before returning. Loads fall back
 * to 0, false, "" or a supplied default. Lists are kept as a count key plus one key per element,
 * while ArrayHash and string maps are kept as Gson JSON text under a single key.
 */
package jp.torbetra.nensho;

import Util.ArrayHash;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * A_Data.java : Saves data to and reads data from shared preferences.
 */
public class A_Data {

	public static void saveIntData(Context context,String key,int value){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
        
	}
	
	public static void saveBooleanData(Context context,String key,boolean value){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
	}
	
	public static int loadIntData(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		// A missing key reads as 0, the same as a stored 0. The overload below lets the caller
		// supply its own default.
		int ret = sp.getInt(key, 0);
		return ret;
	}
	
	public static boolean loadBooleanData(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		boolean ret = sp.getBoolean(key, false);
		return ret;
	}
	
	public static boolean loadBooleanData(Context context,String key,boolean def){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		boolean ret = sp.getBoolean(key, def);
		return ret;
	}
	public static int loadIntData(Context context,String key,int def){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		int ret = sp.getInt(key, def);
		return ret;
	}
	
	public static void saveFloatData(Context context,String key,float value){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
	}
	
	public static float loadFloatData(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		float ret = sp.getFloat(key, 0);
		return ret;
	}
	
	public static void saveStringData(Context context,String key,String value){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
	}
	public static String loadStringData(Context context,String key){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		// Returns "" for a missing key. The next overload lets the caller pick another default.
		String ret = sp.getString(key, "");
		return ret;
	}
	public static String loadStringData(Context context,String key,String def){
		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
		String ret = sp.getString(key, def);
		return ret;
	}
	

	//save the data
	public static void save_arraylist(Context context,ArrayList<String> list,String key){
		SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Layout: sizeofdata_<key> holds the count and <key><index> holds each element. For
        // example, key "hist" with two items writes sizeofdata_hist=2, hist0 and hist1.
        prefsEditor.putInt("sizeofdata_"+key, list.size());
		for(int i=0;i<list.size();i++){
            prefsEditor.putString(key+i, list.get(i));
		}
		// A shorter list saved later leaves the old higher-index keys in place. They are ignored
		// because loading reads only the stored count.
		prefsEditor.commit();
	}
	
	   //get the data
		public static ArrayList<String> load_arraylist(Context context,String key){
           SharedPreferences prefs = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
           int size = prefs.getInt("sizeofdata_"+key, -1);
           ArrayList<String> arr = new ArrayList<String>();
           // Returns null, not an empty list, both when nothing was saved (-1) and when an empty
           // list was saved (0).
           if(size<1) return null;
           for(int i=0;i<size;i++){
        	   arr.add(prefs.getString(key+i, ""));
           }
           return arr;
		}
		
		
		public static void save_arraylist_data(Context context,String key,ArrayHash ret1){
            Gson gson = new Gson();
    		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Replaces any earlier value under the key with the whole object serialised as one
            // JSON string.
            editor.putString(key, gson.toJson(ret1));
            editor.commit();
		}
		
      //get the data
		public static ArrayHash load_arraylist_data(Context context,String key){
			SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
			Gson gson = new Gson();
			// A missing key gives "", which Gson turns into null, so callers receive null rather
			// than an empty ArrayHash.
			String data = sp.getString(key, "");
			
			ArrayHash ret = gson.fromJson(data, ArrayHash.class);
			return ret;
		}
		
        public static void save_hashmap_data(Context context,String key,HashMap<String,String> ret1){
			Gson gson = new Gson();
    		SharedPreferences sp = context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, gson.toJson(ret1));
            editor.commit();
		}
      //get the data
        public static HashMap<String,String> load_hashmap_data(Context context,String key){
			SharedPreferences sp =  context.getSharedPreferences(A_NenshoUtil.plist_name, context.MODE_PRIVATE);
   			Gson gson = new Gson();
   			String data = sp.getString(key, "");
   			// Deserialises through the raw HashMap type. Values are strings only because
   			// save_hashmap_data wrote a String map, and a missing key again yields null.
   			HashMap<String,String> b = gson.fromJson(data, HashMap.class);
   			return b;
		} 

        
}
