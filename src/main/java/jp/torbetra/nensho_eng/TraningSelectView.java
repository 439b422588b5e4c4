/*
 * Shows a setup screen where the training count and time are changed in steps of 10 and drawn as
 * digit images, then starts NenshoActivity in "traning" mode. onCreate reads the scenario index
 * from the intent extra "type". It picks the "soft" or "hard" table of difficultyinformation.plist
 * from the stored difficulty level and the active scenario number. That table's "count" and "time"
 * serve as both the starting values and the upper limits. onClick changes g_count and g_time, and
 * set_count and set_time clamp them to those limits before redrawing.
 */
package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class TraningSelectView extends Activity {
	
	// メニューのID
	private static final int ID_MENUITEM_EXIT = 100; 
	
	// 学習カウント
	public int g_time = 0;
	public int g_count = 0;
	
	/**
	 * Upper limits used by set_count and set_time; onCreate replaces these defaults with the plist
	 * values before anything is drawn.
	 */
	private int g_max_count = 120;
	private int g_max_time = 180;
	
	// タイプ
	private int g_type = 0;
	
	// データ読み込みクラス
	private DataAssist g_da = new DataAssist(this);

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
	        
		setVolumeControlStream(AudioManager.STREAM_MUSIC); 
			
		// タイトルを消去
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    Bundle b = getIntent().getExtras();
	    // Bundle.getInt gives 0 when "type" is absent, but getExtras must return a bundle, so the
	    // launching intent has to carry extras; TraningView always puts "type".
	    g_type = b.getInt("type");
	    
	    // The no-title request above has to come before setContentView, which runs in one of these
	    // two branches; the layout variant follows the English-mode flag held by TitleActivity.
	    if(TitleActivity.g_english_mode == true ){
			setContentView(R.layout.e_traning_setting);
		}
		else{
			setContentView(R.layout.traning_setting);
		}
		
		// 難易度を調べる
		int dificult_no = Assist_Data_Util.da_loadIntData(this, "dificult_level", 0);
		String dificult;
		
		// Only level 1 selects "soft"; 0, the default when nothing is stored, and any other value
		// select "hard".
		if( dificult_no == 1 ){
			dificult = "soft";
		}
		else{
			dificult = "hard";
		}

		// 現在のシナリオを確認
		int scenario = Assist_PointSystem_Util.get_active_senario_no( this, 0 );
		// When the active scenario number is 8, it is looked up again for the mode derived from
		// g_type, and that result becomes the index.
		if( scenario == 8 ){
			scenario = Assist_PointSystem_Util.get_active_senario_no(this, Assist_PointSystem_Util.return_mode(this, g_type));
		}
	
		// 読み込みデータ
		Map g_dificult_plist = Assist_Plist_Util.read_plist(this,"difficultyinformation.plist");
		// Each table is a list indexed by scenario; every entry is a list whose first map holds
		// "count" and "time".
		ArrayList plist = (ArrayList)g_dificult_plist.get(dificult);
		ArrayList stage_arr = (ArrayList)plist.get(scenario);
		Map arr = (Map)stage_arr.get(0);
	    
		g_max_count = Assist_Plist_Util.getInteger(arr, "count");
		g_max_time  = Assist_Plist_Util.getInteger(arr, "time");
		
		// The maxima must be set before this, because set_time and set_count clamp against them.
		g_count = g_max_count;
		g_time  = g_max_time;
	    
	    set_time();
		set_count();
		
		// アニメーション処理
		alpha_animation();
		
	}
	
	public void push_return(View view){
		return_title();
	}
	
	/*
	 * アルファアクション
	 */
	 private void alpha_animation(){
		 // アニメーションを設定
		 TextView front = (TextView)findViewById(R.id.front);
		 AlphaAnimation  animation = new AlphaAnimation(1.0f,0.0f); //インスタンス生成
		 animation.setDuration(500); //アニメーション時間
		 animation.setFillAfter(true); //アニメ―ション後そのまま
		
		 // アニメーション開始
		 front.setAnimation(animation);
	 }
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent e) { 
		switch (e.getAction()) {
		// Only the back key's down event is consumed; every other event, including its up event,
		// goes to the default dispatch.
		case KeyEvent.ACTION_DOWN:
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
	 * 戻る
	 */
	private void return_title(){
		// 遷移準備
		Intent intent = new Intent(this, TitleActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void onClick(View view){
		if( view.getTag().equals("first_button") ){
			
			// 二度押しとめ
			view.setClickable(false);
			
			// 設定を保存
			g_da.da_saveIntData("traning_count", g_count);
			// TraningView reads these keys on start, so the last chosen values become its
			// defaults.
			g_da.da_saveIntData("traning_time", g_time);
			
			// 遷移準備
			Intent intent = new Intent(this, NenshoActivity.class);
			intent.putExtra("scenario_mode", "traning");
			intent.putExtra("scenario", g_type);
			startActivity(intent);
			finish();
		}
		else if( view.getTag().equals("cancel_button") ){
			// 戻る処理
			return_title();
		}
		else if( view.getTag().equals("count_left") ){
			// Raise by 10 while below 200, then set_count clamps to g_max_count: with a maximum of
			// 120, a press at 120 gives 130, which is pulled back to 120.
			g_count = (g_count < 200) ? g_count + 10 : g_count;
			set_count();
		}
		else if( view.getTag().equals("count_right") ){
			// Lower by 10 only while above 10, so 20 becomes 10 and 10 stays 10.
			g_count = (g_count > 10) ? g_count - 10 : g_count;
			set_count();
		}
		else if( view.getTag().equals("time_left") ){
			g_time = (g_time < 9990) ? g_time + 10 : g_time;
			set_time();
		}
		else if( view.getTag().equals("time_right") ){
			g_time = (g_time > 10) ? g_time - 10 : g_time;
			set_time();
		}
	}
	
	/**
	 * Clamps g_time, right-aligns it in four characters and maps each character to a drawable
	 * named t_004_0NN, where a digit gives NN equal to that digit and a blank gives 10; 180
	 * becomes " 180", drawing images 10, 1, 8, 0.
	 */
	private void set_time(){
		// 補正
		g_time = (g_time > g_max_time ) ? g_max_time : g_time;
		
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
			
			// Character n = 0 goes to time_3 and the last one to time_0, so view ids count digit
			// places from the right.
			int time_resource = getResources().getIdentifier(String.format("t_004_0%02d", num), "drawable", getPackageName());
			
			// 置き換え
			time_count = ((TextView)findViewById( getResources().getIdentifier(String.format("time_%d",3-n), "id", getPackageName()) ) );
			time_count.setBackgroundResource(time_resource);
		}
	}
	
	/**
	 * Same as set_time, but with three places count_2 to count_0 and the clamp to g_max_count; 45
	 * becomes " 45", drawing images 10, 4, 5.
	 */
	private void set_count(){
		// 補正
		g_count = (g_count > g_max_count ) ? g_max_count : g_count;
		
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
	 * Prefixes len spaces and keeps the last len characters, so ("7", 3) gives "  7" and ("1234",
	 * 3) gives "234".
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
