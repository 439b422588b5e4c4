/*
 * Runs a three-page tutorial, choosing one of two layout sets by the intent extra "type" (0 for
 * one set, any other value for the other). push_first and push_second replace the whole content
 * view with pages two and three, and push_third closes the activity, so the pages are reached in
 * that order through their buttons. On start, the front view fades out, and back and home key
 * presses are swallowed.
 */
package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class TutlialActivity extends Activity {
	
	public float r_width = 640.0f;		// 縦横比が変えられたものだけ
	public float r_height = 960.0f;		// 対応力確認
	
	public int g_disp_w;						//設定画面のウィンドサイズ
	public int g_disp_h;
	
	
	private int g_type = 0;
	
	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// タイトルを消去
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    Window wdow = getWindow();
	    wdow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    WindowManager wdMng = wdow.getWindowManager();
	    
	    // getIntExtra gives 0 when "type" is missing, which selects the first layout set.
	    g_type = getIntent().getIntExtra("type", 0);
	    
	    if( g_type == 0 ){
	    	setContentView(R.layout.tutlial);
	    }
	    else{
	    	setContentView(R.layout.tutlial_udetate);
	    }
	    
	    Display disp = wdMng.getDefaultDisplay();
	    g_disp_w = disp.getWidth();
	    g_disp_h = disp.getHeight();
	    
	    // 前面を1秒かけてフェードアウト
	    AlphaAnimation  animation = new AlphaAnimation(1.0f,0.0f); //インスタンス生成
		animation.setDuration(1000); //アニメーション時間
		animation.setFillAfter(true); //アニメ―ション後そのまま
	    
	    TextView front = ((TextView)findViewById(R.id.front) );
	    front.setAnimation(animation);
	}
	
	public void push_first( View view ){
		if( g_type == 0 ){
			// Replacing the content view drops the first page's views, including the faded front
			// view.
			setContentView(R.layout.tutlial2);
		}
		else{
			setContentView(R.layout.tutlial_udetate_2);
		}
	}
	
	public void push_second( View view ){
		if( g_type == 0 ){
			setContentView(R.layout.tutlial3);
		}
		else{
			setContentView(R.layout.tutlial_udetate_3);
		}
	}
	
	public void push_third( View view ){
		// Finishing returns to whatever activity is below this one; no result is set.
		finish();
	}
	
	@Override 
	public boolean dispatchKeyEvent(KeyEvent e) { 
		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:
	        switch (e.getKeyCode()) {  
	        	case KeyEvent.KEYCODE_BACK:
	        		// 戻るキーを無効化
	                return true;
	        	// Home key down events are consumed the same way whenever they reach the activity.
	        	case KeyEvent.KEYCODE_HOME:
	        		// ホームキーを無効化
	                return true;
	        } 
	        break;
		} // end switch 
    return super.dispatchKeyEvent(e); 
	}
	
}
