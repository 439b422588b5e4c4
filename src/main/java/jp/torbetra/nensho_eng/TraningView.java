/*
 * Lists training entries from the "title" array of traning_select.plist and unlocks them by row
 * index and the stored flag "episode_addon_2". Tapping an unlocked row records its position in
 * g_listposition and opens an option dialog. Practice passes the position to TraningSelectView as
 * "type", free play starts NenshoActivity in "free_mode", and the costume option opens a second
 * list whose pick is stored as "costume" and confirmed before the option dialog reopens.
 * g_listposition is the state all these dialogs and traning_start read, and traning_start may
 * shift it by the stored costume. The back key is swallowed, and the options menu leads through a
 * confirmation to TitleActivity.
 */
package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/*
 * 復習選択画面　処理
 */
public class TraningView extends Activity{
	
	// メニューのID
	private static final int ID_MENUITEM_EXIT = 100; 
	
	private TraningItemAdapter adapter;
	private TraningCostumeItemAdapter costume_adapter;
	/**
	 * Kept as a field so the costume list's click listener, created before the dialog exists, can
	 * dismiss it.
	 */
	private AlertDialog costume_dialog;
	
	private ListView listView = null;
	/**
	 * Row last tapped in the main list; read by showAlert and traning_start, and rewritten by
	 * traning_start for row 0.
	 */
	private int g_listposition = 0;
	
	private ArrayList g_traning_title;
	private ArrayList<Integer> listIndex;
	
	private ListView costume_list = null;
	
	// 学習カウント
	public int g_time = 0;
	public int g_count = 0;
	
	public float disp_w;					//ディスプレイサイズ
	public float disp_h;

	public int g_disp_w;						//設定画面のウィンドサイズ
	public int g_disp_h;
	
	public float r_width = 640.0f;		// 縦横比が変えられたものだけ
	public float r_height = 960.0f;		// 対応力確認
	
	// データ読み込みクラス
	private DataAssist g_da = new DataAssist(this);
	
	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// タイトルを消去
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    Window wdow = getWindow();
	    wdow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    WindowManager wdMng = wdow.getWindowManager();
	    Display disp = wdMng.getDefaultDisplay();
	    
	    g_disp_w = disp.getWidth();
	    g_disp_h = disp.getHeight();
	    
	    // 回数と時間を読み込む
	    g_count = g_da.da_loadIntData("traning_count");
	    g_time  = g_da.da_loadIntData("traning_time");
	    
	    // A stored 0 is replaced by 120 and 180.
	    if( g_count == 0 ){
	    	g_count = 120;
	    }
	    if( g_time == 0){
	    	g_time = 180;
	    }
	    
	    setContentView(R.layout.traning_layout);
		
		// 定数をロード
		g_traning_title = Assist_Plist_Util.getArray(Assist_Plist_Util.read_plist(this,"traning_select.plist"),"title");
		// Titles must be loaded first, because makelistView builds one row per entry of
		// g_traning_title.
		makelistView(); 
		
	}
	
	/*
	 * 戻るボタン
	 */
	public void push_return(View view){
		return_title();
	}
	
	
	/*
	 * リストアイテム読み込み
	 */
	public void readListItem(){
		List<TraningItem> list = new ArrayList<TraningItem>();
		
		listIndex = new ArrayList<Integer>();
		
		TraningItem item;
		
		// One stored flag, false when never saved, decides every row except 0 and 2.
		boolean check_addon_2 = Assist_Data_Util.da_loadBooleanData(this, "episode_addon_2", false);
		
		for( int n=0; n < g_traning_title.size(); n++ ){
			item = new TraningItem();
			item.title = (String)g_traning_title.get(n);
			// Row 0 is always playable; row 2 is never playable and shows the comming text; every
			// other row follows check_addon_2 and shows the disable_traning text while it is
			// false.
			if( n == 0){
				item.play_ok = true;
			}
			else if( n == 2){
				item.play_ok = false;
				item.title = getText(R.string.comming).toString();
			}
			// 追加分が終わったかどうかチェック
			else{
				item.play_ok = check_addon_2;
				if(check_addon_2 == false ){
					item.title = getText(R.string.disable_traning).toString();
				}
			}
			
			listIndex.add(n);
			
			list.add(item);
		}
		
		adapter = new TraningItemAdapter(TraningView.this, 0, list);
		
		// listView must already be set; makelistView assigns it before calling here.
		listView.setAdapter(adapter);
	}
	
	/*
	 * リストビュー書き込み
	 */
	
	public void makelistView(){
		listView  = (ListView)findViewById(R.id.traning_view);
		
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Stored before showAlert so the dialogs and traning_start know which row they act
				// on.
				g_listposition = position;
				
				TraningItem item =( TraningItem )listView.getItemAtPosition(g_listposition);
				// Rows that are not playable are ignored, so no dialog opens for them.
				if( item.play_ok == true ){
					showAlert();
				}
			}
		});
		
		readListItem();
	}
	
	/*
	 * アラートを表示する
	 */
	public void showAlert(){
		String items[] = { getString(R.string.traning_practice), 
						   getString(R.string.traning_free) ,
						   getString(R.string.costume) };

		// Row 1 gets only practice and free play, so which can never be 2 for it.
		if( g_listposition == 1 ){
			String items2[] = { getString(R.string.traning_practice), 
						   		getString(R.string.traning_free) };
			items = items2;
		}
		
		int icon = R.drawable.icon;
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).setIcon(icon).setTitle(R.string.traning_title).setNegativeButton(R.string.traning_cancel, null).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Practice maps to traning_start(1) and free play to traning_start(0).
						if( which == 0 ){
							dialog.dismiss();
							traning_start(1);
						}
						// 自由演習
						else if(which == 1){
							dialog.dismiss();
							traning_start(0);
						}
						else{
							show_costume_alert();
						}
					}
				}).create();
		alertDialog.show();
	}
	
	/**
	 * Returns true when any launcher activity on the device belongs to the compared package name;
	 * a null list counts as not found.
	 */
	private boolean check_kanon(){
		boolean check = false;
		PackageManager manager = getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null); 
        
		// 機能を付加
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
		List<ResolveInfo> appList = manager.queryIntentActivities(mainIntent, 0);
        
		if (appList != null) {
			for (ResolveInfo app : appList) {
				if( app.activityInfo.packageName.equals("jp.interlink.moealarm") ){
					check = true;
					break;
				}
			}
		}
		return check;
	}
	
	public void show_costume_alert(){
		
		// Without that package, the stored costume is reset to 0, so a previously saved index 2 is
		// not used by traning_start.
		if( check_kanon() == false ){
			Assist_Data_Util.da_saveIntData(this, "costume", 0);
		}
		
		costume_list = new ListView(this);
		
		costume_list.setScrollingCacheEnabled(false);
		costume_list.setCacheColorHint(0);
		costume_list.setBackgroundResource(R.drawable.pinkback);
		costume_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		costume_list.setClickable(true);
		costume_list.setFocusable(true);
		costume_list.setFocusableInTouchMode(true);
		costume_list.setSoundEffectsEnabled(false);
		costume_list.setItemsCanFocus(true);
		
		costume_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// costume_dialog is assigned below before show, so it is set by the time any row
				// can be tapped.
				costume_dialog.dismiss();
				save_costume(position);
			}
		});

		read_costume_list();
		
		costume_dialog = new AlertDialog.Builder(this).setNegativeButton(R.string.traning_cancel, null).setView(costume_list).create();
		costume_dialog.show();
		
	}
	
	public void read_costume_list(){
		// The three arrays run in parallel over costume index 0 to 2, and show_select_alert uses
		// the same order for images and titles.
		int costume[] = {	R.drawable.icon, R.drawable.costume_2, R.drawable.kanon	};
		int title[]   = {	R.string.taiso, R.string.pajama,R.string.kanon		};
		int subtitle[]= {	R.string.costume_sub1, R.string.costume_sub2,R.string.costume_sub3_1	};
		boolean[] flg = {	true,true,false		};
		
		// The third costume is enabled, with its other subtitle, only when check_kanon finds the
		// package.
		if( check_kanon() == true ){
			flg[2] = true;
			subtitle[2] = R.string.costume_sub3_2;
		}
		
		List<TraningCostumeItem> list = new ArrayList<TraningCostumeItem>();
		
		TraningCostumeItem item;
		
		for( int n=0; n < 3; n++ ){
			item = new TraningCostumeItem();
			item.title = getString(title[n]);
			item.image_no = costume[n];
			item.subtitle = getString(subtitle[n]);
			item.play_ok = flg[n];

			// listIndex comes from readListItem, so that must have run first; three more indexes
			// are appended each time this list is built.
			listIndex.add(n);
			
			list.add(item);
		}
		
		costume_adapter = new TraningCostumeItemAdapter(TraningView.this, 0, list);
		
		costume_list.setAdapter(costume_adapter);
	}
	
	private void push_google(){
		// Opens the URI held in the market_kanon string with an app that handles ACTION_VIEW.
		Uri uri = Uri.parse(getString(R.string.market_kanon));
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivityForResult(i,0);
	}
	
	private void save_costume( int no ){
		// Picking index 2 without the package opens the store link and saves nothing; any other
		// pick is stored as "costume" and confirmed.
		if( no == 2 && check_kanon() == false ){
			push_google();
		}
		else{
			Assist_Data_Util.da_saveIntData(this, "costume", no);
			show_select_alert(no);
		}
	}
	
	private void show_select_alert(int no){
		View costume_view = LayoutInflater.from(this).inflate(R.layout.traning_costume_change, null);
		costume_view.setBackgroundResource(R.drawable.pinkback2);

		ImageView img = (ImageView)costume_view.findViewById(R.id.image);
		TextView main_title = (TextView)costume_view.findViewById(R.id.title);
		TextView sub_title = (TextView)costume_view.findViewById(R.id.sub_title);
		
		int costume[] = {R.drawable.icon,R.drawable.costume_2, R.drawable.kanon};
		int title[] = {R.string.taiso,R.string.pajama, R.string.kanon };
		
		img.setBackgroundResource(costume[no]);
		main_title.setText(R.string.costume_change);
		// The "#" placeholder in costume_mes is replaced by the chosen costume's title.
		sub_title.setText(getString(R.string.costume_mes).replace("#", getString(title[no])));
		
		// Not cancelable, so OK is the only way out, and it reopens the option dialog for the same
		// g_listposition.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setView(costume_view)
		.setCancelable(false)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				showAlert();
			}
		}).create();
		alertDialog.show();
	}
	
	/*
	 * 演習スタート
	 */
	public void traning_start(int type){

		// 二度目選択禁止
		listView.setClickable(false);
		// The list is disabled so a second tap cannot start another activity while this one
		// launches.
		listView.setEnabled(false);
		
		// コスチューム補正
		if( g_listposition == 0 ){
			// コスチューム変化補正
			int costume = Assist_Data_Util.da_loadIntData(this, "costume", 0);
			// For row 0 only, a stored costume c other than 0 shifts the position by c + 1:
			// costume 1 gives 0 + 2 = 2, costume 2 gives 3, and costume 0 keeps 0, so row 0 never
			// yields index 1.
			costume = (costume != 0) ? costume + 1 : 0; 
			g_listposition = g_listposition + costume;
		}
		
		// 自由演習遷移
		if( type == 0 ){
			Intent intent = new Intent(this, NenshoActivity.class);
			intent.putExtra("scenario_mode", "free_mode");
			intent.putExtra("scenario", g_listposition);
			startActivity(intent);
			finish();
		}
		// 練習遷移
		else{
			Intent intent = new Intent(this, TraningSelectView.class);
			// TraningSelectView reads this as "type" and later passes it on unchanged as
			// "scenario".
			intent.putExtra("type", g_listposition);
			startActivity(intent);
			finish();
		}
	}
	
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent e) { 
		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:
	        // Only the back key's down event is consumed; all other events go to the default
	        // dispatch.
	        switch (e.getKeyCode()) {  
	        	case KeyEvent.KEYCODE_BACK:
	        		// 戻るキーを無効化
	                return true;  
	        } 
	        break;
		} // end switch 
    return super.dispatchKeyEvent(e); 
	}
	
	/*
	 * メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// Adds the single exit item whose id onMenuItemSelected checks.
		menu.add(Menu.NONE, ID_MENUITEM_EXIT, Menu.NONE, R.string.menu_end).setIcon(R.drawable.cross);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		switch(item.getItemId()){
			case ID_MENUITEM_EXIT:
				show_dialog();
				break;
		}
		// True is returned for any item, handled or not.
		return true;
	}
	
	/*
	 * 終了確認ダイアログ
	 */
	private void show_dialog(){
		// Yes goes through return_title to TitleActivity; No only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(this)
	    .setTitle(R.string.traning_select_activity_kakunin)
	    .setMessage(R.string.traning_select_activity_dialog_title_return)
	    .setPositiveButton(R.string.traning_select_activity_yes, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.dismiss();
	            return_title();
	        }
	    })
	    // キャンセルボタン処理
	    .setNegativeButton(R.string.traning_select_activity_no, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		
	    		//　処理なし
	    		dialog.dismiss();
	        }
	    })
	    .create();
	    alertDialog.show();
	}
	
	/*
	 * 戻る
	 */
	private void return_title(){
		// 遷移準備
		Intent intent = new Intent(this, TitleActivity.class);
		startActivity(intent);
		finish();
	}
	
	/*
	 * 復習イベント処理
	 */
	public void onClick(View view){
		// Same tag dispatch as in TraningSelectView but with g_listposition as scenario; values
		// here are bounded only by the 200 and 9990 step checks, not by a plist maximum.
		if( view.getTag().equals("first_button") ){
			
			// 二度押しとめ
			view.setClickable(false);
			
			// 設定を保存
			g_da.da_saveIntData("traning_count", g_count);
			g_da.da_saveIntData("traning_time", g_time);
			
			// 遷移準備
			Intent intent = new Intent(this, NenshoActivity.class);
			intent.putExtra("scenario_mode", "traning");
			intent.putExtra("scenario", g_listposition);
			startActivity(intent);
			finish();
		}
		else if( view.getTag().equals("cancel_button") ){
			// 戻る処理
			return_title();
		}
		else if( view.getTag().equals("count_left") ){
			// From 120, repeated presses reach at most 200, since 200 is not below 200.
			g_count = (g_count < 200) ? g_count + 10 : g_count;
			set_count();
		}
		else if( view.getTag().equals("count_right") ){
			g_count = (g_count > 10) ? g_count - 10 : g_count;
			set_count();
		}
		else if( view.getTag().equals("time_left") ){
			// From 180, presses reach at most 9990, which still fits the four digit views.
			g_time = (g_time < 9990) ? g_time + 10 : g_time;
			set_time();
		}
		else if( view.getTag().equals("time_right") ){
			g_time = (g_time > 10) ? g_time - 10 : g_time;
			set_time();
		}
	}
	
	private void set_time(){
		// No clamp here; a value longer than four digits would keep only its last four in
		// str_right.
		String str = str_right("" + g_time, 4 );
		
		for( int n = 0; n < 4; n++ ){
			TextView time_count;
			String str_num = str.substring(n, n + 1);
			int num;
			
			if(str_num.equals(" ")){
				num = 10;
			}
			else{
				num = Integer.parseInt(str_num);
			}
			
			int time_resource = getResources().getIdentifier(String.format("t_004_0%02d", num), "drawable", getPackageName());
			
			// 置き換え
			time_count = ((TextView)findViewById( getResources().getIdentifier(String.format("time_%d",3-n), "id", getPackageName()) ) );
			time_count.setBackgroundResource(time_resource);
		}
	}
	
	private void set_count(){
		// Same digit mapping over count_2 to count_0; 120 draws images 1, 2, 0.
		String str = str_right("" + g_count, 3 );
		
		for( int n = 0; n < 3; n++ ){
			TextView count;
			String str_num = str.substring(n, n + 1);
			int num;
			
			if(str_num.equals(" ")){
				num = 10;
			}
			else{
				num = Integer.parseInt(str_num);
			}
			
			int num_resource = getResources().getIdentifier(String.format("t_004_0%02d", num), "drawable", getPackageName());
			
			// 置き換え
			count = ((TextView)findViewById( getResources().getIdentifier(String.format("count_%d",2-n), "id", getPackageName()) ) );
			count.setBackgroundResource(num_resource);
		}
	}
	
	/**
	 * Left-pads with len spaces and keeps the last len characters, so ("7", 4) gives "   7".
	 */
	private String str_right(String str ,int len){
		String space = "";
		for(int n=0; n<len; n++ ){
			space = space + " ";
		}
		space = space + str;
		return space.substring(space.length() - len, space.length());
	}
}
