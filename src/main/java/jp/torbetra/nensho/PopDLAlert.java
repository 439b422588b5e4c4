/*
 * A dialog that cannot be cancelled, which downloads dl_file with ".zip" appended while showing a
 * progress bar and a looping animation. It then reacts to numeric status codes broadcast locally
 * under the action "PopDLFragment". show_dialog registers the receiver, builds the view, shows the
 * dialog and starts the download. dismiss unregisters the receiver using mActivity, so show_dialog
 * must run before dismiss.
 */
package jp.torbetra.nensho;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class PopDLAlert extends Dialog {

	private Activity mActivity;

	/**
	 * These are static, so the views of the most recently shown dialog replace any earlier ones
	 * and can be reached from other classes.
	 */
	public static ProgressBar progress_bar;
	public static TextView progress_text;
	public static View progress_dialog;

	
	/**
	 * Must be set before show_dialog; the file requested is this value with ".zip" appended.
	 */
	public String dl_file;

	//こちらはコマンドを受け取る為のreceiverになります。他ファイルからのLocalBroadcastManager.sendによりここに飛んできます。
	private BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
	    String comm = intent.getStringExtra("command");
	    // The "command" extra must be an integer string; a missing or non-numeric value makes
	    // parseInt throw.
	    download_finish(Integer.parseInt(comm));
	  }
	};

	public PopDLAlert(Context context) {
		super(context);
    	getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
	}
	
	public void show_dialog(Activity activity){
		mActivity = activity;
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(this.mCommandReceiver, new IntentFilter("PopDLFragment"));

		
    	LayoutInflater li = LayoutInflater.from(mActivity);
        View general_panel = li.inflate(R.layout.popup_dl_layout, null);
        progress_bar = (ProgressBar)general_panel.findViewById(R.id.graph);
        progress_text = (TextView)general_panel.findViewById(R.id.download_now);
        // This refers to the same view as progress_text.
        progress_dialog = general_panel.findViewById(R.id.download_now);
        progress_bar.setProgress(0);
        progress_bar.setMax(100);
        ImageView loading = (ImageView) general_panel.findViewById(R.id.image);
        // The image's background must be an AnimationDrawable for this cast to succeed.
        AnimationDrawable anime = (AnimationDrawable) loading.getBackground();
        anime.start();
        //xmlからviewを生成
        setContentView(general_panel);
      	show();
      	download_file();
	}
	
	@Override
	public void dismiss(){
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this.mCommandReceiver);
		super.dismiss();
	}
	private void download_file(){
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> unzip = new ArrayList<String>();
		list.add(dl_file + ".zip");
		// A single null unzip entry pairs with the single file in list.
		unzip.add(null);
		// The same action string the receiver listens on is passed here.
		new A_DownloadAssist(mActivity, "PopDLFragment" , list, unzip,true, "");
	}

	public void download_finish(int command){
		MyLog.show(this, "did_download"+command);
		// 100 switches the text to the extracting message, and -100 closes the dialog with no
		// message. -200 and -400 show a toast before closing, and any other negative value just
		// closes. Non-negative values other than 100 are ignored.
		if(command == 100){
			progress_text.setText(R.string.dl_extracting);
		}else if(command == -100){
			dismiss();
		}else if(command < 0){
			if(command == -200){
				Toast.makeText(mActivity, R.string.dl_networkerror, Toast.LENGTH_LONG).show();
			}else if(command == -400){
				Toast.makeText(mActivity, R.string.dl_error, Toast.LENGTH_LONG).show();
			}
			dismiss();
		}
	}
}
