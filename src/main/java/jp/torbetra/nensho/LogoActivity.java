/*
 * Shows the logo screen while stored game data is brought up to date, then opens the title screen.
 * onCreate saves language settings, clears the "passport" flag, shows a full-screen logo and runs
 * convert_data in an AsyncTask. Each migration step is gated by a preference flag or a database
 * check. Several steps delete nensho.db and reopen it through A_DB.setDatabase before refilling
 * tables. When migration ends, three chained alpha animations on the front TextView, counted by
 * g_animation_no, lead to TitleActivity.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class LogoActivity extends BaseActivity implements
		Animation.AnimationListener {
	/**
	 * Stage of the animation chain: 0 during start_app's fade-out, 1 during the wait and 2 during
	 * the fade-in. onAnimationEnd reads it and advances it.
	 */
	int g_animation_no = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 言語パッケージを保存
		A_NenshoUtil.set_package_name(this);
		A_NenshoUtil2.set_package_name(this);
		A_PointSystem.change_language_mode(this);

		// パスポートの状態をリセット
		A_Data.saveBooleanData(this, "passport", false);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The no-title feature must be requested before setContentView; Android throws if content
		// has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.logo);
		System.gc();

		// Migration runs off the UI thread, and onPostExecute calls start_app back on the UI
		// thread. Nothing animates until the migration has finished.
		Ansync_readFile();
	}

	/**
	 * 非同期読み込み
	 */
	private void Ansync_readFile() {
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... arg0) {

				convert_data();

				return null;
			}

			@Override
			protected void onPostExecute(String nothing) {
				start_app();
			}
		};
		task.execute("async_convert");
	}

	/**
	 * データコンバート
	 */
	private void convert_data() {
		// With the passport flag set, both version-4 flags are cleared, so the V4 conversion below
		// is skipped.
		if (A_Data.loadBooleanData(this, "passport", false)) {
			A_Data.saveBooleanData(this, "v4_first", false);
			A_Data.saveBooleanData(this, "v406_verup", false);
		}

		// V4のコンバート
		if (A_Data.loadBooleanData(this, "v4_first", true)) {
			// A missing v4_first key reads as true, so this block runs until the flag is cleared
			// at its end.
			MyLog.show(this, "Comvert_v4_first");
			File deleteFile = new File(this.getFilesDir(), "nensho.db");
			deleteFile.delete();
			A_DB.setDatabase(this);
			//新データのポートのためのコード//
			int before_max = A_Data.loadIntData(this, "senario_voice_max", -1);
			//シナリオデータが無い場合
			if(A_Data.loadIntData(this, "clear_scenario0",-1) == -1){
				//シナリオ発声データがある場合
				if(before_max > 10){
					//すべてにクリア印をつける
					for(int i=0;i<9;i++){
						// Runs only when clear_scenario0 is missing (loadIntData returns -1) and
						// the stored voice count is above 10. Scenarios 0 to 8, nine in all, are
						// marked cleared and free points are set to 4000.
						A_Data.saveIntData(this, "clear_scenario"+i, 1);
					}
					//無料ポイントを設定
					A_Data.saveIntData(this, "point_system_0", 4000);
				}
				//シナリオ発声データが不明
				else if(before_max != -1){
					//クリア分のシナリオデータを作成
					int senario_no = A_Data.loadIntData(this, "senario_no");
					// Runs for any stored count from 0 to 10. It marks the first senario_no
					// scenarios cleared; for senario_no 3 that is scenarios 0, 1 and 2.
					for(int i=0;i<senario_no;i++){
						A_Data.saveIntData(this, "clear_scenario"+i, 1);
					}
					// Free points come from the "point" array in free_point.plist at index
					// senario_no. The array needs more than senario_no entries, and that entry
					// must parse as an int. With a count of -1, no scenario or point data is
					// written.
					ArrayList point = A_Plist.getArray(A_Plist.read_plist_xml(this, "ja", "free_point.plist", false),"point");
					//ポイントを修正
					A_Data.saveIntData(this, "point_system_0", Integer.parseInt(point.get(senario_no).toString()));
				}
			}
			A_ConvertData.convert_data(this);
			A_Data.saveBooleanData(this, "v4_first", false);
		}

		// 5.2.9の台詞修正
		if (!A_Data.loadBooleanData(this, "5.2.9", false)) {
			// The flag is saved before the SQL runs, so this one-row correction is attempted at
			// most once.
			A_Data.saveBooleanData(this, "5.2.9", true);
			A_DB.exec_sql(
					this,
					"update voice_collection_5_ja set serifu_kr='3..2..1..\uc2a4\ud0c0\ud2b8\uff01\uff01' where total_index=0;"
							);
		}

		// plist名が変わった場合のデータ更新
		if (!A_NenshoUtil2.load_plist_name
				.equals(A_NenshoUtil2.save_plist_name)
				&& A_Data.loadBooleanData(this, "v45_verup_x1", true)) {
			// Runs when the loaded plist name differs from the saved one and v45_verup_x1 is unset
			// or true. The database is then recreated and refilled through A_NenshoUtil2.
			File deleteFile = new File(this.getFilesDir(), "nensho.db");
			deleteFile.delete();
			A_DB.setDatabase(this);
			A_NenshoUtil2.update_episode(this);
			A_NenshoUtil2.update_point_system(this);
			A_NenshoUtil2.update_timestamp(this);
			A_NenshoUtil2.update_addon_code(this, 0);
			A_NenshoUtil2.update_addon_code(this, 1);
			A_NenshoUtil2.update_addon_code(this, 2);
			A_NenshoUtil2.update_voice_collection(this, "0_ja");
			A_NenshoUtil2.update_voice_collection(this, "1_ja");
			A_NenshoUtil2.update_voice_collection(this, "2_ja");
			A_NenshoUtil2.update_voice_collection(this, "3_ja");
			A_NenshoUtil2.update_voice_collection(this, "4_ja");
			A_NenshoUtil2.update_voice_collection(this, "0_en");
			A_NenshoUtil2.update_voice_collection(this, "1_en");
			A_NenshoUtil2.update_voice_collection(this, "2_en");
			A_NenshoUtil2.update_voice_collection(this, "3_en");
			A_NenshoUtil2.update_profile(this);
			A_Data.saveBooleanData(this, "v45_verup_x1", false);
		}
		// データベースの更新
		if (A_DB.return_sql_result(this, "episode", "total_index",
				"total_index=1100") != null
				&& !A_Data.loadBooleanData(this, "v53_verup", true)) {
			// The existing database is kept only when the episode row with total_index 1100 exists
			// and v53_verup is already false. Otherwise it is rebuilt with A_NenshoUtil, which
			// also fills 5_ja.
			A_DB.setDatabase(this);
		} else {
			Log.v("Comment", "UPDATE");
			File deleteFile = new File(this.getFilesDir(), "nensho.db");
			deleteFile.delete();
			A_DB.setDatabase(this);
			A_NenshoUtil.update_episode(this);
			A_NenshoUtil.update_point_system(this);
			A_NenshoUtil.update_timestamp(this);
			A_NenshoUtil.update_addon_code(this, 0);
			A_NenshoUtil.update_addon_code(this, 1);
			A_NenshoUtil.update_addon_code(this, 2);
			A_NenshoUtil.update_voice_collection(this, "0_ja");
			A_NenshoUtil.update_voice_collection(this, "1_ja");
			A_NenshoUtil.update_voice_collection(this, "2_ja");
			A_NenshoUtil.update_voice_collection(this, "3_ja");
			A_NenshoUtil.update_voice_collection(this, "4_ja");
			A_NenshoUtil.update_voice_collection(this, "5_ja");
			A_NenshoUtil.update_voice_collection(this, "0_en");
			A_NenshoUtil.update_voice_collection(this, "1_en");
			A_NenshoUtil.update_voice_collection(this, "2_en");
			A_NenshoUtil.update_voice_collection(this, "3_en");
			// The flag is cleared last, so a rebuild that is cut short repeats on the next launch.
			A_Data.saveBooleanData(this, "v53_verup", false);
		}

		if (A_Data.loadBooleanData(this, "passport", false)) {
			passport_addon();
		}

		// アドオンコンバート
		A_ConvertData.convert_addon_parts(this);
		// Addon part conversion and code refresh run on every launch, whatever the flags above
		// say.
		A_NenshoUtil.update_addon_code(this, 0);
		A_NenshoUtil.update_addon_code(this, 1);
		A_NenshoUtil.update_addon_code(this, 2);
	}

	/**
	 * ロゴから次に移動するのに必要
	 */
	private void start_app() {
		// First stage: the front text fades from opaque to transparent over one second. Fill-after
		// keeps it hidden, and onAnimationEnd then sees g_animation_no at 0.
		TextView textview = (TextView) findViewById(R.id.front);
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setAnimationListener(this);
		textview.startAnimation(anim);
	}

	/**
	 * パスポート追加
	 */
	private void passport_addon() {
		SQLiteDatabase database = A_DB.mDbHelper
				.getWritableDatabase();
		// UNION merges the three addon tables and drops duplicate (code, mode) pairs. Only
		// non-null type-0 codes are read, ordered by mode, and each is lowercased and saved with
		// "0".
		Cursor commentCursor = database
				.rawQuery(
						"select addon_code_android,mode from addon_0 where addon_code_android is not null and addon_type == 0 union select addon_code_android,mode from addon_1 where addon_code_android is not null and addon_type == 0 union select addon_code_android,mode from addon_2 where addon_code_android is not null and addon_type == 0 order by mode;",
						null);
		commentCursor.moveToFirst();
		while (!commentCursor.isAfterLast()) {

			String str_addoncode = commentCursor.getString(0).toLowerCase();
			A_NenshoUtil.save_addon_code(this, commentCursor.getInt(1),
					str_addoncode, "0");
			commentCursor.moveToNext();
		}
		commentCursor.close();
		database.close();
	}
	
	

	/**
	 * ウェイトさせる
	 * 
	 * @param time_mil
	 */
	private void wait_animation(int time_mil) {
		// Loads the cv_m_circle voice. A 0-to-0 alpha animation then acts only as a time_mil ms
		// timer that keeps the text hidden.
		A_VoiceController.init_voice(this, "cv_m_circle", null);
		TextView textview = (TextView) findViewById(R.id.front);
		AlphaAnimation anim = new AlphaAnimation(0, 0);
		anim.setDuration(time_mil);
		anim.setFillAfter(true);
		anim.setAnimationListener(this);
		textview.startAnimation(anim);
	}

	/**
	 * タイトルのアクティビティ
	 */
	private void title_activity() {
		TextView textview = (TextView) findViewById(R.id.front);
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setAnimationListener(this);
		textview.startAnimation(anim);
	}

	/**
	 * ロゴのアクティビティ
	 */
	private void disappear_activity() {
		TextView textview = (TextView) findViewById(R.id.front);
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setDuration(1000);
		anim.setFillAfter(true);
		anim.setAnimationListener(this);
		textview.startAnimation(anim);
	}

	/**
	 * アニメーション完了ごのフックイベント
	 */
	public void onAnimationEnd(Animation animation) {
		// First end (value 0) starts a 1000 ms wait and sets 1. Second end starts the one-second
		// fade-in and sets 2. Third end opens TitleActivity with title=true and calls finish, so
		// this screen leaves the back stack.
		if (g_animation_no == 0) {
			// ディスアピア->ウェイト
			wait_animation(1000);
			g_animation_no++;
		} else if (g_animation_no == 1) {
			// ウェイト->タイトル
			title_activity();
			g_animation_no++;
		} else {
			// タイトル画面へ移動
			Intent intent = new Intent(this, TitleActivity.class);
			intent.putExtra("title", true);
			startActivity(intent);
			finish();
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {

	};

	/**
	 * Obbファイルをマウントする
	 */
	private void check_drive() {
		String assetPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String pakage_name = this.getPackageName();
		StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
		// Asks StorageManager to mount the named OBB file with a key. The listener is called on
		// state changes, and once the state is MOUNTED it looks up the path where the contents
		// were mounted.
		storageManager
				.mountObb(
						"main.40.jp.torbetra.nensho.obb",
						"OBB_KEY_PLACEHOLDER",
						new OnObbStateChangeListener() {
							@Override
							public void onObbStateChange(String path, int state) {
								super.onObbStateChange(path, state);
								if (state == OnObbStateChangeListener.MOUNTED) {
									StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
									String mountdir = storageManager
											.getMountedObbPath(path);
								}
							}
						});
	}

}
