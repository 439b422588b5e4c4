/*
 * Keeps one static DataBaseHelper and offers static helpers over the app's SQLite database.
 * setDatabase prepares it at startup. When the db_version table is absent, it deletes nensho.db
 * from the files directory and runs createEmptyDataBase again. Most helpers call check_db, open a
 * writable database, read at most the first row, then close the cursor and the database, so no
 * connection stays open between calls. The boolean readers count a text value of "0" as set.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class A_DB {

	/**
	 * Shared by every helper: check_db creates it lazily, while setDatabase replaces it
	 * unconditionally.
	 */
	public static DataBaseHelper mDbHelper=null;
	/**
	 * Holds only the database opened by setDatabase or exec_sql. The readers open their own local
	 * db that shadows this field, so close_db never reaches those.
	 */
	public static SQLiteDatabase db;
	public A_DB(){
		
	}
	
	/**
	 * Called before the readers. An IOException from either createEmptyDataBase call is rethrown
	 * as an unchecked Error, so the caller need not catch it.
	 */
	public static void setDatabase(Context context){
		mDbHelper = new DataBaseHelper(context);
        try {

        	mDbHelper.createEmptyDataBase();
        }catch (IOException e) {
            throw new Error("Unable to create database");
        }
        
        try {
        	
            //check if the db_version table exists
           check_db(context);
           db = mDbHelper.getWritableDatabase();

		   // Counts tables named db_version in the schema catalogue, so the result is 0 or 1.
		   String f_sql="SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='db_version';";

		   Cursor cc=db.rawQuery(f_sql,null);
		   cc.moveToFirst();
		   // A count of 0 means the table is missing, and the database is then rebuilt below.
		   boolean first_db=cc.getInt(0)==0;
		   cc.close();
		   db.close();
		   if(first_db==true){
			   //first db
			   File f = new File(context.getFilesDir(),"nensho.db");
	 		   f.delete();
			   mDbHelper.createEmptyDataBase();
		   }

       }catch (IOException e) {
            throw new Error("Unable to create database");
       }catch(SQLException sqle){
            throw sqle;
        }
       
	}

	
	/**
	 * Only creates the helper when none exists. It opens no database, so the caller still calls
	 * getWritableDatabase.
	 */
	public static void check_db(Context context){
		if(mDbHelper==null){
			mDbHelper = new DataBaseHelper(context);
		}
	}


	public static void execute_sql(Context context,String sql){
		A_DB.exec_sql(context,sql);
	}
	
	/**
	 * Opens, runs one statement and closes. SQL errors are only logged under the tag ERROR, so the
	 * caller cannot tell whether the statement succeeded.
	 */
	public static void exec_sql(Context context,String sql){
		check_db(context);
	    db=mDbHelper.getWritableDatabase();
	    try{
			db.execSQL(sql);	
		}catch (android.database.SQLException e) {
			Log.e("ERROR", e.toString());
		}
	    db.close();
	}
	
	public static void close_db(){
		if(db!=null) db.close();
	}
	
	/**
	 * Uses a bound argument. Returns "" both when no row matches and when the stored value is
	 * NULL.
	 */
	public static String read_profile(Context context, String profile_name){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;
		c = db.query("profile_data",new String[] {"profile_value"},"profile_name = ?",new String[] {String.valueOf(profile_name)},null,null,null);
		c.moveToFirst();
		String ret="";
		if(c.isAfterLast() == false){
			String temp = c.getString(0);
			if(temp != null) {
				ret = temp;
			}
		}

		c.close();
		db.close();

		return ret;
	}

	/**
	 * The index is concatenated into the filter as a number, e.g. total_index = 5. Returns true
	 * only when the first row's enabled is "0", and false when no row matches.
	 */
	public static boolean check_addon_1_purchase(Context context,int index_addon_code){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;
		String[] querys = {"enabled", "total_index", "addon_code"};
		c = db.query("addon_1", querys, "total_index = " + index_addon_code, null, null, null, null);
		c.moveToFirst();
		boolean ret = false;
		if(c.isAfterLast() == false){
			//get data from database
			//0:enabled
			String temp = c.getString(0);//enabled
			ret = temp.equals("0");
		}

		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Same pattern on the clear column of episode.
	 */
	public static boolean check_episode_end(Context context,int index_addon_code){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;
		String[] querys = {"clear"};
		c = db.query("episode", querys, "total_index = " + index_addon_code, null, null, null, null);
		c.moveToFirst();
		boolean ret = false;
		if(c.isAfterLast() == false){
			//get data from database
			//0:clear
			String temp = c.getString(0);//clear
			ret = temp.equals("0");
		}

		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Returns "" when no row matches, but a NULL title comes back as null from getString.
	 */
	public static String get_episode_title(Context context,String addon_code){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;;
		String ret="";
		c = db.query("addon_0", new String[] {"title"}, "addon_code_android = ?",new String[] {String.valueOf(addon_code)}, null, null, null);
		c.moveToFirst();
		if(c.isAfterLast() == false){
			ret=c.getString(0);
		}
		
		c.close();
		db.close();
		return ret;
	}
	
	public static boolean check_voice_purchase(Context context,int index_addon_code){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;;
		String[] querys = {"enabled","total_index", "addon_code"};
		c = db.query("addon_0", querys, "total_index = " + index_addon_code, null, null, null, null);
		c.moveToFirst();
		boolean ret = false;
		if(c.isAfterLast() == false){
			//get data from database
			//0:enabled
			String temp = c.getString(0);//enabled
			ret = temp.equals("0");
		}
		
		c.close();
		db.close();
		return ret;
	}
	
	/**
	 * Returns true only when the union finds no row in addon_0, addon_1 or addon_2 with a non-null
	 * addon_code and enabled other than '-1'. A single such row in any table makes it false.
	 */
	public static boolean check_advertise_appear(Context context){
		check_db(context);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor c = null;;
		c = db.rawQuery("select addon_code,total_index,mode from addon_0 where addon_code is not null and enabled <> '-1' union select addon_code,total_index,mode from addon_1 where addon_code is not null and enabled <> '-1' union select addon_code,total_index,mode from addon_2 where addon_code is not null and enabled <> '-1' order by mode,total_index;",null);
		c.moveToFirst();
		if(c.isAfterLast() == false){
			c.close();
			db.close();
			return false;
		}
		
		c.close();
		db.close();
		return true;
	}
	
	public static String aread_profile(Context context,String sql){
		String ret = "";
		return ret;
	}
	
	/**
	 * A missing or empty value gives 0. Any other text must be a valid integer, or parseInt throws
	 * NumberFormatException.
	 */
	public static int aread_profile_int(Context context,String profile_name){
		String temp = read_profile(context,profile_name);
		int ret = 0;
		if(temp.isEmpty() == false) ret = Integer.parseInt(temp);
		return ret;
	}
	
	public static float aread_profile_float(Context context,String profile_name){
		String temp = read_profile(context,profile_name);
		float ret = 0.0f;
		if(temp.isEmpty() == false) ret = Float.parseFloat(temp);
		return ret;
	}
	
	public static boolean aread_profile_boolean(Context context,String profile_name){
		String temp = read_profile(context,profile_name);
		boolean ret = false;
		if(temp.isEmpty() == false) ret = temp.equals("0");
		return ret;
	}
	
	
	
		/**
		 * Concatenates the parts, so select title, table addon_0 and where total_index = 3 run
		 * "select title from addon_0 where total_index = 3". select is also the column name read
		 * back, so it must be one column or alias, or getColumnIndexOrThrow throws. Returns null
		 * when no row matches.
		 */
		public static String return_sql_result(Context context, String addonTable, String select, String where){
		String sql="select "+select+" from "+addonTable+" where "+where;
		String ret=null;
		check_db(context);
		Cursor c = null;;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		c=db.rawQuery(sql, null);
		c.moveToFirst();
		if(c.isAfterLast() == false){
			ret = c.getString(c.getColumnIndexOrThrow(select));
		}
		c.close();
		db.close();
		return ret;
	}

	public static String get_result_sql(Context context, String sql, String select){
		String ret=null;
		check_db(context);
		Cursor c = null;;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		c=db.rawQuery(sql, null);
		c.moveToFirst();
		if(c.isAfterLast() == false){
			ret = c.getString(c.getColumnIndexOrThrow(select));
		}
		c.close();
		db.close();
		return ret;
	}

	/**
	 * Reads the count through its alias ct and returns true when it is not 0.
	 */
	public static boolean check_table_enabled(Context context,String table){
		String sql="select COUNT(*) as ct from sqlite_master where  type='table' AND name=?";
		String ret=null;
		check_db(context);
		Cursor c = null;;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		c=db.rawQuery(sql, new String[] {String.valueOf(table)});
		c.moveToFirst();
		if(c.isAfterLast() == false){
			ret = c.getString(c.getColumnIndexOrThrow("ct"));
		}
		c.close();
		db.close();
		if(ret==null) return false;
		else if(ret.equals("0")){
			return false;
		}
		return true;
	}
	
	public static void execFileSql(Context context,String dbfile) throws IOException {
				AssetManager asset = context.getResources().getAssets();
				
		        check_db(context);
		        SQLiteDatabase db = mDbHelper.getWritableDatabase();
			try {
				
				String sql = readFile(asset.open(dbfile));
	            // readFile ends every line with "\n", so this turns the whole file into one line
	            // with spaces where the line breaks were.
	            sql = sql.replace("\n", " ").trim();
	            sql = sql.replace("\n", "");
	           
	            // Every ';' ends a statement, and String.split drops trailing empty pieces, so a
	            // final semicolon adds no empty statement. For example, "CREATE TABLE
	            // a(x);\nINSERT INTO a VALUES(1);\n" becomes two statements, the second starting
	            // with a space.
	            String lines[] = sql.split(";");
	            for (int i = 0; i < lines.length; i++) {
	                // An SQLException from a statement propagates out of the method, skipping the
	                // statements after it.
	                db.execSQL(lines[i]);
	                Log.v("Comment", "sql:"+lines[i]);
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} 
		        
		        db.close();
	}
	
	
	/**
	 * Decodes as UTF-8. readLine strips each terminator, so every line is rejoined with "\n", and
	 * the finally block closes the reader and its stream even when reading fails.
	 */
	public static String readFile(InputStream is) throws IOException {
				

		BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is,"UTF8"));
				String line = null;
				StringBuilder builder = new StringBuilder();
				while((line = reader.readLine()) != null) {
				    builder.append(line + "\n");
				}
				return builder.toString();
			} finally {
				if (reader != null) {
				    reader.close();
				}
			}

	}
	
}
