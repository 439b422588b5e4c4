/*
 * Shows the results screen after a training or scenario session: onCreate reads the session values
 * from the launching Intent, then view_did_load records progress, computes calories from the
 * stored profile, draws the count and calorie numbers as digit images and saves a timestamp row. A
 * white overlay then fades out over three seconds, and only after that does a tap on it open
 * either a review prompt or the return-to-title dialog. The g_ fields carry the Intent values and
 * computed results between these methods. g_dialog holds whichever dialog is currently shown, so
 * its button listeners can dismiss it.
 */
package jp.torbetra.nensho;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ResultActivity extends Activity {
	public float g_cal;
	public int g_user_age = 0;
	public float g_user_weight = 0;
	public int g_scene =0;
	public int g_count;
	public int g_time = 0;
	public String g_type="";
	public int g_point=0;
	public int g_traning_type=0;

	private A_DialogAlert g_dialog;
	List<EpisodeItem> list = new ArrayList<EpisodeItem>();

	// レビュー
	private boolean review_flg = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes the hardware volume keys to the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FullScreen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Wake Lock
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		A_Util.getDisplaySize(this);
		A_PointSystem.change_language_mode(this);

		// The layout must be set before view_did_load runs, because it looks up the digit
		// ImageViews and the overlay by id.
		setContentView(R.layout.result_small);

		Intent intent = getIntent();
		if(intent!=null){
			g_count = intent.getIntExtra("g_count",0);
			g_scene = intent.getIntExtra("g_scene",0);
			g_time = intent.getIntExtra("g_time",0);
			g_type = intent.getStringExtra("g_type");
			g_point = intent.getIntExtra("g_point",0);
			g_traning_type = intent.getIntExtra("g_traning_type",0);
		}
		view_did_load();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void view_did_load() {
		// A type starting with "scenario" marks the scene cleared; every other type runs the
		// serial-day check instead, so a session does exactly one of the two.
		if(g_type.startsWith("scenario")){
			scenario_clear_set();
		}else{
			// シリアル日数をチェック
			A_Util.serialDatecheck(this, 5);
		}
		// Each case passes its own training type on to traningCountSet, so only types 0 to 3 are
		// counted; any other value records nothing here.
		switch (g_traning_type) {
			case 0:
				A_Util.traningCountSet(this, 0, g_count);
				break;
			case 1:
				A_Util.traningCountSet(this, 1, g_count);
				break;
			case 2:
				A_Util.traningCountSet(this, 2, g_count);
				break;
			case 3:
				A_Util.traningCountSet(this, 3, g_count);
				break;
		}

		// The profile must be loaded before calc, which reads the age and weight fields that this
		// call sets.
		load_user_profile();

		g_cal = calc(g_time,g_user_age,g_user_weight);
		ImageView[] kaisu = { (ImageView) findViewById(R.id.kaisu_0),
				(ImageView) findViewById(R.id.kaisu_1),
				(ImageView) findViewById(R.id.kaisu_2) };
		// Pads the count to three characters (7 becomes "  7"), so each character maps to one
		// digit slot: a space selects t_009_011 and a digit d selects t_009_00d.
		String kaisu_suuji = String.format("%3d", g_count);
		for (int i =0 ; i < 3; i++) {
			String su = kaisu_suuji.substring(i,i+1);
			if (su.equals(" ")) {
				kaisu[i].setImageResource(R.drawable.t_009_011);
			} else {
				MyLog.show(this,"t_009_00" + su);
				kaisu[i].setImageResource(getResources().getIdentifier("t_009_00" + su, "drawable", getPackageName()));
			}
		}
		// db保存
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdfDate1 = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		String nowDate = sdfDate.format(cal.getTime());
		String nowDate1 = sdfDate1.format(cal.getTime());
		// Comma-joined values in column order: day (yyyyMMdd), full timestamp (yyyyMMddHHmmss),
		// training type, seconds, count and calories. The same string goes to both
		// save_traning_timestamp and the insert-or-replace query.
		String condition = nowDate1+","+nowDate+","+g_traning_type+","+g_time+","+g_count+","+g_cal;

		String query ="insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values("+condition +");";
		MyLog.show(this,query);
		A_NenshoUtil.save_traning_timestamp(this,nowDate,condition);
		A_DB.execute_sql(this,query);

		// kcal
		ImageView[] kcal = { (ImageView) findViewById(R.id.cal_0),
				(ImageView) findViewById(R.id.cal_1), (ImageView) findViewById(R.id.cal_2),
				(ImageView) findViewById(R.id.cal_3) };
		// Caps the value so it fits the four calorie slots: 999 formats to "999.0" and shows as 9,
		// 9, 9, 0.
		if (g_cal > 999) {
			g_cal = 999;
		}
		// Adds two leading spaces, keeps the last five characters and drops the point. For
		// example, 85.536 becomes "85.5", then " 85.5", then " 855", giving a blank slot and the
		// digits 8, 5, 5, where the last digit is the tenths.
		String suuji = "  " + String.format(Locale.US, "%3.1f", g_cal);
		suuji = suuji.substring(suuji.length() - 5);
		suuji = suuji.replace(".", "");
		for (int i = 0; i < 4; i++) {
			String su = suuji.substring(i,i+1);
			if (su.equals(" ")) {
				kcal[i].setImageResource(R.drawable.t_009_011);
			} else {
				kcal[i].setImageResource(getResources().getIdentifier("t_009_00" + su, "drawable", getPackageName()));
			}
		}
		final TextView front =(TextView)findViewById(R.id.front);

		front.setBackgroundColor(0xFFFFFFFF);

		// The overlay starts fully white and fades to transparent. Its click listener is attached
		// only in onAnimationEnd, so taps during the fade do nothing.
		ObjectAnimator anime=ObjectAnimator.ofFloat(front, "alpha", 1f,0f);
		anime.setDuration(3000);

		anime.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator arg0) {
				super.onAnimationEnd(arg0);
				front.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// Training and free sessions go straight to the return dialog. Other
						// sessions do so only when either passport flag is set; otherwise they may
						// get the review prompt.
						if(g_type.startsWith("traning")||g_type.startsWith("free")){
							show_dialog();
						}else{
							if(A_Data.loadBooleanData(ResultActivity.this,"passport",false)||A_Data.loadBooleanData(ResultActivity.this,"AU_PASSPORT",false)){
								show_dialog();
							}else{
								select_review_dialog();
							}
						}
					}
				});

			}
		});
		anime.start();
	}

	// ユーザープロフィール読み込み
	private void load_user_profile() {
		g_user_age = Integer.parseInt(A_NenshoUtil.load_profile(this,"user_age" ,"0"));
		// Both values default to "0" when no profile is saved, which makes the calorie result 0.
		g_user_weight =Float.parseFloat(A_NenshoUtil.load_profile(this,"user_weight" ,"0"));
		// 言語設定
		if (Locale.getDefault().getLanguage().equals("en")) {
			// 体重をポンドからキロに変換
			g_user_weight *= 0.4536f;
		}
	}
	// カロリー計算
	private float getTrainingParam(int age ) {
		// Age bands give a multiplier: up to 29 is 1.0, 30 to 39 is 0.96, 40 to 49 is 0.94, and 50
		// or more is 0.92.
		if (age <= 29) {
			return 1.0f;
		}else if (age <= 39) {
			return 0.96f;
		} else if (age <= 49) {
			return 0.94f;
		} else {
			return 0.92f;
		}
	}
	/**
	 * Converts seconds to minutes, then multiplies by weight, the age factor and 0.1485. For
	 * example, 600 s at 60 kg and age 35 gives 60 × 0.96 × 0.1485 × 10 ≈ 85.5.
	 */
	private float calc(int real_time,int age,float weight) {
		float period = real_time / 60.0f;
		return weight * getTrainingParam(age) * 0.1485f * period;
	}

	// シナリオクリア
	private void scenario_clear_set(){
		//シナリオを１つすすめる
		A_NenshoUtil.save_episode(this,"clear",""+g_scene,"0");
		A_NenshoUtil.update_episode(this,""+g_scene);
	}

	private void return_title(){
		System.gc();
		// Opens the title screen and finishes this one, so this results screen is removed from the
		// back stack.
		Intent intent = new Intent(this,TitleActivity.class);
		startActivity(intent);
		finish();
	}

	private void select_review_dialog() {
		if(review_flg==true){
			// The review prompt is offered only after scenes 8, 11, 15 or 19. It shows at most
			// once per instance of this screen, because review_flg is cleared before it appears.
			if(g_scene==8||g_scene==11||g_scene==15||g_scene==19){
				review_flg=false;
				show_review_dialog();
			}else{
				show_dialog();
			}
		}else{
			show_dialog();
		}
	}

	private void show_review_dialog(){
		// Plays the review voice line with the prompt; the amazon flag swaps the Google review
		// link for the Amazon one.
		A_VoiceController.init_voice(this,"cv_m_review",null);
		String url = getString(R.string.google_review);
		if(A_Data.loadBooleanData(this,"amazon"))
			url = getString(R.string.amazon_review);

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1.0");
		params.put("message_text_align", "center");
		g_dialog = new A_DialogAlert(this);
		// The #### placeholder in review_message is replaced by the store URL and #n by line
		// breaks. The first button opens the store; the second falls through to the return dialog.
		g_dialog.dialog_message(this, getString(R.string.review_title),getString(R.string.review_message).replace("####",url).replace("#n","\n"), url, getString(R.string.dialog_no),
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// 閉じる
			if (g_dialog != null) {
				g_dialog.dismiss();
			}
			push_google();
			}
		},
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// 閉じる
			if (g_dialog != null) {
				g_dialog.dismiss();
			}
			show_dialog();
			}
		}, params);
	}

	public void push_google(){
		String url = "";
		// AU_PASSPORT is checked before passport, so a user with both flags gets au_pass_url. The
		// Google-or-Amazon store choice applies only when neither flag is set.
		if(A_Data.loadBooleanData(this,"AU_PASSPORT",false)){
			url = getString(R.string.au_pass_url);
		}else if(A_Data.loadBooleanData(this,"passport",false)){
			url = getString(R.string.pass_url);
		}else {
			url = getString(R.string.google_url);
			if(A_Data.loadBooleanData(this,"amazon"))
				url = getString(R.string.amazon_url);
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// Hands the URL to whichever app handles ACTION_VIEW for it.
		startActivityForResult(intent, 0);
	}

	private  void show_dialog(){
		// ダイアログを表示
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0.5");
		params.put("message_text_align", "center");
		g_dialog = new A_DialogAlert(this);
		// The yes button dismisses the dialog and returns to the title; no listener is passed for
		// the no button.
		g_dialog.dialog_message(this, getString(R.string.dialog_kakunin),getString(R.string.dialog_title_return), getString(R.string.dialog_yes), getString(R.string.dialog_no),
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// 閉じる
			if (g_dialog != null) {
				g_dialog.dismiss();
			}
			return_title();
			}
		},null, params);
	}
}
