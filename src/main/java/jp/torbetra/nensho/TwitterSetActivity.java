/*
 * Shows a dialog that cannot be cancelled, holding an editable share message built from the scene
 * and type in the starting intent plus a store link. The public handlers that take a View read the
 * edited text, dismiss the dialog and hand the text to one of three posting methods. Cancelling
 * calls post_end directly, and a local broadcast with action "twitter_set_activity" does the same.
 * post_end either shows a review prompt, for four scene values, or returns to the title screen.
 * The review path plays a voice clip whose player return_title stops and releases.
 */
package jp.torbetra.nensho;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

public class TwitterSetActivity extends BaseActivity{
	
	/**
	 * Scene number from the intent extra, default 0; it is passed to the message builder and
	 * decides in post_end whether the review prompt appears.
	 */
	private int g_scene=0;
	/**
	 * Null if the intent has no "type" extra, since getStringExtra returns null for a missing key.
	 */
	private String g_type="";
	/**
	 * Created by speak_voice; return_title stops and releases it and sets it back to null.
	 */
	private MediaPlayer g_player=null;

	private EditText edit_text=null;
	
	/**
	 * Kept as a field so the button handlers can dismiss it and the focus listener can reach its
	 * window.
	 */
	private AlertDialog tw_alertDialog=null;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		//音量調節ボタンで音楽用ボリュームを操作

		// Must come before setContentView, because a window feature cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 			// タイトルを非表示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		A_PointSystem.change_language_mode(this);			//言語の設定
		
		setContentView(R.layout.no_view);

		Intent i=getIntent();
		g_scene=i.getIntExtra("scene",0);
		g_type=i.getStringExtra("type");

		check_sns();
	}
	private void check_sns(){
		String url=getString(R.string.google_url);
		
 		// Picks the link by priority: the "AU_PASSPORT" flag beats "passport", which beats
 		// "amazon"; with none set, the google_url string stays. push_google makes the same choice.
 		if( A_Data.loadBooleanData(this,"AU_PASSPORT",false) ){
 			url= getString(R.string.au_pass_url);
 		} else if( A_Data.loadBooleanData(this,"passport",false) ){
 			url= getString(R.string.pass_url);
 		} else if( A_Data.loadBooleanData(this,"amazon" ) ){
 			url= getString(R.string.amazon_url);
 		}
		String str=url;
		// The built message comes first, then one space, then the link, so the link ends the
		// prefilled text.
		str=A_PointSystem.use_twitter(this, 0, 0, g_scene,g_type,0)+" "+str;
		show_dialog( str );
	}
	

    private void show_dialog( final String str){
    	View content = LayoutInflater.from(TwitterSetActivity.this).inflate(R.layout.twitter_dialog_edit, null);
    	edit_text = (EditText)content.findViewById(R.id.twitter_edittext);
    	
    	// Not cancelable, so the back key and outside taps do not close it; only the button
    	// handlers dismiss it.
    	tw_alertDialog=new AlertDialog.Builder(TwitterSetActivity.this)
    			.setIcon(R.drawable.ic_launcher)
			       .setTitle(R.string.twitter_title)  
			       .setView(content)
			       .setCancelable(false)
			       .create();

    	//フォーカス時にソフトキーボードを表示する
    	edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	// Set on the dialog's window rather than the activity's, because the edit
                	// field lives in the dialog.
                	tw_alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

    	
		edit_text.setText( str );

		tw_alertDialog.show();
	
    } 
	/**
	 * 投稿ボタン押下時
	 * 
	 * @param view
	 */
	public void push_twitter_send_button(View view) {
		// Trims surrounding whitespace, then closes the dialog before handing the text to the
		// poster.
		final String str = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send( str );
	}
	/**
	 * キャンセルボタン押下時
	 * 
	 * @param view
	 */
	public void push_twitter_cancel_button(View view) {
		// Skips posting and goes straight to post_end, so cancelled and posted messages finish
		// through the same step.
		tw_alertDialog.dismiss();
		post_end();
	}
	/**
	 * 投稿ボタン押下時
	 * 
	 * @param view
	 */
	public void push_facebook_send_button(View view) {
		final String str = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send_fb( str );
	}
	/**
	 * 投稿ボタン押下時
	 * 
	 * @param view
	 */
	public void push_line_send_button(View view) {
		final String str = edit_text.getText().toString().trim();
		tw_alertDialog.dismiss();
		push_send_line( str );
	}

	public void push_send(String text) {
		// The second argument is a single space; the link already sits at the end of the message
		// text.
		PostMessageSNS.message2Twitter( text, " ", this);
	}
	public void push_send_fb(String text) {
		PostMessageSNS.message2Facebook( " ", text, " ","YOUR_FACEBOOK_APP_ID", this );		//独自アプリ
	}
	public void push_send_line(String text) {
		PostMessageSNS.message2LINE(text, " ", this );
	}
	private void post_end(){
		// Only scenes 8, 11, 15 and 19 lead to the review prompt; for example scene 8 shows it,
		// while scene 9 goes straight back to the title.
		if( g_scene==8 || g_scene==11 || g_scene==15 || g_scene==19 ){
			show_review_dialog();
		}else{
			return_title();
		}
	}

	private void return_title(){
		// Frees the voice player, if one exists, before leaving this screen.
		if( g_player!=null ){
			g_player.stop();
			g_player.release();
			g_player=null;
		}
		Intent i;
		i=new Intent(this,TitleActivity.class);
		startActivity(i);
		// finish removes this activity, so going back from the title does not return to the
		// dialog.
		finish();   
	}
  
	private void show_review_dialog(){
		// Plays the clip as the prompt opens; the player stays in g_player until return_title
		// releases it.
		speak_voice( "cv_m_review" );
		String url=getString(R.string.google_review);
 		// Only the "amazon" flag changes the review link; the passport flags used for the share
 		// link play no part here.
 		if( A_Data.loadBooleanData(this,"amazon" ) ){
 			url= getString(R.string.amazon_review);
 		}
		// In the message resource, "#n" markers become line breaks and "####" becomes the link;
		// the same link is also the label of the positive button.
		new AlertDialog.Builder(this)
		    .setIcon(R.drawable.ic_launcher)
		       .setTitle(R.string.review_title)  
		       .setMessage( getString(R.string.review_message).replace( "#n", "\n" ).replace( "####", url  ) )  
		       .setPositiveButton( url,  
		            new DialogInterface.OnClickListener() { 
		                   public void onClick(DialogInterface dialog, int whichButton) { 
		                    		dialog.dismiss();
		                    		push_google();
		                   } 
		       })
		       .setNegativeButton(R.string.back_button,
		            new DialogInterface.OnClickListener() { 
		                   public void onClick(DialogInterface dialog, int whichButton) { 
		                    	dialog.dismiss();
		                    	return_title();
		                   } 
		       })
		       .create()
		       .show(); 
	}

	/*レビュー関係*/
	public void push_google(){
		String url=getString(R.string.google_url);
 		if( A_Data.loadBooleanData(this,"AU_PASSPORT",false) ){
 			url= getString(R.string.au_pass_url);
 		} else if( A_Data.loadBooleanData(this,"passport",false) ){
 			url= getString(R.string.pass_url);
 		} else if( A_Data.loadBooleanData(this,"amazon" ) ){
 			url= getString(R.string.amazon_url);
 		}
		Uri uri=Uri.parse( url );
		// Opened for a result so that onActivityResult runs when the user comes back, and that
		// returns to the title.
		startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 0);
	}
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
    	// Ignores the request code, result code and data, so any result that comes back leads to
    	// the title.
    	return_title();
    }
	
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes presses of the back and home keys so they go no further; every other key gets
		// the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_HOME:
				case KeyEvent.KEYCODE_BACK:
					return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
    
    /*ボイス*/
	
	private void speak_voice( final String res_id ){
		String new_id;
		
		// The resource name is the prefix from A_NenshoUtil.use_head followed by the given name,
		// and the raw resource is then looked up by that name at run time.
		new_id=A_NenshoUtil.use_head(this)+res_id;
		
	 	// getIdentifier returns 0 when no raw resource has that name, yet the URI is built anyway;
	 	// a failure in setDataSource or prepare is caught below and only logged.
	 	int resID=getResources().getIdentifier(new_id, "raw", getPackageName());
	 	Uri uri = Uri.parse("android.resource://"+getPackageName()+"/"+resID);

	 	try {
			g_player = new MediaPlayer();
			g_player.setDataSource(getApplicationContext(), uri);
			g_player.prepare();
			// Plays once from the start, at full volume on both channels.
			g_player.seekTo(0);
			g_player.setVolume(1.0f, 1.0f);
			g_player.setLooping(false);
			g_player.start();
	 	}catch(IllegalArgumentException e){
	 		e.printStackTrace();
		}catch(SecurityException e){
			e.printStackTrace();
		}catch(IllegalStateException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	} 
	
	
	
	
	/**
	 * Receives local broadcasts with action "twitter_set_activity" and continues with post_end,
	 * the same step that cancelling takes.
	 */
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
        	String str=intent.getStringExtra("command");
        	str.equals("twitter_ok");
        	post_end();
		}
	};
    
    @Override
    public void onResume() {
        super.onResume();
         
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("twitter_set_activity");
        // Registered only while resumed and unregistered in onPause, so broadcasts sent while the
        // activity is paused are not delivered here.
        mgr.registerReceiver(mCommandRecivier, filter);
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(this);
        mgr.unregisterReceiver(mCommandRecivier);
    }
   
    
	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}
}
