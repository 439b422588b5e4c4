/*
 * Keeps app state in several SharedPreferences files whose names are built from plist_name, copies
 * some of those values into SQLite tables, and backs the files up to, and restores them from, one
 * password-protected zip archive. save_data writes each listed preference file to a tab-separated
 * text file and zips them into drop_box_data_name in the app's files directory. restore_data
 * unzips that archive and loads each text file back into preferences. It then calls update_data,
 * which deletes nensho.db, calls A_DB.setDatabase and starts a background task that writes the
 * restored values into the tables, reporting progress through local broadcasts. set_package_name
 * should run first, because plist_name and drop_box_data_name are shared static state that every
 * file name depends on.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class A_NenshoUtil {

	/**
	 * Prefix for every preference file name. For example, path "profile.plist" opens
	 * "jp.torbetra.nensho_profile.plist", and an empty path opens the bare prefix.
	 * set_package_name replaces it with the running package name.
	 */
	public static String plist_name = "jp.torbetra.nensho";
	/**
	 * File name of the backup archive inside the files directory. save_data writes it,
	 * restore_data reads it, and set_package_name chooses it per package.
	 */
	public static String drop_box_data_name = "nensho.dat";
	
	// 共通設定パラメータ

	// AES暗号化の強度
	private static final int aesKeyStrength = Zip4jConstants.AES_STRENGTH_256;
	// 暗号化方式
	private static final int encryptionMethod = Zip4jConstants.ENC_METHOD_STANDARD;
	// 圧縮方式
	private static final int compressionMethod = Zip4jConstants.COMP_DEFLATE;
	// 圧縮レベル
	private static final int compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL;

	/**
	 * Sets the shared file-name state from the running package. For each of the three known
	 * package names, it also writes a boolean flag through A_Data. Any other package keeps the
	 * plist_name it just read, but drop_box_data_name keeps whatever value it held before.
	 */
	public static void set_package_name(Context context){
		
		plist_name = context.getPackageName();
		// These are separate ifs rather than else-ifs, but the three names differ, so at most one
		// branch runs.
		if(plist_name.equals("jp.torbetra.nensho")){
			drop_box_data_name = "nensho.dat";
			A_Data.saveBooleanData(context, "amazon",false);
		}
		if(plist_name.equals("jp.torbetra.nensho_eng")){
			drop_box_data_name = "nensho_eng.dat";
			A_Data.saveBooleanData(context, "amazon",false);
		}
		if(plist_name.equals("jp.torbetra.nensho_enga")){
			drop_box_data_name = "nensho_amazon.dat";
			A_Data.saveBooleanData(context, "amazon",true);
		}
		MyLog.show(context,"plist_name:"+plist_name);
	}
    
	/**
	 * An empty path writes to the base file named plist_name, and any other path writes to
	 * plist_name + "_" + path. commit() writes synchronously before returning. A null path throws,
	 * because equals is called on it.
	 */
	public static void saveStringData(Context context, String path, String id, String data) {

        SharedPreferences pref = context.getSharedPreferences(path.equals("") ? plist_name : plist_name + "_"
                + path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(id, data);
        editor.commit();

        return;
    }

	public static String loadStringData(Context context, String path, String id) {

        // The base file is selected by a null path here, not by an empty one. An empty path maps
        // to plist_name followed by a bare underscore. A missing key returns "".
        String str_path= plist_name + "_"
                + path;
        if(path == null){
        	str_path = plist_name;
        }
        SharedPreferences pref = context.getSharedPreferences(str_path, Context.MODE_PRIVATE);
        return pref.getString(id, "");
    }
	
	/**
	 * Same file selection as the overload above, but a missing key returns default_value instead
	 * of "".
	 */
	public static String loadStringData(Context context, String path, String id, String default_value) {

        String str_path= plist_name + "_"
                + path;
        if(path == null){
        	str_path = plist_name;
        }
        SharedPreferences pref = context.getSharedPreferences(str_path, Context.MODE_PRIVATE);
        return pref.getString(id, default_value);
    }

	public static void save_profile(Context context, String id, String data) {
		saveStringData(context, "profile.plist", id, data);
	}

	public static String load_profile(Context context, String id,
			String default_value) {
		return loadStringData(context, "profile.plist", id, default_value);
	}

	/**
	 * Stores one add-on's enabled value, keyed by its code, in addon_<seriese>.plist, the file
	 * that update_addon_code reads for that series.
	 */
	public static void save_addon_code(Context context, int seriese,
			String addon_code_android, String enabled) {
		saveStringData(context, "addon_" + seriese + ".plist",
				addon_code_android, enabled);
	}

	/**
	 * Writes saved add-on states into table addon_<seriese>. It reads every addon_code_android
	 * value first, then sets the enabled column for each code that has a non-empty stored value.
	 */
	public static void update_addon_code(Context context, int seriese) {

		SQLiteDatabase wdb = A_DB.mDbHelper.getWritableDatabase();
		Cursor cc = wdb.query("addon_" + seriese,
				new String[] { "addon_code_android" }, null, null, null, null,
				null);
		// The codes are gathered into a list, and the cursor and database are closed, before any
		// update runs. This keeps the reads finished before the writes made through A_DB.exec_sql.
		cc.moveToFirst();
		ArrayList<String> array = new ArrayList<String>();
		while (cc.isAfterLast() == false) {
			String index = cc.getString(0);
			if (index != null) {
				array.add(index);
			}
			cc.moveToNext();
		}
		cc.close();

		wdb.close();
		for (String str_code : array) {
			String value = loadStringData(context, "addon_" + seriese
					+ ".plist", str_code);
			if (value != null)
				if (!value.equals("")) {

					// The stored value goes into the statement as written, with no quotes, so it
					// must already be a valid SQL value such as 0 or 1. The code is quoted.
					A_DB
							.exec_sql(context, "update addon_"
									+ seriese
									+ " set enabled = "
									+ value
									+ " where addon_code_android = '"
									+ str_code + "';");
				}
		}

	}

	/**
	 * The column part picks the file. For example, "clear" writes to episode_clear.plist, which
	 * update_episode reads for the clear column. The other names it reads are enabled, point_lock
	 * and new.
	 */
	public static void save_episode(Context context, String column,
			String total_index, String data) {
		saveStringData(context, "episode_" + column + ".plist", total_index,
				data);
	}

	/**
	 * For each total_index in the episode table, reads four preference files and updates the
	 * matching columns. The enabled, point_lock, clear and new files each feed the column of the
	 * same name. Only non-empty values cause an update, and both the value and the index are
	 * placed into the SQL without quotes.
	 */
	public static void update_episode(Context context) {

		SQLiteDatabase wdb = A_DB.mDbHelper.getWritableDatabase();
		Cursor cc = wdb.query("episode", new String[] { "*" }, null, null,
				null, null, null);
		cc.moveToFirst();
		ArrayList<String> array = new ArrayList<String>();
		while (cc.isAfterLast() == false) {
			String index = cc.getString(cc.getColumnIndex("total_index"));
			if (index != null) {
				array.add(index);
			}
			cc.moveToNext();
		}
		cc.close();
		// As in update_addon_code, the read side is closed before the per-row updates begin.
		wdb.close();
		for (String index : array) {
			String enabled = loadStringData(context, "episode_enabled.plist",
					index);
			String point_lock = loadStringData(context,
					"episode_point_lock.plist", index);
			String clear = loadStringData(context, "episode_clear.plist",
					index);
			String new_episode = loadStringData(context, "episode_new.plist",
					index);
			if(enabled != null)
			if (!enabled.equals("")) {
				A_DB.exec_sql(context, "update episode set enabled = "
						+ enabled + " where total_index = " + index + ";");
			}
			if(point_lock != null)
			if (!point_lock.equals("")) {
				A_DB.exec_sql(context,
						"update episode set point_lock = " + point_lock
								+ " where total_index = " + index + ";");
			}
			if(clear != null)
			if (!clear.equals("")) {
				A_DB.exec_sql(context, "update episode set clear = "
						+ clear + " where total_index = " + index + ";");
			}
			if(new_episode != null)
			if (!new_episode.equals("")) {
				A_DB.exec_sql(context, "update episode set new = "
						+ new_episode + " where total_index = " + index + ";");
			}
		}
	}

	/**
	 * Single-row form of update_episode. It applies the four stored values for one total_index
	 * without querying the table, so nothing is written when that index has no stored values.
	 */
	public static void update_episode(Context context, String index) {

		String enabled = loadStringData(context, "episode_enabled.plist", index);
		String point_lock = loadStringData(context, "episode_point_lock.plist", index);
		String clear = loadStringData(context, "episode_clear.plist", index);
		String new_episode = loadStringData(context, "episode_new.plist", index);
		
		if(enabled != null)
		if (!enabled.equals("")) {
			A_DB.exec_sql(context, "update episode set enabled = "
					+ enabled + " where total_index = " + index + ";");
		}
		if(point_lock != null)
		if (!point_lock.equals("")) {
			A_DB.exec_sql(context, "update episode set point_lock = "
					+ point_lock + " where total_index = " + index + ";");
		}
		if(clear != null)
		if (!clear.equals("")) {
			A_DB.exec_sql(context, "update episode set clear = "
					+ clear + " where total_index = " + index + ";");
		}
		if(new_episode != null)
		if (!new_episode.equals("")) {
			A_DB.exec_sql(context, "update episode set new = "
					+ new_episode + " where total_index = " + index + ";");
		}
		
	}

	
	/**
	 * The file name is voicecollection_<collection_index>_<language>.plist. To reach a file that
	 * update_voice_collection reads, language must carry the suffix. For example, "0" and "ja_new"
	 * give voicecollection_0_ja_new.plist.
	 */
	public static void save_voice_collection(Context context, String collection_index,
			String language, String total_index, String data) {
		saveStringData(context, "voicecollection_" + collection_index+ "_" + language + ".plist", total_index,
				data);
	}
	
	
	/**
	 * index is a suffix such as "0_ja", which selects table voice_collection_0_ja. For each
	 * total_index, three preference files are applied. The _on_off file feeds column on_off, _new
	 * feeds new, and _sp_open feeds the enabled column.
	 */
	public static void update_voice_collection(Context context, String index) {

		SQLiteDatabase wdb = A_DB.mDbHelper.getWritableDatabase();
		Cursor cc = wdb.query("voice_collection_" + index, new String[] { "*" }, null, null,
				null, null, null);
		cc.moveToFirst();
		ArrayList<String> array = new ArrayList<String>();
		while (cc.isAfterLast() == false) {
			String ary_index = cc.getString(cc.getColumnIndex("total_index"));
			if (ary_index != null) {
				array.add(ary_index);
			}
			cc.moveToNext();
		}
		cc.close();
		wdb.close();
		for (String ary_index : array) {
			String enabled = loadStringData(context, "voicecollection_"+index+"_on_off.plist",
					ary_index);
			String new_episode = loadStringData(context, "voicecollection_"+index+"_new.plist",
					ary_index);
			String spOpen = loadStringData(context, "voicecollection_"+index+"_sp_open.plist",
					ary_index);
			if(enabled != null)
			if (!enabled.equals("")) {
				A_DB.exec_sql(context, "update voice_collection_"+index+" set on_off = "
						+ enabled + " where total_index = " + ary_index + ";");
			}
			if(new_episode != null)
			if (!new_episode.equals("")) {
				A_DB.exec_sql(context, "update voice_collection_"+index+" set new = "
						+ new_episode + " where total_index = " + ary_index + ";");
			}
			if(spOpen != null)
			if (!spOpen.equals("")) {
				// The sp_open value is written into the enabled column, not a column named
				// sp_open.
				A_DB.exec_sql(context, "update voice_collection_"+index+" set enabled = "
						+ spOpen + " where total_index = " + ary_index + ";");
			}
		}
	}

	/**
	 * Single-row form. first_index picks the table and file suffix, for example "1_en", and
	 * second_index is the total_index. The column mapping is the same as in the other overload.
	 */
	public static void update_voice_collection(Context context, String first_index,String second_index) {

		String enabled = loadStringData(context, "voicecollection_"+first_index+"_on_off.plist",
				second_index);
		String new_episode = loadStringData(context, "voicecollection_"+first_index+"_new.plist",
				second_index);
		String spOpen = loadStringData(context, "voicecollection_"+first_index+"_sp_open.plist",
				second_index);
		if(enabled != null)
		if (!enabled.equals("")) {
			A_DB.exec_sql(context, "update voice_collection_"+first_index+" set on_off = "
					+ enabled + " where total_index = " + second_index + ";");
		}
		if(new_episode != null)
		if (!new_episode.equals("")) {
			A_DB.exec_sql(context, "update voice_collection_"+first_index+" set new = "
					+ new_episode + " where total_index = " + second_index + ";");
		}
		if(spOpen != null)
		if (!spOpen.equals("")) {
			A_DB.exec_sql(context, "update voice_collection_"+first_index+" set enabled = "
					+ spOpen + " where total_index = " + second_index + ";");
		}
		
		
	}
	
	
	/**
	 * Stores one point value, with data1 as the key, in point_system.plist. update_point_system
	 * later turns each key/value pair into a row.
	 */
	public static void save_point_system(Context context, String data1,
			String data2) {
		saveStringData(context, "point_system.plist", data1, data2);
	}

	/**
	 * Copies every entry of point_system.plist into the point_system table with "insert or
	 * replace". A repeated key therefore replaces the earlier row instead of adding a second one.
	 */
	public static void update_point_system(Context context) {

		SharedPreferences pref = context.getSharedPreferences(plist_name + "_"
				+ "point_system.plist", Context.MODE_PRIVATE);
		Map<String, ?> map = pref.getAll();
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String point_system = (String) entry.getKey();
			// Values are turned into text through toString, so a non-String entry also ends up in
			// the SQL.
			String point = entry.getValue().toString();
			if (point_system != null & point != null) {

				// Both key and value are placed into the SQL without quotes, so they must be
				// numeric or otherwise valid SQL literals. For example, key 3 and value 120 give
				// "values ( 3 , 120 )".
				String exec_txt = "insert or replace into point_system (point_system,point) values ( "
						+ point_system + " , " + point + " );";
				A_DB.exec_sql(context, exec_txt);
			}
		}

	}

	/**
	 * data1 is the key and data2 is either a full insert statement or just its comma-separated
	 * values. update_timestamp accepts both forms.
	 */
	public static void save_traning_timestamp(Context context, String data1,
			String data2) {
		saveStringData(context, "traning_timestamp.plist", data1, data2);
	}

	/**
	 * Runs each entry of traning_timestamp.plist as SQL. A value starting with "insert" runs as
	 * stored. Any other non-empty value is wrapped as the value list of an insert-or-replace into
	 * six columns, so it must supply exactly six comma-separated values in that order.
	 */
	public static void update_timestamp(Context context) {

		SharedPreferences pref = context.getSharedPreferences(plist_name + "_"
				+ "traning_timestamp.plist", Context.MODE_PRIVATE);
		Map<String, ?> map = pref.getAll();
		Iterator iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String date = (String) entry.getKey();
			String str_update = entry.getValue().toString();
			// 値だけが保存されている場合はinsert文に組み立てる
			if (str_update != null)
				if ((!str_update.equals("")) && (!str_update.startsWith("insert"))) {
					str_update = "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values("
							+ str_update + ");";
				}
			// An empty value is not wrapped, so "" is still passed to exec_sql.
			if (date != null & str_update != null) {

				A_DB.exec_sql(context, str_update);
			}
		}
	}

	/**
	 * Returns "en" only when the stored language_mode is 2, and "ja" otherwise. If no mode is
	 * stored, the default comes from A_PointSystem.get_language_mode. A stored value that is not
	 * an integer makes parseInt throw.
	 */
	public static String use_head(Context context) {
		int language_mode = Integer.parseInt(load_profile(context,"language_mode", ""+ A_PointSystem.get_language_mode(context)));
		if(language_mode== 2){
			return "en";
		}else{
			return "ja";
		}
	}

	/**
	 * Any non-zero language mode adds a ": " separator. Mode 0 adds nothing.
	 */
	public static String use_mark(Context context) {
		int language_mode = Integer.parseInt(load_profile(context,"language_mode", ""+ A_PointSystem.get_language_mode(context)));
		if(language_mode != 0 ){
			return ": ";
		}else{
			return "";		
		}
	}
	
	public static void save_data(Context context) {

		// The empty name stands for the base file plist_name. The list must stay in step with the
		// identical list in restore_data, or entries will be backed up but never restored, or the
		// reverse.
		ArrayList<String> array = new ArrayList<String>();
		array.add("");
		array.add("addon_0.plist");
		array.add("addon_1.plist");
		array.add("addon_2.plist");
		array.add("addon_3.plist");
		array.add("episode_clear.plist");
		array.add("episode_enabled.plist");
		array.add("episode_new.plist");
		array.add("episode_point_lock.plist");
		array.add("point_system.plist");
		array.add("profile.plist");
		array.add("traning_timestamp.plist");
		array.add("voicecollection_0_ja_on_off.plist");
		array.add("voicecollection_0_ja_sp_open.plist");
		array.add("voicecollection_0_ja_new.plist");
		array.add("voicecollection_1_ja_on_off.plist");
		array.add("voicecollection_1_ja_sp_open.plist");
		array.add("voicecollection_1_ja_new.plist");
		array.add("voicecollection_2_ja_on_off.plist");
		array.add("voicecollection_2_ja_sp_open.plist");
		array.add("voicecollection_2_ja_new.plist");
		array.add("voicecollection_3_ja_on_off.plist");
		array.add("voicecollection_3_ja_sp_open.plist");
		array.add("voicecollection_3_ja_new.plist");
		array.add("voicecollection_4_ja_on_off.plist");
		array.add("voicecollection_4_ja_sp_open.plist");
		array.add("voicecollection_4_ja_new.plist");
		array.add("voicecollection_5_ja_on_off.plist");
		array.add("voicecollection_5_ja_sp_open.plist");
		array.add("voicecollection_5_ja_new.plist");
		
		array.add("voicecollection_0_en_on_off.plist");
		array.add("voicecollection_0_en_sp_open.plist");
		array.add("voicecollection_0_en_new.plist");
		array.add("voicecollection_1_en_on_off.plist");
		array.add("voicecollection_1_en_sp_open.plist");
		array.add("voicecollection_1_en_new.plist");
		array.add("voicecollection_2_en_on_off.plist");
		array.add("voicecollection_2_en_sp_open.plist");
		array.add("voicecollection_2_en_new.plist");
		array.add("voicecollection_3_en_on_off.plist");
		array.add("voicecollection_3_en_sp_open.plist");
		array.add("voicecollection_3_en_new.plist");
		for (String str_name : array) {
			String path_name = plist_name + "_" + str_name;
			if (str_name.equals("")) {
				path_name = plist_name;
			}
			SharedPreferences pref = context.getSharedPreferences(path_name,
					Context.MODE_PRIVATE);
			// Each dump is written under the same name the second loop builds as a full path. The
			// file is created even when the preferences are empty, so every listed path exists
			// before zipping.
			read_and_save_all_preferences(context, pref, path_name + ".txt");
		}

		ArrayList<String> source_data_list = new ArrayList<String>();
		for (String str_name : array) {
			if (str_name.equals("")) {
				source_data_list.add(context.getApplicationContext()
						.getFilesDir().getPath()
						+ "/"
						+ plist_name
						+ ".txt");
			} else {
				source_data_list.add(context.getApplicationContext()
						.getFilesDir().getPath()
						+ "/"
						+ plist_name
						+ "_"
						+ str_name + ".txt");
			}
		}
		try {
			// 1:圧縮対象ファイル
			// 2:圧縮ファイル出力先
			// 3:暗号化キー
			// 4:ファイル名の文字コード
			
			File source_data = new File(context.getApplicationContext().getFilesDir().getPath()
				+ "/" + drop_box_data_name);
			// The old archive is deleted first, so the zip call builds a new archive from this
			// run's files instead of adding them to an earlier one.
			source_data.delete();
			zip(source_data_list,
					context.getApplicationContext().getFilesDir().getPath()
							+ "/" + drop_box_data_name,
					"samplemakernensho", "UTF8");
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a local broadcast carrying a command and a message extra. LocalBroadcastManager
	 * delivers it only to receivers registered in this process, and only to those that listen for
	 * this action.
	 */
	private static void dropbox_send_message(Context mContext,String command,String message) {
        Intent intent = new Intent("DropBoxFragment");
        intent.putExtra("command", command);
        intent.putExtra("message", message);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(mContext.getApplicationContext());
        bm.sendBroadcast(intent);
	}
	
	/**
	 * Restores preferences from the archive and then rebuilds the database from them. If unzipping
	 * throws, the method returns before any preference is touched. A text file missing from the
	 * archive is skipped, because restore_preference_from_csv returns false for it.
	 */
	public static void restore_data(Context context) {
		try {
			// 1:解凍対象ファイル
			// 2:展開先ディレクトリ
			// 3:暗号化キー
			unzip(context.getApplicationContext().getFilesDir().getPath() + "/" +drop_box_data_name,
					context.getApplicationContext().getFilesDir().getPath() ,
					"samplemakernensho");
		} catch (ZipException e) {
			e.printStackTrace();
			return;
		}

		ArrayList<String> array = new ArrayList<String>();
		array.add("");
		array.add("addon_0.plist");
		array.add("addon_1.plist");
		array.add("addon_2.plist");
		array.add("addon_3.plist");
		array.add("episode_clear.plist");
		array.add("episode_enabled.plist");
		array.add("episode_new.plist");
		array.add("episode_point_lock.plist");
		array.add("point_system.plist");
		array.add("profile.plist");
		array.add("traning_timestamp.plist");
		array.add("voicecollection_0_ja_on_off.plist");
		array.add("voicecollection_0_ja_sp_open.plist");
		array.add("voicecollection_0_ja_new.plist");
		array.add("voicecollection_1_ja_on_off.plist");
		array.add("voicecollection_1_ja_sp_open.plist");
		array.add("voicecollection_1_ja_new.plist");
		array.add("voicecollection_2_ja_on_off.plist");
		array.add("voicecollection_2_ja_sp_open.plist");
		array.add("voicecollection_2_ja_new.plist");
		array.add("voicecollection_3_ja_on_off.plist");
		array.add("voicecollection_3_ja_sp_open.plist");
		array.add("voicecollection_3_ja_new.plist");
		array.add("voicecollection_4_ja_on_off.plist");
		array.add("voicecollection_4_ja_sp_open.plist");
		array.add("voicecollection_4_ja_new.plist");				
		array.add("voicecollection_5_ja_on_off.plist");
		array.add("voicecollection_5_ja_sp_open.plist");
		array.add("voicecollection_5_ja_new.plist");	
		
		array.add("voicecollection_0_en_on_off.plist");
		array.add("voicecollection_0_en_sp_open.plist");
		array.add("voicecollection_0_en_new.plist");
		array.add("voicecollection_1_en_on_off.plist");
		array.add("voicecollection_1_en_sp_open.plist");
		array.add("voicecollection_1_en_new.plist");
		array.add("voicecollection_2_en_on_off.plist");
		array.add("voicecollection_2_en_sp_open.plist");
		array.add("voicecollection_2_en_new.plist");
		array.add("voicecollection_3_en_on_off.plist");
		array.add("voicecollection_3_en_sp_open.plist");
		array.add("voicecollection_3_en_new.plist");

		for (String str_name : array) {
			String path_name = plist_name + "_" + str_name;
			if (str_name.equals("")) {
				path_name = plist_name;
			}
			// The short name is passed as the section, so restored values land in the same file
			// they were dumped from. For example, "" goes back into the base file, and
			// "profile.plist" into plist_name_profile.plist.
			restore_preference_from_csv(context, str_name, path_name + ".txt");
			// The value comes from the list size, not from the loop position, so it is the same on
			// every pass. With 42 names, 50 + 42/25 = 51.68, which truncates to 51.
			dropbox_send_message(context, "progress", ""+(int)(50 + (float)array.size()/25));
		}
		// Must come after the loop, so that the database sync reads the preferences that were just
		// restored.
		update_data(context);
	}	

	/**
	 * Writes each entry as one line of "key<TAB>value<TAB>type", for example
	 * "language_mode\t2\tString". Entries whose value is the empty string are left out. A value of
	 * any other type gets an empty type field, and restore skips such lines.
	 */
	private static void read_and_save_all_preferences(Context context,
			SharedPreferences pref, String path_name) {

		try {
			File source_data = new File(context.getApplicationContext()
					.getFilesDir().getPath() + "/" + path_name);
			// The file is opened in append mode, so deleting it first is what keeps earlier dumps
			// from piling up in it.
			source_data.delete();

			FileOutputStream fileOutputStream = context
					.getApplicationContext().openFileOutput(path_name,
							Context.MODE_PRIVATE | Context.MODE_APPEND);

			PrintWriter writer = new PrintWriter(new OutputStreamWriter(
					fileOutputStream, "UTF-8"));
			Map<String, ?> map = pref.getAll();
			Iterator iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				String type = "";
				if (value instanceof String) {
					type = "String";
				} else if (value instanceof Integer) {
					type = "Integer";
				} else if (value instanceof Float) {
					type = "Float";
				} else if (value instanceof Boolean) {
					type = "Boolean";
				} else if (value instanceof Long) {
					type = "Long";
				}
				if (value != null)
					if (!value.equals("")) {
						writer.append(String.format("%s\t%s\t%s\n", key, value,
								type));
					}

			}
			writer.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the dump back in groups of three fields and stores each value with the setter that
	 * matches its type name. An unknown type is logged but not stored. It returns false only when
	 * the file is missing or cannot be parsed, and a bad number makes the parse call throw.
	 */
	public static boolean restore_preference_from_csv(Context context,
			String section_name, String restore_path_name) {
		File source_data = new File(context.getApplicationContext()
				.getFilesDir().getPath() + "/" + restore_path_name);
		if (source_data.exists() == false)
			return false;
		CsvLoader loader = new CsvLoader();
		String[] datas = loader
				.getdata(new File(context.getApplicationContext()
						.getFilesDir().getPath() + "/" + restore_path_name));
		if (datas == null)
			return false;
		String key;
		String value;
		String type;
		// Integer division drops any trailing incomplete group. For example, 7 fields give 2
		// entries, and the seventh field is ignored.
		for (int i = 0; i < datas.length / 3; i++) {
			key = datas[3 * i];
			value = datas[3 * i + 1];
			type = datas[3 * i + 2];
			if (type.equals("Integer")) {
				saveIntData(context.getApplicationContext(), section_name, key,
						Integer.parseInt(value));
			} else if (type.equals("Boolean")) {
				saveBooleanData(context.getApplicationContext(), section_name,
						key, Boolean.parseBoolean(value));
			} else if (type.equals("String")) {
				saveStringData(context.getApplicationContext(), section_name,
						key, value);
			} else if (type.equals("Long")) {
				saveLongData(context.getApplicationContext(), section_name,
						key, Long.parseLong(value));
			} else if (type.equals("Float")) {
				saveFloatData(context.getApplicationContext(), section_name,
						key, Float.parseFloat(value));
			}
			MyLog.show(context,"key:"+key+"  value:"+value+"  type:"+type);
		}
		return true;
	}

	/**
	 * Empties the file plist_name + "_" + id. An empty id returns early, so the base file is never
	 * cleared here.
	 */
	public static void clear_pref(Context context, String id) {

		String path = plist_name + "_" + id;
		if(id.equals("")) return;
		SharedPreferences pref = context.getSharedPreferences(path,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear().commit();
	}

	/**
	 * The typed save and load helpers below share one rule. An empty path maps to plist_name, and
	 * anything else maps to plist_name + "_" + path. A null path throws on equals. Each save uses
	 * commit(), so the write is finished when the method returns.
	 */
	public static void saveIntData(Context context, String path, String id,
			int data) {

		String str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}

		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(id, data);
		editor.commit();

		return;
	}

	public static void saveBooleanData(Context context, String path, String id,
			boolean data) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(id, data);
		editor.commit();

		return;
	}

	public static void saveLongData(Context context, String path, String id,
			long data) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(id, data);
		editor.commit();

		return;
	}

	public static void saveFloatData(Context context, String path, String id,
			float data) {

		
		SharedPreferences pref = context.getSharedPreferences(path.equals("") ? plist_name : plist_name + "_"
				+ path, Context.MODE_PRIVATE);

		

		SharedPreferences.Editor editor = pref.edit();

		editor.putFloat(id, data);
		editor.commit();

		return;
	}

	/**
	 * Returns default_value when the key is absent. A key stored with another type makes
	 * SharedPreferences throw ClassCastException; the same holds for the other typed loaders.
	 */
	public static int loadIntData(Context context, String path, String id,
			int default_value) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		

		
		return pref.getInt(id, default_value);
	}

	public static float loadFloatData(Context context, String path, String id,
			float default_value) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		

		return pref.getFloat(id, default_value);
	}

	public static boolean loadBooleanData(Context context, String path, String id,
			boolean default_value) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		

		return pref.getBoolean(id, default_value);
	}

	public static long loadLongData(Context context, String path, String id,
			long default_value) {

		String str_path;
		str_path = plist_name + "_" + path;
		if (path.equals("")) {
			str_path = plist_name;
		}
		SharedPreferences pref = context.getSharedPreferences(str_path,
				Context.MODE_PRIVATE);

		

		return pref.getLong(id, default_value);
	}
	
	/**
	 * 圧縮処理
	 *
	 * @param inList
	 *            圧縮対象ファイル(ディレクトリ指定時は再帰的に連結)
	 * @param outPath
	 *            圧縮ファイル保存先パス
	 * @param password
	 *            暗号化キー
	 * @param charset
	 *            ファイル名の文字コード
	 * @throws ZipException
	 * @throws IOException
	 */
	public static void zip(ArrayList<String> inList, String outPath,
			String password, String charset) throws ZipException, IOException {
		// zipファイル
		ZipFile zipFile = new ZipFile(outPath);
		// 文字コード設定
		if (!charset.isEmpty()) {
			// An empty charset leaves zip4j's default file-name encoding in place.
			zipFile.setFileNameCharset(charset);
		}
		// 圧縮設定パラメータ
		ZipParameters params = new ZipParameters();
		// 圧縮パラメータ
		params.setCompressionMethod(compressionMethod);
		// 圧縮レベル
		params.setCompressionLevel(compressionLevel);
		// 暗号化対象
		params.setEncryptFiles(true);
		// 暗号化方式
		params.setEncryptionMethod(encryptionMethod);
		// AES暗号化の強度
		params.setAesKeyStrength(aesKeyStrength);
		// 暗号化キー
		params.setPassword(password);

		// Entries are added one by one with the same parameters, so each is compressed and
		// encrypted in the same way.
		for (String filePath : inList) {
			File entry = new File(filePath);
			// A directory is added with its contents, and the false argument keeps the archive
			// from being split into parts.
			if (entry.isDirectory()) {
				// ディレクトリならば連結
				zipFile.createZipFileFromFolder(entry, params, false, 0);
			} else {
				zipFile.addFile(entry, params);
			}
		}
	}

	/**
	 * 解凍処理
	 *
	 * @param inPath
	 *            解凍対象ファイル
	 * @param outPath
	 *            解凍ファイル保存先ディレクトリパス
	 * @param password
	 *            暗号化キー
	 * @throws ZipException
	 */
	public static void unzip(String inPath, String outPath, String password)
			throws ZipException {
		// zipファイル
		ZipFile zipFile = new ZipFile(inPath);
		// 暗号化されている場合
		if (zipFile.isEncrypted()) {
			// 暗号化キー
			zipFile.setPassword(password);
		}
		// Extracts every entry into outPath and overwrites files of the same name. This is how
		// restore_data replaces the existing .txt dumps. An archive that is not encrypted is
		// extracted without the password.
		zipFile.extractAll(outPath);
	}

	/**
	 * Returns true when a launcher activity belongs to the package named _flg_name. Only apps with
	 * a launcher entry are found, and no preference is written.
	 */
	public static boolean check_and_write_addon_flg(
			Context mContext, String _flg_name) {

		PackageManager packageManager = mContext.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> installedPackageInfoList = packageManager
				.queryIntentActivities(intent, 0);

		if (installedPackageInfoList != null) {
			for (final ResolveInfo installedPackageInfo : installedPackageInfoList) {
				if (installedPackageInfo.activityInfo.packageName
						.equals(_flg_name)) {

					return true;
				}
			}
		}
		return false;
	}
	
	//// 言語用ヘッダーを返す
	public static String get_language_head(Context context){

		int mode;
		// Unlike use_head, a missing language_mode defaults to "0" here. Modes 0 and 1, and any
		// other number except 2, give "ja".
		mode = Integer.parseInt(load_profile(context.getApplicationContext(), "language_mode", "0"));
		switch (mode) {
		case 0:
			return "ja";
		case 1:
			return "ja";
		case 2:
			return "en";
		default:
			return "ja";
		}
		
	}

	/**
	 * Background task that syncs the restored preference values into the database. Each step calls
	 * update_data(context, i), and the steps run in order.
	 */
	private static class sync_update extends AsyncTask<Integer, Integer, Integer> {
		
		Context context;
	    /**
	     * Holds the context passed in. update_data passes the application context.
	     */
	    public sync_update(Context context) {
	        
	    	this.context = context;
	        
	    }

	    @Override
	    protected void onPreExecute() {

	    }

	    @Override
	    protected Integer doInBackground(Integer... params) {

	    	// Steps 0 to 15 inclusive cover episodes, point system, timestamps, add-on series 0 to
	    	// 2, and the voice collections 0_ja to 5_ja and 0_en to 3_en.
	    	for(int i=0;i<=15;i++){

	    		A_NenshoUtil.update_data(context,i);
	     			
	    	}
    		

	        return 0;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }

	    @Override
	    protected void onPostExecute( Integer result ) {
	    	// Runs on the main thread after every step has finished. It reports 100 and then sends
	    	// the finish command with -200 as its message.
	    	A_NenshoUtil.dropbox_send_message(context, "progress",""+(100));
	    	A_NenshoUtil.dropbox_send_message(context, "finish",""+(-200));
	    }
	}
	
	
	
	/**
	 * Runs one numbered sync step and then reports progress as 75 + 25*i/15, truncated. For
	 * example, step 0 reports 75, step 6 reports 85, and step 15 reports 100. An i outside 0 to 15
	 * runs nothing but still reports progress.
	 */
	private static void update_data(Context context,int i) {
		
		Context applicationContext = context.getApplicationContext();
		switch(i){
			case 0:
	    		A_NenshoUtil.update_episode(applicationContext);
	    		break;
			case 1:
				A_NenshoUtil.update_point_system(applicationContext);
		    	break;
			case 2:
				A_NenshoUtil.update_timestamp(applicationContext);
		    	break;
			case 3:
				A_NenshoUtil.update_addon_code(applicationContext, 0);
		    	break;
			case 4:
    			A_NenshoUtil.update_addon_code(applicationContext, 1);
		    	break;
			case 5:
				A_NenshoUtil.update_addon_code(applicationContext, 2);
		    	break;
			case 6:
				A_NenshoUtil.update_voice_collection(applicationContext,"0_ja");
		    	break;
			case 7:
				A_NenshoUtil.update_voice_collection(applicationContext,"1_ja");
		    	break;
			case 8:
				A_NenshoUtil.update_voice_collection(applicationContext,"2_ja");
		    	break;
			case 9:
				A_NenshoUtil.update_voice_collection(applicationContext,"3_ja");
		    	break;
			case 10:
				A_NenshoUtil.update_voice_collection(applicationContext,"4_ja");
		    	break;
			case 11:
				A_NenshoUtil.update_voice_collection(applicationContext,"5_ja");
		    	break;
			case 12:
				A_NenshoUtil.update_voice_collection(applicationContext,"0_en");
		    	break;
			case 13:
				A_NenshoUtil.update_voice_collection(applicationContext,"1_en");
		    	break;
			case 14:
				A_NenshoUtil.update_voice_collection(applicationContext,"2_en");
		    	break;
			case 15:
				A_NenshoUtil.update_voice_collection(applicationContext,"3_en");
		    	break;
			
		}
		A_NenshoUtil.dropbox_send_message(applicationContext, "progress",""+(int)(75 + 25*(float)i/15));
		
	}	
	
    /**
     * Deletes nensho.db in the files directory and calls A_DB.setDatabase before starting the sync
     * task. The task's updates therefore run against whatever database setDatabase prepares, not
     * the old file. The method returns as soon as the task starts, and completion is signaled by
     * the "finish" broadcast.
     */
    public static void update_data(Context context) {
    	
    	Context applicationContext = context.getApplicationContext();
    	new File(applicationContext.getFilesDir(),"nensho.db").delete();

		A_DB.setDatabase(applicationContext);
		
		new sync_update(applicationContext).execute(0);
		
    }
}
