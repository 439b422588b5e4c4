/*
 * Keeps the app's SQLite file in the files directory and builds it on first open from SQL scripts
 * in assets. Each getWritableDatabase call returns a new connection that the caller owns and must
 * close.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;

// nensho.db (filesDir) を assets/db_sql の SQL から作るヘルパー
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "nensho.db";
	private static final int DB_VERSION = 1;
	// スキーマとデータ、メダルマスタ、目標データの順に流す
	private static final String[] DB_SQL = { "db_sql/nensho.sql", "db_sql/set_medal_param.sql", "db_sql/past_data.sql" };

	private final Context mContext;

	public DataBaseHelper(Context context) {
		super(context, new File(context.getFilesDir(), DB_NAME).getPath(), null, DB_VERSION);
		mContext = context;
	}

	// DBファイルが無ければ作る
	public void createEmptyDataBase() throws IOException {
		getWritableDatabase().close();
	}

	// 呼び出し側がそれぞれ close するので、呼び出しごとに別の接続を返す
	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The base-class open runs onCreate when the file is missing. Its cached connection is
		// then closed, so only the returned connection stays open.
		super.getWritableDatabase().close();
		return SQLiteDatabase.openDatabase(getDatabaseName(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			for (String file : DB_SQL) {
				// Statements must end with a semicolon directly followed by a newline; blank
				// pieces, such as the one after the last statement, are skipped.
				String[] lines = A_DB.readFile(mContext.getAssets().open(file)).split(";\n");
				for (String sql : lines) {
					if (sql.trim().length() > 0) {
						db.execSQL(sql);
					}
				}
			}
		} catch (IOException e) {
			// The Error escapes onCreate, so creation is not committed and runs again on the next
			// open; raising DB_VERSION runs no migration, since onUpgrade is empty.
			throw new Error("Unable to create database", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
