/*
 * Shows a collection screen of voice lines for one training mode. Six mode buttons, locked or
 * unlocked by purchased add-ons, choose g_mode, and a list built from the voice_collection table
 * for that mode and language shows each line. Each onResume rebuilds the screen through
 * view_did_load, which colors the mode buttons and then calls click_voicelist. click_voicelist
 * checks that the mode's voice files exist and offers a download dialog if they don't; otherwise
 * makelistView and read_list_item fill the list. Tapping an unlocked row plays its voice and
 * clears its new flag, and a row's toggle flips its on_off column and rebuilds the list in place.
 * g_mode and g_lang together form the voice_collection table name used by every query on it.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionActivity extends Activity {
	
	private ListView listView = null;
	List<CollectionItem> list = new ArrayList<CollectionItem> (); 
	private CollectionItemAdapter adapter;
	private MediaPlayer g_voice_player = null;

	/**
	 * Selected mode, taken from the "key" intent extra or a tapped mode button's tag; it is the
	 * suffix of the voice_collection table name and of the training file names.
	 */
	private int g_mode = 0;
	/**
	 * Language head used in table and voice file names. It is forced to "ja" for modes 4 and 5 and
	 * otherwise taken from A_NenshoUtil.use_head each time the list is built or a row is tapped.
	 */
	private String g_lang = "ja";

    private TitleActivity context = null;
    private A_DialogAlert g_dialog;
    PopDLAlert alert;

	/**
	 * Parallel arrays indexed by button: voice_tab[i] is the button, target[i] the add-on table
	 * and voice_addon[i] the addon_code_android value checked for it. Index 0 has an empty code
	 * because view_did_load always unlocks the first button.
	 */
	private final int[] voice_tab = { R.id.voice0, R.id.voice1 , R.id.voice2 , R.id.voice3 , R.id.voice4 , R.id.voice5 }; 	
	private final String[] target = { "addon_1", "addon_1" , "addon_1" , "addon_1" , "addon_0" , "addon_0" };
	private final String[] voice_addon = { "" , "chacter_01" , "chacter_02" , "chacter_03" , "additionalchacter_04" , "additionalchacter_05" };

	/**
	 * The "key" extra carries the starting mode as a decimal string; a non-numeric value makes
	 * Integer.parseInt throw here.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		Window wnd = getWindow();
        wnd.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        A_Util.getDisplaySize(this);
		A_PointSystem.change_language_mode(this);

		setContentView(R.layout.collection_layout);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			String mode = intent.getStringExtra("key");
			if (mode != null) {
				g_mode = Integer.parseInt(mode);
			}
		}
	}

	/**
	 * The whole screen is rebuilt on every resume, so purchases, downloaded files and list flags
	 * are reread when returning to this activity.
	 */
	public void onResume() {
		super.onResume();
		MyLog.show(this,"onRsume");
		
	    // ビューを作成
	    view_did_load();
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	
	private void view_did_load()
	{
		// ホームボタン
        Button home_btn = (Button) findViewById(R.id.HomeReturn);
        home_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish_collection();
			}
		});

        // voiceプレイヤー
        if (g_voice_player != null) g_voice_player.release();
        g_voice_player = new MediaPlayer();

        // ボタンすべてに addon 判定をかける。
        for (int i = 0; i < voice_tab.length; i++) {

        	Button tmp_btn = (Button) findViewById(voice_tab[i]);

        	// Reads the enabled column of this button's add-on row. The string "0" counts as
        	// purchased, and a null result (no matching row) leaves the button locked.
        	String can_buy = A_DB.return_sql_result(CollectionActivity.this, target[i], "enabled", "addon_code_android = '" + voice_addon[i] + "'" );

			if (i == 0 || ( can_buy != null && can_buy.equals("0") ) ) {
				tmp_btn.setTextColor(Color.rgb(0, 158, 150));
				tmp_btn.setOnClickListener( new OnClickListener() {
					public void onClick(View v) {
						click_voicelist(v);
					}
		        });
			}
			else {
				tmp_btn.setTextColor(Color.rgb(221, 221, 221));
				tmp_btn.setOnClickListener(null);
				// The "999" tag marks a locked button so click_voicelist keeps it grey when it
				// recolors the others.
				tmp_btn.setTag("999");
				tmp_btn.setText("---");
			}
		}
        
        // ギャラリーボタン
        Button gallary_btn = (Button) findViewById(R.id.gallary);
        gallary_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gallary_fragment();
            }
        });
        
        // スタンプボタン
        Button stamp_btn = (Button) findViewById(R.id.stamp);
        stamp_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                stamp_fragment();
            }
        });
        
        // 過去の記録ボタン
        Button past_btn = (Button) findViewById(R.id.past);
        past_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                past_fragment();
            }
        });

		// Highlights the current mode and builds the list; if the mode's voice files are missing,
		// it only opens the download prompt and the list is not built.
		click_voicelist();

        makelistView();
	}


	/**
	 * リストのトグルボタンを押したときの処理
	 * 
	 * @param v
	 */
	public void toggle_push(View v) {

		// The tag holds the row's total_index as a string, set by CollectionItemAdapter.
		int total_index = Integer.parseInt( (String)v.getTag() );
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		
		String table = "voice_collection_" + g_mode + "_" + g_lang;
		
		Cursor cursor = db.query( table, new String[] { "on_off" }, "total_index = " + total_index, null, null, null, null);

		cursor.moveToFirst();
		boolean result = false;
		
		if (!cursor.isAfterLast()) {
			if (cursor.getInt(0) == 0) {
				result = true;
			}
			cursor.close();
			db.close();
			
			// Flips the stored switch: a stored 0 (shown as on) is saved as -1, and any other
			// value is saved as 0. For example, on_off = 0 gives result true and regist -1.
			int regist = 0;
			if (result == true) {
				regist = -1;
			}
			
			// switchを保存
			A_NenshoUtil.save_voice_collection(this, g_mode + "_" + g_lang, "on_off" , "" + total_index, regist + "" );
			A_NenshoUtil.update_voice_collection(this, g_mode + "_" + g_lang , "" + total_index);
		}
		else {
			cursor.close();
			db.close();
		}

	    // The scroll position is taken before the rebuild, since read_list_item binds a new
	    // adapter, which would send the list back to the top; setSelectionFromTop restores it. The
	    // tapped toggle sits in a visible row, so getChildAt(0) exists here.
	    int index = listView.getFirstVisiblePosition();
	    int y = listView.getChildAt(0).getTop();

		// listViewを再描画する。
		read_list_item();

		// リストのアダプターをセットし直して再描画
		adapter.notifyDataSetChanged(); 
	    listView.setSelectionFromTop(index, y);
	}

	/**
	 * Rebuilds list from the database and binds a fresh adapter to it. Callers use it after
	 * g_mode, g_lang or a row's stored flags change. listView must already be set by makelistView.
	 */
	public void read_list_item() {

		list.clear();

		// ユーザーの名前を取ってくる
		String user_name = A_NenshoUtil.load_profile(this, "user_name", "");
		
		// dbに接続する。
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		
		// 言語に合わせてテーブルの掲示文の読み込み先を変える。
		int key =  Integer.parseInt( A_NenshoUtil.load_profile(this, "language_mode", "" + A_PointSystem.get_language_mode(CollectionActivity.this))  ); 
		String table_serifu = this.getString(R.string.tb_serifu);
		// Language mode 2 reads line text from the serifu column, except in modes 4 and 5, which
		// keep the column named by R.string.tb_serifu.
		if (key == 2)
		{
			if (g_mode != 4 && g_mode != 5) table_serifu = "serifu";
		}
		
		// エピソード追加パックを購入済か確認する。
		String buy_episode = A_DB.return_sql_result( this , "addon_0" , "enabled" , "addon_code = 'AdditionalEpisode_03_00_00' and enabled = 0 ");
		// serifuMap holds the codes of bought add-ons (enabled = 0, character = 0), plus the
		// episode pack when it is bought. A row with a product_id is unlocked only when that code
		// is in this map.
		Map<String,String> serifuMap = new HashMap<String, String>();
		Cursor sc = db.rawQuery("select addon_code from addon_2 where enabled = 0 and addon_code is not null and character = 0;", null);
		sc.moveToFirst();
		while (!sc.isAfterLast()) {
			serifuMap.put( sc.getString(sc.getColumnIndex("addon_code")) , "0" );
			sc.moveToNext();
		}
		sc.close();
		if (buy_episode != null) {
			serifuMap.put( "AdditionalEpisode_03_00_00" , "0" );
		}

		// The left join brings in the clear column of the episode whose total_index equals the
		// row's level. Rows with voice_index 999 or more are left out, and the rest are ordered by
		// total_index.
		Cursor cursor = db.rawQuery( "select vc.* ,ep.clear from voice_collection_" + g_mode + "_" + g_lang + " as vc left join episode as ep on vc.level = ep.total_index where  vc.voice_index < 999 order by total_index", null );
		
		cursor.moveToFirst();
		while ( !cursor.isAfterLast() ) {
			CollectionItem item = new CollectionItem();
			item.voice_num = cursor.getInt(cursor.getColumnIndex("voice_index"));
			item.title = cursor.getString(cursor.getColumnIndex( table_serifu )).replace("$$$$", user_name);
			item.type = cursor.getString(cursor.getColumnIndex("voice"));
			item.voice_total_num = cursor.getInt(cursor.getColumnIndex("total_index")); 
			
			String product_id = cursor.getString(cursor.getColumnIndex("product_id")); 
			boolean enabled = false;
			// A row without a product_id is unlocked only when both the episode's clear column and
			// the row's enabled column read 0.
			if (product_id == null || product_id.equals("")) {
				// product_id がない場合はエピソードのクリア状況で判定する
				if (cursor.getInt( cursor.getColumnIndex("clear") ) != 0 || cursor.getInt( cursor.getColumnIndex("enabled") ) != 0) enabled = false;
				else enabled = true;
			}
			else {
				if (serifuMap.get(product_id) != null){
					enabled =  serifuMap.get(product_id).equals("0") ? true : false ;
				}
			}
			item.enabled = enabled;

			// Both flags treat 0 as true: new = 0 shows the badge, and on_off = 0 shows the toggle
			// as checked.
			item.new_img = cursor.getInt(cursor.getColumnIndex("new")) == 0 ? true : false;
			item.on_off = cursor.getInt(cursor.getColumnIndex("on_off")) == 0 ? true : false;
			
			item.listener = listener;
			
			list.add(item);
			
			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		// A new adapter is bound on each call, so the adapter field always refers to the one the
		// list currently shows.
		adapter = new CollectionItemAdapter( this,  0, list );
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sets g_lang for the current mode, configures the list and its tap handler, then fills the
	 * list through read_list_item.
	 */
	public void makelistView() {
		
		// モード4・5は日本語固定
		if (g_mode == 4 || g_mode == 5 ) {
			g_lang = "ja";
		}
		else {
			g_lang = A_NenshoUtil.use_head(this);
		}

        listView = (ListView)findViewById(R.id.collection_view);

        // リスト表示設定
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);

        // g_lang is worked out again on each tap, so a language head that changed after the list
        // was built is still used.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
        	@Override
        	public void onItemClick( AdapterView<?> parent, View view, int position, long id) {

        		// モード4・5は日本語固定
        		if (g_mode == 4 || g_mode == 5 ) {
        			g_lang = "ja";
        		}
        		else {
        			g_lang = A_NenshoUtil.use_head(CollectionActivity.this);
        		}
        		
        		CollectionItem item = (CollectionItem) listView.getItemAtPosition(position);
        		// 有効ではない場合選択させない
        		if (!item.enabled) return;
    			voice_stop();

    			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
    			// Looks up the row's voice name and plays "traning/<mode>/<lang>_<voice
    			// lowercased>". For example, mode 1, lang "ja" and voice "Abc" give
    			// "traning/1/ja_abc".
    			Cursor cursor = db.query( "voice_collection_" + g_mode + "_" + g_lang, new String[] { "voice" }, "total_index = " + item.voice_total_num, null, null, null, null);
    			cursor.moveToFirst();
    			if ( !cursor.isAfterLast() ) {
    				MyLog.show(this,"traning/" + g_mode + "/" + g_lang + "_" + cursor.getString(0).toLowerCase());
    				speak_voice( "traning/" + g_mode + "/" +g_lang + "_" + cursor.getString(0).toLowerCase() );
    				item.new_img = false;
        			// new画像を見たので保存
        			A_NenshoUtil.save_voice_collection(CollectionActivity.this, g_mode + "_" + g_lang, "new" , "" + item.voice_total_num, "-1" );
        			A_NenshoUtil.update_voice_collection(CollectionActivity.this, g_mode + "_" + g_lang );

        			adapter.notifyDataSetChanged();
    			}
    			cursor.close();
    			db.close();	

        	}
        });
    	
        read_list_item();
	}

	
	/**
	 * Prefers a downloaded file <files dir>/voice/<g_lang>/<str>.ogg and falls back to the bundled
	 * asset voice/<g_lang>/<str>.m4a. With "traning/1/ja_abc" and g_lang "ja", it first tries
	 * voice/ja/traning/1/ja_abc.ogg under the files dir. Exceptions are caught, so a missing file
	 * leaves the player silent instead of ending the activity.
	 */
	private void speak_voice(String str) {
		
		try {
			String voice_text = str.toLowerCase();
			
			String file_pass = this.getFilesDir().getPath() + "/voice/" + g_lang + "/";

			// reset returns the player to the idle state, which MediaPlayer needs before
			// setDataSource can be called again.
			g_voice_player.reset();
					
			if(A_File.returnFile( file_pass + voice_text + ".ogg")) {

				MyLog.show( this, "voice/" + g_lang + "/" + voice_text + ".m4a");

				FileInputStream in = new FileInputStream(file_pass + voice_text + ".ogg");
				try {
					g_voice_player.setDataSource(in.getFD());
					g_voice_player.prepare();
				} finally {
					in.close();
				}
			}
			else {
				MyLog.show( this, "voice/" + g_lang + "/" + voice_text + ".m4a");

				AssetFileDescriptor afd = getAssets().openFd("voice/" + g_lang + "/" + voice_text + ".m4a");
				g_voice_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();			
				g_voice_player.prepare();
			}			

			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1.0f, 1.0f);
			g_voice_player.start();			
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}		
		catch(Exception e) {
			
		}
	}

	/**
	 * Stops only a voice that is playing; a stopped player becomes usable again through the reset
	 * in speak_voice.
	 */
	private void voice_stop() {
		if(g_voice_player.isPlaying()) {
			g_voice_player.stop();
			g_voice_player.setOnCompletionListener(null);
		}
	}
	

	/**
	 * ボイスリストを変更させる
	 */
	public void click_voicelist() {

		// The name serves both as the table listing the mode's voice files and as the download
		// target: <language head>_traning_<mode>, or ja_traning_<mode> for modes 4 and 5.
		String filename = A_NenshoUtil.get_language_head(CollectionActivity.this) + "_traning_" + g_mode;
		if (g_mode == 4 || g_mode == 5)
		{
			filename = "ja_traning_" + g_mode;
		}

		// ファイルがあるかチェック
		if (!check_file_data( filename )) {
			show_pop_dl(filename);
			return;
		}
		
		Button voice0 = (Button) findViewById(R.id.voice0);
		Button voice1 = (Button) findViewById(R.id.voice1);
		Button voice2 = (Button) findViewById(R.id.voice2);
		Button voice3 = (Button) findViewById(R.id.voice3);
		Button voice4 = (Button) findViewById(R.id.voice4);
		Button voice5 = (Button) findViewById(R.id.voice5);

		// Every button is enabled again and, unless it carries the locked tag "999", recolored;
		// then the current mode's button is shown white and disabled.
		voice0.setEnabled(true);
		if (!voice0.getTag().equals("999")) voice0.setTextColor(Color.rgb(0, 158, 150));

		voice1.setEnabled(true);
		if (!voice1.getTag().equals("999")) voice1.setTextColor(Color.rgb(0, 158, 150));

		voice2.setEnabled(true);
		if (!voice2.getTag().equals("999")) voice2.setTextColor(Color.rgb(0, 158, 150));

		voice3.setEnabled(true);
		if (!voice3.getTag().equals("999")) voice3.setTextColor(Color.rgb(0, 158, 150));

		voice4.setEnabled(true);
		if (!voice4.getTag().equals("999")) voice4.setTextColor(Color.rgb(0, 158, 150));

		voice5.setEnabled(true);
		if (!voice5.getTag().equals("999")) voice5.setTextColor(Color.rgb(0, 158, 150));

		switch (g_mode) {
		case 0:
			voice0.setTextColor(Color.WHITE);
			voice0.setEnabled(false);
			break;
		case 1:
			voice1.setTextColor(Color.WHITE);
			voice1.setEnabled(false);
			break;
		case 2:
			voice2.setTextColor(Color.WHITE);
			voice2.setEnabled(false);
			break;
		case 3:
			voice3.setTextColor(Color.WHITE);
			voice3.setEnabled(false);
			break;
		case 4:
			voice4.setTextColor(Color.WHITE);
			voice4.setEnabled(false);
			break;
		case 5:
			voice5.setTextColor(Color.WHITE);
			voice5.setEnabled(false);
			break;
		default:
			break;
		}

		makelistView();
		adapter.notifyDataSetChanged();
	}

	// ポップアップを出してダウンロードモードにする
	private void show_pop_dl(final String filename) {
		
		// The OK handler dismisses the dialog and then starts pop_dl_fragment with the same file
		// name.
		Map<String,String> map = new HashMap<String,String>();
		map.put("type", "0.5");
		map.put("message_text_align", "left");
		
		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, this.getString(R.string.dialog_kakunin), 
								this.getString(R.string.dlc_download) , 
								this.getString(R.string.ok), 
								this.getString(R.string.dialog_no),
								new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if (g_dialog != null) {
											g_dialog.dismiss();
										}
										
										pop_dl_fragment(filename);
									}
								}
								, null, map);
	}

	/**
	 * ダイアログを出してダウンロードUIを見せる
	 * 
	 * @param dl_file
	 */
	private void pop_dl_fragment(String dl_file) {
	    
	    // With no active network, a toast is shown and no download dialog opens. Otherwise
	    // PopDLAlert is shown for dl_file and kept in alert so onDestroy can dismiss it.
	    ConnectivityManager manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (manager.getActiveNetworkInfo() == null) {
	    	Toast.makeText(this, R.string.netrowktrouble, Toast.LENGTH_LONG).show();
	    	return;
	    }
	       
		alert = new PopDLAlert(this);
		alert.dl_file = dl_file;
		alert.show_dialog(this);
	}

	/**
	 * dbに記載された音声ファイルが端末にすべてあるかチェック
	 * 
	 * @return すべてある場合 true
	 */
	private boolean check_file_data( String table ) {

		// Each row's file name has .m4a swapped for .ogg and is looked for under the files dir;
		// for example, a.m4a is checked as <files dir>/a.ogg. The scan stops at the first missing
		// file and returns false, and an empty table returns true.
		A_DB.check_db(this);

		boolean result = true;
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursor = db.query( table , new String[] { "file" }, null, null, null, null, null);
		cursor.moveToFirst();

		while ( !cursor.isAfterLast() ) {
			String file = cursor.getString(0).replace(".m4a", ".ogg");

			// ファイルがない場合は中断する。
			if (!A_File.returnFile( this.getFilesDir() + "/" + file )) {
				MyLog.show(this, "File not Found:" + file);
				result = false;
				break;
			}
			cursor.moveToNext();
		}

		cursor.close();
		db.close();

		return result;
	}
	
	/**
	 * Each navigation method opens its target activity with a fade and finishes this one, so Back
	 * does not come back here.
	 */
	private void finish_collection() {
		Intent intent = new Intent(this, TitleActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}
	
	/**
	 * One handler is shared by every row's toggle; the row is identified by the tapped view's tag.
	 */
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			toggle_push(v);
		}
	};
	
	/**
	 * Called from the mode buttons; the tag is parsed as the new mode, which then picks the files,
	 * the table and the highlighted button.
	 */
	public void click_voicelist(View v) {
		
		String tag = v.getTag().toString();
		g_mode = Integer.parseInt(tag);
		
		click_voicelist();
	}
	
	private void gallary_fragment() {
		Intent intent = new Intent(this, GallaryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}
	
	private void stamp_fragment() {
		Intent intent = new Intent(this, StampActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}
	
	private void past_fragment() {
		Intent intent = new Intent(this, PastActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
	}

	@Override
	public void onDestroy() {
        // The download dialog is dismissed so it isn't left attached to a destroyed activity, and
        // the player is released before the superclass call.
        if( alert != null && alert.isShowing() ){
        	alert.dismiss();
        	alert = null;
        }
		if (g_voice_player != null) g_voice_player.release();
		super.onDestroy();
	}
}
