package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * Twitter投稿処理
 *  　→確認ダイアログ表示
 */
public class TwitterSetActivity extends Activity implements Animation.AnimationListener {
	// Twitter投稿用パラメータ
	private int g_time = 0;
	private int g_count = 0;
	private int g_scene = 0;
	private String g_type = "";
	
	private int g_point = 0;
	private float g_twitter_point = 0;
	
	private CommonsHttpOAuthConsumer g_consumer;
		
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.no_view);

        // Oauth認証
        g_consumer = Assist_Twitter_Util.doOauth(this, false);
        
        
        // Intentオブジェクト取得
        Intent intent = getIntent();
        // 渡されたデータを取得
        g_time = intent.getIntExtra("time", 0);
        g_count = intent.getIntExtra("count", 0);
        g_scene = intent.getIntExtra("scene", 0);
        // Unlike the int extras, which default to 0, this is null when "type" is missing.
        g_type = intent.getStringExtra("type");
        g_point = intent.getIntExtra("point", 0);

        if(g_consumer != null){
        	// Twitter文字列を作成
        	String str = Assist_PointSystem_Util.use_twitter(this, g_time, g_count, g_scene, g_type, g_point);
        	// メッセージを編集するダイアログ表示
        	show_dialog(str);
        } else {
        	// 投稿キャンセル処理
        	push_cancel();
        }
    }
    
	/**
	 * メッセージを編集するダイアログ表示
	 */
	private void show_dialog(String str){
        // レイアウトXMLを取得する
        LayoutInflater factory = LayoutInflater.from(this);
        final View inputView = factory.inflate(R.layout.twitter_dialog_edit, null);
        final EditText edit_text = (EditText)inputView.findViewById(R.id.twitter_edittext);

        // The dialog is not cancelable, so it closes only through a button, and both buttons end
        // in the fade and then leave this screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
        .setView(inputView)
        .setCancelable(false)
        .setPositiveButton(
        		getText(R.string.send_tweet),
        		new DialogInterface.OnClickListener() {
	        		@Override
					public void onClick(DialogInterface dialog, int whichButton) {
	        			// 「OK」ボタン押下
	        			String str = edit_text.getText().toString().trim();
	        			// After trimming the text may be empty; it is passed on unchanged.
	        			push_send(str);
	        		}
	        	}
	        )
        .setNeutralButton(
        		getText(R.string.cancel_tweet),
        		new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick(DialogInterface dialog, int whichButton) {
        				// 「キャンセル」ボタン押下
        				push_cancel();
        			}
        		})
        		.create();

        edit_text.setText(str);
        alertDialog.show();
	}
    
	/**
	 * メッセージ送信
	 */
	public void push_send(String s){
		boolean flg = Assist_Twitter_Util.updateStatus(this, g_consumer, s);
		if(!flg){
			g_twitter_point = 0;// ポイント送出無し
		}
		
		// 画面をフェードさせる
        View layout = findViewById(R.id.twitter_layout);
        animation_fade(layout);
	}
	
	/**
	 * 送信キャンセル
	 */
	public void push_cancel(){
		// ポイント送出無し
		g_twitter_point = 0;

		// 画面をフェードさせる
        View layout = findViewById(R.id.twitter_layout);
        animation_fade(layout);
	}
	
	/**
	 * 画面フェード
	 */
    private void animation_fade(View v){
    	//フェードアニメーション
    	AlphaAnimation animation_fade = new AlphaAnimation(1f, 0f);
    	animation_fade.setDuration(500);
    	// Without this the layout would reappear at full opacity in the moment between the
    	// animation end and the screen change; the listener then runs onAnimationEnd after 500 ms.
    	animation_fade.setFillAfter(true);//透明度の変移状態を維持
    	animation_fade.setAnimationListener(this); 
    	v.startAnimation(animation_fade);
    }
    
	/**
	 * Only scenes 8, 11 and 15 ask for a review; every other scene, including 0 when no scene was
	 * passed, goes straight back to the title.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
    	// アニメーション終了後処理
		if(g_scene == 8 || 
				g_scene == 11 || 
				g_scene == 15){
			// レビューダイアログ表示
			show_review_dialog();
		} else {
			// タイトル画面に遷移
			return_title();
		}
		
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	
	/**
	 * タイトル画面に遷移
	 */
	private void return_title(){
		// 画面遷移
		Intent intent = new Intent(this, TitleActivity.class);            
		startActivity(intent);
		// Finishing keeps this screen out of the back stack.
		finish();	
	}
	
	/**
	 * レビューダイアログ表示
	 */
	private void show_review_dialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.review_title)
		.setMessage(getString(R.string.review_message).replace("#n", "\n"))
		.setPositiveButton(R.string.review, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OKボタン押下
				dialog.dismiss();
				// レビューに行く
				push_google();
				}
			})
			// 「レビューする」以外は全てタイトル画面に戻る処理
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					return_title();
				}
			}).create();
		dialog.show();
	}
	
	/**
	 * Google Play へ誘導
	 */
	public void push_google(){
		Uri uri = Uri.parse(getString(R.string.market));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// The request code and the result are ignored; onActivityResult returns to the title
		// however the store page was left.
		startActivityForResult(i, 0);
	}
	
	/**
	 * push_google で startActivityForResult により起動したIntentが終了したら呼ばれる
	 * Google Playが終了し、アプリに戻ってきた時に呼ばれる
	 */
	@Override
	protected void onActivityResult(int requestCode,
	        int resultCode, Intent data) {
		// タイトル画面に戻る処理
		return_title();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    switch (event.getAction()) {
	    case KeyEvent.ACTION_DOWN:
	        switch (event.getKeyCode()) {
	        // Back presses are consumed on key down, together with Home, so the screen can be left
	        // only through the dialog buttons; all other keys and key-up events go to the default
	        // handling.
	        case KeyEvent.KEYCODE_HOME:
	        case KeyEvent.KEYCODE_BACK:
	            return true;
	        }
	        break;
	    }
	    return super.dispatchKeyEvent(event);
	}
}
