/*
 * Reads and writes single values and string lists in one private SharedPreferences file named
 * after the package, and every method opens that file afresh. Each save goes through an editor and
 * commit, which writes synchronously before it returns. Each load falls back to a default when the
 * key is absent. save_arraylist spreads a string list over several keys, and load_arraylist
 * rebuilds it.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Assist_Data_Util {

	/*************************************************************************************/
	// データ保存
	// Int型
	/*************************************************************************************/
	public static void da_saveIntData(Context context, String name, int flg) {
		// 入力
		SharedPreferences.Editor prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE).edit();
		// Changes persist only after commit; an editor that is never committed drops them.
		prefs.putInt(name, flg);
		prefs.commit();
	}
	/*************************************************************************************/
	// データ保存
	// boolean型
	/*************************************************************************************/
	public static void da_saveBooleanData(Context context, String name, boolean flg) {
		// 入力
		SharedPreferences.Editor prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE).edit();
    	prefs.putBoolean(name, flg);
		prefs.commit();
	}
	
	/*************************************************************************************/
	// データ読み込み
	// int型
	/*************************************************************************************/
	public static int da_loadIntData(Context context, String name) {
		// データ読み込み
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
		// An absent key reads as 0, and callers cannot tell that apart from a stored 0. The
		// three-argument overload takes a default from the caller instead.
		int flg = prefs.getInt(name, 0);
		return flg;
	}
	
	/*************************************************************************************/
	// データ読み込み
	// boolean型
	/*************************************************************************************/
	public static boolean da_loadBooleanData(Context context, String name) {
		// データ読み込み
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
    	boolean flg = prefs.getBoolean(name, false);
		return flg;
	}

	/*************************************************************************************/
	// データ読み込み
	// boolean型
	/*************************************************************************************/
	public static boolean da_loadBooleanData(Context context, String name, boolean def) {
		// データ読み込み
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
    	// AddonView passes false here for the episode flags, which gives the same result as the
    	// two-argument form.
    	boolean flg = prefs.getBoolean(name, def);
		return flg;
	}

	/*************************************************************************************/
	// データ読み込み
	// Int型
	/*************************************************************************************/
	public static int da_loadIntData(Context context, String name, int def) {
		// データ読み込み
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
    	int flg = prefs.getInt(name, def);
		return flg;
	}

	
	/*************************************************************************************/
	// データ保存
	// Float型
	/*************************************************************************************/
	public static void da_saveFloatData(Context context, String name, float flg) {
		// 入力
		SharedPreferences.Editor prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE).edit();
		prefs.putFloat(name, flg);
		prefs.commit();
	}
	/*************************************************************************************/
	// データ読み込み
	// Float型
	/*************************************************************************************/
	public static float da_loadFloatData(Context context, String name) {
		// データ読み込み
		float flg = 0.0f;
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
		// An absent key reads as 0.0f; the initial value above is always overwritten.
		flg = prefs.getFloat(name, 0.0f);
		return flg;
	}

	
	/*************************************************************************************/
	// StringData 保存
	/*************************************************************************************/
	public static void da_saveStringData(Context context, String name, String data_name) {
		// 入力
		SharedPreferences.Editor prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE).edit();
		prefs.putString(name, data_name);
		prefs.commit();
	}
	/*************************************************************************************/
	// StringData 読み込み
	/*************************************************************************************/
	public static String da_loadStringData(Context context, String name) {
		// データ読み込み
		String return_data = "";
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
		// Returns "" for an absent key, so callers such as the alarm code can split the result
		// without a null check.
		return_data = prefs.getString(name, "");
		return return_data;
	}
	/*************************************************************************************/
	// データListを保存
	/*************************************************************************************/
	public static void save_arraylist(Context context, ArrayList<String> arr, String listname) {
		// 入力
		SharedPreferences.Editor prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE).edit();
		
		// For example, listname "hist" with ["a","b"] stores sizeofdata_hist=2, hist0="a" and
		// hist1="b". If a shorter list is saved later, the higher-index keys stay in the file.
		// They are not read back, because the stored size limits the load.
		prefs.putInt("sizeofdata_" + listname, arr.size());
		
		for (int i = 0; i < arr.size() ; i++) {
			prefs.putString(listname + i, arr.get(i));
		}
		// One commit writes the size and all the elements together.
		prefs.commit();
		
	}
	/*************************************************************************************/
	// データListを読み込み
	/*************************************************************************************/
	public static ArrayList<String> load_arraylist(Context context, String listname) {
		// データ読み込み
		SharedPreferences prefs = context.getSharedPreferences("jp.torbetra.nensho_eng", context.MODE_PRIVATE);
		// -1 marks a list that was never saved.
		int size = prefs.getInt("sizeofdata_" + listname, -1);
		
		ArrayList<String> return_list = new ArrayList<String>();
		
		// Returns null rather than an empty list, both when nothing was saved and when an empty
		// list was saved, so callers must check for null.
		if (size < 1) {
			return_list = null;
		}
		else {
			for (int i = 0; i < size; i++) {
				// A missing element key reads as "".
				return_list.add(prefs.getString(listname + i, ""));
			}
		}
		return return_list;
	}
}
