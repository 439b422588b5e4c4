/*
 * Moves stored data from preference files named with the load_plist_name prefix into files named
 * with save_plist_name, and provides helpers to read and write them; each file name is the prefix,
 * an underscore and a file name. The update_ methods read their key lists from database tables
 * through A_DB.mDbHelper, close the database, then copy each non-empty old value across; addon
 * flags go into their table instead. Writes use save_plist_name as it stands at call time, so
 * set_package_name has to run first for them to land under the package name.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class A_NenshoUtil2 {
	public static String save_plist_name = "jp.torbetra.nensho_eng";

	public static String load_plist_name = "jp.torbetra.nensho";

	public static void set_package_name(Context context) {
	
		// From here on, saves go to files prefixed with the package name, while loads keep reading
		// the fixed load_plist_name prefix.
		save_plist_name = context.getPackageName();
		MyLog.show(context, "save_plist_name:" + save_plist_name);
	}
	
	public static String loadSavedStringData(Context context,
			String filename, String key) {

		// A null filename reads the bare prefix file. Otherwise a name such as "profile.plist"
		// reads <prefix>_profile.plist. Missing keys give an empty string.
		String plist_name = save_plist_name + "_" + filename;
		return context.getSharedPreferences(((filename == null) ? save_plist_name : plist_name ), 0).getString(key, "");
	}

	public static void saveStringData(Context context, String filename,
			String key, String value) {


		// There is no null branch here, so a null filename is joined as the text null. commit()
		// writes synchronously.
		String plist_name = save_plist_name + "_" + filename;

		SharedPreferences.Editor editor = (context
				.getSharedPreferences(plist_name, 0)).edit();
		editor.putString(key, value);
		editor.commit();

	}
	
	public static int loadIntData(Context context, String filename,
			String key, int default_value) {

		String plist_name = load_plist_name + "_" + filename;
		// Unlike the string loaders, an empty filename, not a null one, selects the bare prefix
		// file.
		return context.getSharedPreferences(((filename.equals("")) ? load_plist_name : plist_name), 0).getInt(key, default_value);
	}
	
	public static String loadStringData(Context context, String filename,
			String key) {

		String plist_name = load_plist_name + "_" + filename;
		return context.getSharedPreferences(((filename == null) ? load_plist_name : plist_name ), 0).getString(key, "");
	}
	
	public static String loadStringData(Context context, String filename,
			String key,String default_value) {

		String plist_name = load_plist_name + "_" + filename;
		return context.getSharedPreferences(((filename == null) ? load_plist_name : plist_name ), 0).getString(key, default_value);
	}
	
	public static String load_profile(Context context, String key,String default_value) {

		// default_value is passed straight to getString, so a null default yields null for a
		// missing key.
		return A_NenshoUtil2.loadStringData(context, "profile.plist", key,default_value);

	}
	
	public static void update_addon_code(Context context, int addon) {
		
	      SQLiteDatabase db =  A_DB.mDbHelper.getWritableDatabase();
	      // Only the addon_code_android column of table addon_<addon> is read, and null codes are
	      // skipped.
	      Cursor data_cursor = db.query( "addon_" + addon, new String[] {"addon_code_android"}, null, null, null, null, null );
          data_cursor.moveToFirst();
          ArrayList<String> list = new ArrayList<String>();
          while ( data_cursor.isAfterLast() == false ) {
        	  String key = data_cursor.getString(0);
        	  if( key != null )	{
        	      list.add(key);
        	  }
              data_cursor.moveToNext();
          }
          data_cursor.close(); 
          db.close();
          Iterator i = list.iterator();
          while( i.hasNext() ){
        		 String code = (String)i.next();
        	     String old_value = loadStringData(context, "addon_" + addon + ".plist", code);
        		 if ((old_value != null) && !old_value.equals(""))
        		 {

        	        // The stored value goes into the SQL unquoted. Addon 3, code x and value 1
        	        // give: update addon_3 set enabled = 1 where addon_code_android = 'x';
        	        A_DB.exec_sql(context, "update addon_" + addon + " set enabled = " + old_value + " where addon_code_android = '" + code + "';");
        		 }
          }

	}
	
	public static void update_episode(Context context) { 
	      SQLiteDatabase db =  A_DB.mDbHelper.getWritableDatabase();
	      // All rows are read but only total_index is kept, and each value becomes the key in the
	      // four episode files.
	      Cursor data_cursor = db.query( "episode", new String[] {"*"}, null, null, null, null, null );
          data_cursor.moveToFirst();
          ArrayList<String> list = new ArrayList<String>();
          while ( data_cursor.isAfterLast() == false ) {
        	  String key = data_cursor.getString(data_cursor.getColumnIndex("total_index"));
        	  if( key != null )	{
        	      list.add(key);
        	  }
              data_cursor.moveToNext();
          }
          data_cursor.close(); 
          db.close();
          Iterator i = list.iterator();
          while( i.hasNext() ){
        	       String code = (String)i.next();

        	     String old_value_enabled = loadStringData(context, "episode_enabled.plist", code);
        	     String old_value_point = loadStringData(context, "episode_point_lock.plist", code);
        	     String old_value_clear = loadStringData(context, "episode_clear.plist", code);
        	     String old_value_new = loadStringData(context, "episode_new.plist", code);
        		 // Old and new files share a file name and differ only in prefix. Empty old values
        		 // are skipped, so new entries are not cleared.
        		 if ((old_value_enabled != null) && !old_value_enabled.equals("")){saveStringData(context, "episode_enabled.plist", code, old_value_enabled);}
        		 if ((old_value_point != null) && !old_value_point.equals("")){saveStringData(context, "episode_point_lock.plist", code, old_value_point);}
        		 if ((old_value_clear != null) && !old_value_clear.equals("")){saveStringData(context, "episode_clear.plist", code, old_value_clear);}
        		 if ((old_value_new != null) && !old_value_new.equals("")){saveStringData(context, "episode_new.plist", code, old_value_new);}
 
          }
	}
	
	public static void update_voice_collection(Context context,String voice_collection_id) {
		
	      SQLiteDatabase db =  A_DB.mDbHelper.getWritableDatabase();
	      // Same migration as update_episode, over table voice_collection_<id>, copying three
	      // per-key files named with the same id.
	      Cursor data_cursor = db.query( "voice_collection_" + voice_collection_id, new String[] {"*"}, null, null, null, null, null );
          data_cursor.moveToFirst();
          ArrayList<String> list = new ArrayList<String>();
          while ( data_cursor.isAfterLast() == false ) {
        	  String key = data_cursor.getString(data_cursor.getColumnIndex("total_index"));
        	  if( key != null )	{
        	      list.add(key);
        	  }
              data_cursor.moveToNext();
          }
          data_cursor.close(); 
          db.close();
          Iterator i = list.iterator();
          while( i.hasNext() ){
        	       String code = (String)i.next();

        	     String old_value_on_off  = loadStringData(context, "voicecollection_" + voice_collection_id + "_on_off.plist", code);
        	     String old_value_new  = loadStringData(context, "voicecollection_" + voice_collection_id + "_new.plist", code);
        	     String old_value_sp_open  = loadStringData(context, "voicecollection_" + voice_collection_id + "_sp_open.plist", code);

        		 if ((old_value_on_off != null) && !old_value_on_off.equals("")){ 
        			 saveStringData(context, "voicecollection_" + voice_collection_id + "_on_off.plist", code, old_value_on_off);}
        		 if ((old_value_new != null) && !old_value_new.equals("")){
        			 saveStringData(context, "voicecollection_" + voice_collection_id + "_new.plist", code, old_value_new);}
        		 if ((old_value_sp_open != null) && !old_value_sp_open.equals("")){
        			 saveStringData(context, "voicecollection_" + voice_collection_id + "_sp_open.plist", code, old_value_sp_open);
        		 }
        		 
          }
	}
	
	public static void update_point_system(Context context) {
		
		SharedPreferences tmp_sp = context.getSharedPreferences(load_plist_name + "_point_system.plist", 0);
		Map<String,?> keys = tmp_sp.getAll();
		for(Map.Entry<String,?> entry : keys.entrySet()){
				String key = entry.getKey();
				// Values of any stored type become text through toString before parsing.
				String value = entry.getValue().toString();
				boolean isOK = ((key != null) & (value != null));
				if( isOK ) {
					   String old_value = loadSavedStringData(context, "point_system.plist", key);
			           // A value that is not an integer throws NumberFormatException here and ends
			           // the loop.
			           int new_value_i = Integer.parseInt(value);
		              
				       if ((old_value != null) && !old_value.equals("")){
					       int old_value_i = Integer.parseInt(old_value);
					       // An old 30 with a stored new 20 gives 50, while a new value of zero or
					       // less is replaced by the old 30. The sum is written back, so running
					       // this again adds the old points once more.
					       if(old_value_i > 0){
						       new_value_i = new_value_i + old_value_i;
					       }
				       }
				       A_NenshoUtil2.save_point_system(context, key, "" + new_value_i);				
				}
		}
	}
	
	public static void update_profile(Context context) { 
		
		  // A null default makes missing keys null, so only keys that hold text are copied.
		  String old_value = load_profile(context, "user_name", null);
		  if ((old_value != null) && !old_value.equals(""))
		  {
			  save_profile(context, "user_name", old_value);
		  }

		  old_value = load_profile(context, "user_age", null);
		  if ((old_value != null) && !old_value.equals(""))
		  {
			  save_profile(context, "user_age", old_value);
		  }
		  
		  old_value = load_profile(context, "user_weight", null);
		  if ((old_value != null) && !old_value.equals(""))
		  {
			  // A weight that Float.parseFloat accepts, such as 60.5, is kept. Anything else, such
			  // as abc, is saved as 0.
			  if(isNumber(old_value)){
				  save_profile(context, "user_weight", old_value);
			  } else {
				  save_profile(context, "user_weight", "0");
			  }
		  }
		
	}
	
	public static boolean isNumber(String str){
		
		try{
			// Accepts what Float.parseFloat accepts, including 1e3 and surrounding spaces. A null
			// string throws NullPointerException instead of returning false.
			Float.parseFloat(str);
			return true;
		} catch(NumberFormatException e){
			return false;
		}
		
	}
	
	public static void save_profile(Context context, String key,String value) {
		
		A_NenshoUtil2.saveStringData(context, "profile.plist", key, value);

	}

	public static void save_point_system(Context context, String key,String value) {

		A_NenshoUtil2.saveStringData(context, "point_system.plist", key, value);
	}
	
	public static void update_timestamp(Context context){
		SharedPreferences tmp_sp = context.getSharedPreferences(load_plist_name + "_traning_timestamp.plist", 0);
		Map<String,?> keys = tmp_sp.getAll();
		for(Map.Entry<String,?> entry : keys.entrySet()){
				String key = entry.getKey();
				// Every entry is copied and overwrites the new file, with its value stored as
				// text, so an Integer 5 is stored as 5.
				String value = entry.getValue().toString();
				boolean isOK = ((key != null) & (value != null));
				if( isOK ) {
				       A_NenshoUtil2.saveStringData(context, "traning_timestamp.plist", key, value);				
				}
		}
		
	}
	
}
