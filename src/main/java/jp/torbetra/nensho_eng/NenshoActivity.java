/*
 * Runs one scripted scene, loaded from a plist named by the launching intent, as a step-by-step
 * command interpreter over a GL character view, a typed text box, voices and background music.
 * onCreate loads the scripts and builds the renderer; texture_load_complete then starts scenario()
 * and a 100 ms main loop. scenario() dispatches the command at g_scenario_count. Each handler
 * either bumps the index and calls scenario() again at once, or leaves the script parked until a
 * tap, the wait timer, a finished voice or a dialog button advances it. In a training step, taps
 * from the screen or the proximity sensor count down or up against a clock. Training ends in the
 * result screen, a failure script or point dialogs. All coordination runs through the shared g_
 * fields, so the order in which handlers set and clear the flags matters.
 */
package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * Receives voice-player completion, so a dialog with speaktype 3 can advance on its own, and
 * proximity-sensor events, which are treated as taps during training.
 */
public class NenshoActivity extends Activity implements MediaPlayer.OnCompletionListener,SensorEventListener {
	/**
	 * Both handlers are created with the activity, so they post to the main thread. This handler
	 * drives the 100 ms loop.
	 */
	private Handler g_main_handler=new Handler();
	/**
	 * Separate handler for the character-by-character text reveal, so removing its callbacks never
	 * touches the main loop.
	 */
	private Handler g_text_handler=new Handler();
	
	private Runnable g_main_runnable;
	private Runnable g_text_runnable;

	/**
	 * Display size in pixels; half of g_disp_h is the default zoom focus in tap_voice_select.
	 */
	public int g_disp_w;
	public int g_disp_h;
	
	
	private MediaPlayer g_voice_player=null;
	private MediaPlayer g_bgm_player=null;
	private MyRenderer g_renderer;
	private GLSurfaceView g_glSurfaceView=null;
	
	/**
	 * Scene plist: its "scenario" command list, image name tables and "charastyle" entries.
	 */
	private Map g_plist;
	/**
	 * Shared training data: voice and pose pools, the failure scripts and the count-voice prefix.
	 */
	private Map g_traning_plist;
	private Map g_init_plist;
	private Map g_dificult_plist;
	
	/**
	 * Current command list. traning_failed may swap it for a failure script, so g_scenario_count
	 * always indexes whichever list is active.
	 */
	private ArrayList g_scenario;
	private int   g_scenario_count=0;
	/**
	 * Index of the last command. scenario() does nothing once g_scenario_count passes it.
	 */
	private int   g_scenario_max=0;
	
	private String g_eyemotion="";
	/**
	 * Ticks of 100 ms counted by wait_timer until it passes g_wait_time.
	 */
	private int   g_wait_count=0;
	private int   g_wait_time=0;
	/**
	 * Blink period in 100 ms ticks; blinkeye uses it as a modulus, so it must not be zero.
	 */
	private int   g_blink_time=200;
	/**
	 * Milliseconds between revealed characters in textview_text.
	 */
	private int   g_text_speed=100;
	
	/**
	 * Starts true so click_main ignores taps until textures are loaded. Later it marks a timed
	 * pause that only wait_timer ends.
	 */
	private boolean g_wait_flg=true;
	/**
	 * True while text is still being typed out. A tap clears it, which makes the typing runnable
	 * jump to the full text.
	 */
	private boolean g_skip_flg=false;
	/**
	 * Clock in hundredths of a second. update_clock adds g_clock_add each tick only while
	 * g_clock_flg is set.
	 */
	private boolean g_clock_flg=false;
	private int   g_clock_time=120;
	private int   g_clock_add=-1;
	
	/**
	 * Taps remaining, or counted so far; g_tap_add is -1 for a countdown and positive for a
	 * count-up.
	 */
	private int   g_tap_count=10;
	private int   g_tap_add=-1;
	
	/**
	 * Taps made in the current training round; 1 marks the first tap, which always speaks its
	 * number.
	 */
	private int   g_count=0;
	private boolean g_tap_flg=false;
	/**
	 * Ticks since the last step or accepted tap. Taps need at least 6 ticks (600 ms), and idle
	 * voices fire after WAIT_VOICE_INTERVAL ticks.
	 */
	private int   g_interval=0;
	/**
	 * Set when another activity was started for a step; onResume uses it to schedule a short wait
	 * and then advance.
	 */
	private boolean intent_flg=false;
	/**
	 * When true, the end of the current voice advances the script (speaktype 3).
	 */
	private  boolean g_next_flg=false;
	private  boolean g_chara_visible=true;
	
	/**
	 * 150 ticks of 100 ms gives 15 seconds of idleness before a wait voice.
	 */
	private final int WAIT_VOICE_INTERVAL=150;
	private String g_user_name="";
	private DataAssist g_da=new DataAssist(this);
	private int g_total_time=0;
	private int g_total_count=0;
	private int g_merge_time=0;
	private int g_merge_count=0;
	/**
	 * Taps over all sessions, persisted as "all_count" at the end of training.
	 */
	private int g_all_count=0;
	private String g_count_voice;
	/**
	 * Count-up total reported to the result screen when g_tap_add is positive.
	 */
	private int g_free_count=0;
	private CommonsHttpOAuthConsumer g_consumer;
	/**
	 * Exclusive upper bounds on voice indices per message type, set from free_voice.plist by
	 * set_voice_max.
	 */
	private int g_wait_voice_max=0;
	private int g_scenario_voice_max=0;
	private int g_success_voice_max=0;
	private int g_start_voice_max=0;
	private int g_end_voice_max=0;
	private int g_cheat_voice_max=0;
	private String g_scenario_mode="";
	private int g_language_no=0;
	public float r_width=640;
	public float r_height=960;
	private String g_chara_name="";
	private boolean g_bonus=true;
	private boolean g_scenario_bonus=false;
	private boolean g_staff_roll=false;
	/**
	 * True while the character is shown as a half-transparent middle layer; it selects the failure
	 * script.
	 */
	private boolean g_transparent=false;
	/**
	 * Zoom settings from traning_init. The g_last_ pair replaces the normal pair on the final
	 * countdown tap.
	 */
	private boolean g_zoom_mode=false;
	private int g_traning_type=0;
	private int g_zoom_speed=4;
	private int g_zoom_max=150;
	private int g_last_zoom_speed=2;
	private int g_last_zoom_max=150;
	private ListView g_email=null;
	private ArrayList<ArrayList> g_mail_list=null;
	/**
	 * Proximity threshold: a reading below this value plus one counts as a tap.
	 */
	private int g_sensor_level=0;		//センサーレベル
	private int g_scene=0;
	/**
	 * Score accumulated from tap intervals, converted to points by the point dialogs.
	 */
	private float g_traning_point=0;
	/**
	 * True right after traning_start, so the first tap of a round is not scored or checked for
	 * bonuses.
	 */
	private Boolean g_start_flg=false;
	private Sensor g_sensor=null;
	/**
	 * Multiplier for the posting bonus; reset to 0 when posting is declined or fails.
	 */
	private float g_twitter_point=0.5f;
	/**
	 * True while a modal dialog waits for its button; onClick ignores taps then, though sensor
	 * taps still reach click_main.
	 */
	private boolean g_alart_mode=false;
	/**
	 * Story skipping is allowed only while true. A traning_point command clears it and traning_end
	 * sets it again.
	 */
	private Boolean g_skip_mode=true;
	private Boolean g_is_sensor;
	/**
	 * Becomes true after the first title call and makes the skip menu item visible in "scenario"
	 * mode.
	 */
	private  Boolean g_title_call_finish=false;
	
	protected KeyguardManager keyguardmanager;
	protected KeyguardManager.KeyguardLock keyguardlock;
	
	protected PowerManager.WakeLock wakelock;
	
	private SensorManager g_sensor_manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up scripts, renderer, text view, players and saved settings, but starts nothing.
		// The script runs only from texture_load_complete.
		super.onCreate(savedInstanceState);
		
		g_disp_w = this.getWindowManager().getDefaultDisplay().getWidth();
		g_disp_h = this.getWindowManager().getDefaultDisplay().getHeight();
		g_language_no=Assist_Data_Util.da_loadIntData(this, "language_mode");
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//スリープ禁止
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.scenario);
		Bundle extras = getIntent().getExtras();
		
		// The launching intent must carry both "scenario_mode" and "scenario". Without extras this
		// throws, and "scenario" must parse as an int.
		g_scenario_mode=extras.getString("scenario_mode");
		
		g_scene=Integer.parseInt(extras.get("scenario").toString());
		
		/////シナリオの読み込み///////////
		Log.v("Comment",g_scenario_mode+"_"+g_scene);
		// For example, mode "traning" with scene 2 loads traning_2.plist from the app files
		// directory.
		read_scenario(g_scenario_mode+"_"+g_scene);
		g_traning_plist=read_plist("traning_base.plist");
		g_init_plist=read_plist("init.plist");
		g_dificult_plist=read_plist("difficultyinformation.plist");
		
		/////画像の変数化///////
		ArrayList backarr=getArray(g_plist,"background");
		ArrayList frontarr=getArray(g_plist,"frontend");
		ArrayList basearr=getArray(g_plist,"base");
		ArrayList mayuarr=getArray(g_plist,"mayu");
		ArrayList eyearr=getArray(g_plist,"eye");
		ArrayList moutharr=getArray(g_plist,"mouth");
		ArrayList cheekarr=getArray(g_plist,"cheek");
		
		ArrayList timerarr=getArray(g_traning_plist,"timer");
		ArrayList countarr=getArray(g_traning_plist,"count");
		ArrayList atoarr  =getArray(g_traning_plist,"ato");
		g_count_voice		=getString(g_traning_plist,"voice_count");
		

		ArrayList<String> mayu_all_array=new ArrayList<String>();
		ArrayList<String> eye_all_array=new ArrayList<String>();
		ArrayList<String> cheek_all_array=new ArrayList<String>();
		ArrayList<String> mouth_all_array=new ArrayList<String>();
		ArrayList<String> staff_all_array=new ArrayList<String>();
		
		//スタッフロール用画像リスト
		staff_all_array.add("sr_001");
		staff_all_array.add("sr_002");
		staff_all_array.add("sr_003");
		staff_all_array.add("sr_004");
		staff_all_array.add("trans");
		staff_all_array.add("sr_005");
		staff_all_array.add("sr_006");
		staff_all_array.add("sr_007");
		staff_all_array.add("sr_008");
		staff_all_array.add("sr_011");
		staff_all_array.add("sr_015");
		staff_all_array.add("sr_016");
		staff_all_array.add("trans");
		staff_all_array.add("sr_009");
		staff_all_array.add("sr_010");
		staff_all_array.add("sr_012");
		staff_all_array.add("sr_014");
		staff_all_array.add("trans");
		staff_all_array.add("sr_017");
		staff_all_array.add("trans");
		staff_all_array.add("sr_013");
		
		
		
		// Each offset array gets one start position per group, so group g, item k is at
		// all_array[add[g]+k].
		int mayu_add[]  = new int[mayuarr.size()];
		int eye_add[]   = new int[eyearr.size()];
		int cheek_add[]  = new int[cheekarr.size()];
		int mouth_add[] = new int[moutharr.size()];
		add_index(mayuarr,mayu_add,mayu_all_array);
		add_index(eyearr,eye_add,eye_all_array);
		add_index(cheekarr,cheek_add,cheek_all_array);
		add_index(moutharr,mouth_add,mouth_all_array);
		
		////コンストラクタ///
		
		
		g_renderer=new MyRenderer(this,backarr,basearr,mayu_all_array,eye_all_array,mouth_all_array,cheek_all_array,frontarr,timerarr,countarr,atoarr,staff_all_array,mayu_add,eye_add,cheek_add,mouth_add);
		
		
		// A blinktime of 3000 ms gives 30 ticks, so the eye animation restarts every 3 seconds.
		// Values below 100 give 0 and break the modulus in blinkeye.
		g_blink_time=getInteger(g_init_plist,"blinktime")/100;
		int blink_speed=getInteger(g_init_plist,"blinkspeed");
		g_renderer.blink_speed(blink_speed);
		
		//テキスト速度
		g_text_speed=getInteger(g_init_plist,"textspeed");
		// Any language other than 0 uses the separate text speed.
		if(g_language_no!=0)
		{
			g_text_speed=getInteger(g_init_plist,"textspeed_eng");	
		}
		
		/////テクスチャの読み込み////////////
		//作成するレンダラをセット
		g_glSurfaceView=(GLSurfaceView)this.findViewById(R.id.GlView);
	    //透明指定
	    g_glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	    if(g_scenario_mode.startsWith("alarm")){
	    	g_glSurfaceView.setZOrderOnTop(true);	    	
	    }
	    g_glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		g_glSurfaceView.setRenderer(g_renderer);
		
		
		//アニメーションの初期化
		AlphaAnimation animation=new AlphaAnimation(0f,0f);
		animation.setDuration(1);
		animation.setFillAfter(true);
		ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
		scroll.setAnimation(animation);
		
		TextView textview = (TextView)this.findViewById(R.id.textview);
		// The input filter applies only in the default language when English mode is off.
		if(!TitleActivity.g_english_mode&&g_language_no==0)
		{
			textview.setFilters(new InputFilter[]{new TextFilter(textview)});
		}
		
		// Both players live for the whole activity; each play call resets them, and only stopall
		// releases them.
		g_voice_player= new MediaPlayer();
    	g_bgm_player  = new MediaPlayer();
		//ヴォイスの値を設定する
		set_voice_max();
    	
		
		load_user_profile();
		
		// Only when this saved flag is true does onStart look for a proximity sensor.
		g_is_sensor=g_da.da_loadBooleanData("sensor_flg");
		g_sensor_level=g_da.da_loadIntData("sensor_level",0);
		
		
		//アラームモード
		set_alarm_mode();
		
		
		// Undoes the on-top setting made for alarm modes above, then raises the text view over the
		// GL surface.
		g_glSurfaceView.setZOrderOnTop(false);
		textview.bringToFront();
	}

	/**
	 * Wakes the screen with a dim wake lock, keeps it on after release, and disables the keyguard
	 * so the scene shows over the lock screen.
	 */
	private void set_alarm_mode() {
		//スリープ解除とキーガード無効化
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
		wakelock.acquire();
		
		keyguardlock=((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("disableLock");
		keyguardlock.disableKeyguard();
	}

	private void release_alarm_mode() {
		// The isHeld check matters because releasing a wake lock that is not held throws a
		// RuntimeException.
		if (wakelock != null && wakelock.isHeld())
			wakelock.release();
		if(keyguardlock!=null)
			keyguardlock.reenableKeyguard();
	}

	/**
	 * Chooses a row of free_voice.plist from saved clear flags, then stores each column's value
	 * plus one as that type's voice count. The scan runs from the highest index down and stops at
	 * the first cleared scenario i. "scenario" mode takes i+1 and other modes take i. The result
	 * is clamped to the last row, and -1 (nothing cleared) becomes 0. With 5 rows and only
	 * clear_scenario2 set, scenario mode picks row 3 and other modes pick row 2. Every array must
	 * be at least as long as the "scenario" one.
	 */
	private void set_voice_max() {
		Map free_plist=read_plist("free_voice.plist");
		ArrayList scenario_free=getArray(free_plist,"scenario");
		ArrayList wait_free=getArray(free_plist,"wait");
		ArrayList start_free=getArray(free_plist,"start");
		ArrayList success_free=getArray(free_plist,"success");
		ArrayList end_free=getArray(free_plist,"end");
		ArrayList cheat_free=getArray(free_plist,"cheat");
		
		int scenario_no=-1;
		
		for(int i=scenario_free.size()-1;i>-1;i--)
		{
			if(g_da.da_loadIntData("clear_scenario"+i)==1)
			{
				if(g_scenario_mode.equals("scenario"))
				{
					scenario_no=i+1;
				}
				else
				{
					scenario_no=i;
					if(i<0)
					{
						scenario_no=0;
					}
				}
				break;
			}
			
		}

		if(scenario_no>scenario_free.size()-1)
		{
			scenario_no=scenario_free.size()-1;
		}
		
		if(scenario_no==-1)
		{
			scenario_no=0;
		}

		// Each stored value is the highest allowed index, so adding one gives the exclusive bound
		// used by traning_message.
		g_scenario_voice_max=Integer.parseInt(scenario_free.get(scenario_no).toString())+1;
		g_wait_voice_max=Integer.parseInt(wait_free.get(scenario_no).toString())+1;
		g_success_voice_max=Integer.parseInt(success_free.get(scenario_no).toString())+1;
		g_start_voice_max=Integer.parseInt(start_free.get(scenario_no).toString())+1;
		g_end_voice_max=Integer.parseInt(end_free.get(scenario_no).toString())+1;
		g_cheat_voice_max=Integer.parseInt(cheat_free.get(scenario_no).toString())+1;
		
		
	}

	/**
	 * Flattens a list of groups into all and records each group's start offset. For
	 * [[a,b],[c],[d,e,f]] the offsets are [0,2,3] and all is [a,b,c,d,e,f]. tmp_add must have one
	 * slot per group.
	 */
	private void add_index(ArrayList arr,int tmp_add[],ArrayList<String> all) {
		int count=0;
		for(int i=0;i<arr.size();i++)
		{
			ArrayList tmparr=(ArrayList)arr.get(i);
			int size=tmparr.size();
			tmp_add[i]=count;
			count+=size;
			
			for(int j=0;j<size;j++)
			{
				all.add(tmparr.get(j).toString());
			}
		}		
	}

	//ユーザー情報の読み込み
	private void load_user_profile() {
		g_user_name=g_da.da_loadStringData("user_name");
		g_all_count=g_da.da_loadIntData("all_count");
	}

	/**
	 * Called once textures are ready. It lets taps through, dispatches the first command and
	 * starts the loop. A second call would start a second loop that stopall could no longer
	 * remove.
	 */
	public void texture_load_complete(){
		g_wait_flg=false;
		scenario();
		main_loop();
	}
	
	

	
	//シナリオの読み込み
    private void scenario(){
		g_wait_flg=false;
		g_next_flg=false;
		g_tap_flg=false;
		g_skip_flg=false;
		g_interval=0;
		// Past the last command nothing is dispatched; the scene stays as it is until a menu
		// action leaves.
		if(g_scenario_count<=g_scenario_max){
			Map dc=(Map) g_scenario.get(g_scenario_count);
			String comm=(String)dc.get("command");
			
	    	switch(Command.toCommand(comm)){
	    		case TITLE_CALL			:s_titlecall(dc);break;
	    		case TITLE_REMOVE		:s_titleremove();break;
	    		case DIALOG				:s_dialog(dc);break;
	    		case FRONTEND			:s_frontend(dc);break;
	    		case BACKGROUND			:s_background(dc);break;
	    		case BGM_START			:s_bgm_start(dc);break;
	    		case BGM_STOP			:s_bgm_stop();break;
	    		case CHARACTER			:s_character(dc,true);break;
	    		case REMOVE_CHARA		:s_character_remove();break;
	    		case WAIT				:s_wait_timer(dc);break;
	    		case TRANING_INIT		:s_traning_init(dc);break;
	    		case TRANING_START		:s_traning_start(dc);break;
	    		case TRANING_END		:s_traning_end();break;
	    		case DIALOG_REMOVE		:s_remove_dialog();break;
	    		case SET_COUNT_VOICE	:s_count_voice(dc);break;
	    		case TUTLIAL			:s_tutlial(dc);break;
	    		case VIBRATION			:s_start_vibration(dc);break;
	    		case CHARA_VISIBLE		:s_character_visible(dc);break;
	    		case TRANSPARENT_CHARACTER:s_transparent_character();break;
	    		case TRANSPARENT_OFF	:s_transparent_off();break;
	    		case RESULT             :s_result(dc);break;
	    		case FINISH             :return_title();break;
	    		case SAVED_TRANING_VAL_SET	:s_saved_traning_val_set();break;
	    		case WAIT_VOICE_MAX     :s_set_wait_voice_max(dc);break;
	    		case SCENARIO_VOICE_MAX :s_set_scenario_voice_max(dc);break;
	    		case TRANING_MESSAGE    :s_traning_message(dc);break;
	    		case SET_CHARACTER_NAME :s_set_character_name(dc);break;
	    		case SET_ATO_FLG        :s_set_ato_flg(dc);break;
	    		case STAFF_ROLL         :s_staff_roll();break;
	    		case TRANING_CLICK_START :s_traning_click_start();break;
	    		case EMAIL_LAYOUT      	:s_email_layout();break;
	    		case MAIN_LAYOUT		:s_scenario_layout();break;
	    		case PUSH_EMAIL			:s_push_email(dc);break;
	    		case EMAIL_SHOW			:s_email_show();break;
	    		case SOUND             	:s_sound(dc);break;
	    		case ZOOM_INIT         	:s_zoom_init();break;
	    		case MOVE_CHARA        	:s_move_chara(dc);break;
	    		case MOVE_MIDDLE       	:s_move_middle(dc);break;
	    		case INIT_MIDDLE       	:s_init_middle();break;
	    		case CHANGE_SEPIA      	:s_sepia();break;
	    		case TRANING_DIALOG    	:s_traning_dialog(dc);break;
	    		case TRANING_TWITTER    :s_show_traning_twitter();break;
	    		case TRANING_SELECT    	:s_traning_select(dc);break;
	    		case NEXT_SCENARIO_TITLE :s_next_scenario_title();break;
	    		case CLEAR_BONUS        :s_clear_bonus();break;
	    		case CHECK_LOCK         :s_check_lock();break;
	    		// Marks the skip target and disables further skipping before moving on.
	    		case TRANING_POINT      :g_skip_mode=false;g_scenario_count++;scenario();break;
	    		// Ends this activity without returning to the title screen.
	    		case DESTROY            :finish();break;
	    		case TRANING_DEBUG_MESSAGE   :s_traning_debug_message(dc);break;
	    		default:break;
	    	}
		}
    }
    
	/**
	 * Every 100 ms it counts idle ticks up to the limit, then tries an idle voice each tick. It
	 * also advances the blink counter, the training clock and the wait timer, and re-posts itself
	 * until stopall removes it.
	 */
	void main_loop(){
		g_main_runnable = new Runnable() {
			private int count=0;
            @Override
            public void run() {
            	if(g_interval<WAIT_VOICE_INTERVAL)
            	{
            	    g_interval++;	
            	}
            	else
            	{
            	    voice_wait_message();
            	}
               	count=blinkeye(count);
               	update_clock();
               	wait_timer();
                g_main_handler.postDelayed(g_main_runnable, 100);
            }
        };
        g_main_handler.postDelayed(g_main_runnable, 100);
	}
	
	//まばたき
	private int blinkeye(int count) {
		// Starts the eye animation at count 0 and returns the next position in a cycle of
		// g_blink_time ticks.
		if(count==0)
		{
		    g_renderer.eyetimer(g_eyemotion);	
		}
		return (count+1)%g_blink_time;		
	}
	
	//時間の更新
	private void update_clock() {
		if(g_clock_flg)
		{
			g_clock_time+=g_clock_add;

			if(g_clock_add<0&&g_clock_time<0)
			{
				g_clock_flg=false;
				g_clock_time=0;
				//時間切れで失敗
				traning_failed();
			}
			if(g_clock_time>356400)
			{
				g_clock_time=356400;
			}
			g_renderer.update_clock(g_clock_time);
		}
	}

	//トレーニング失敗
	private void traning_failed() {
		g_tap_flg=false;
		if(g_chara_visible&&!g_transparent)
		{
		    g_scenario=(ArrayList)g_traning_plist.get("traning_failed_"+g_scenario_mode);				
		}
		else
		{
		    g_scenario=(ArrayList)g_traning_plist.get("traning_failed_notchara");			
		}
		// g_scenario_max must follow the new list, or scenario() would bound-check against the old
		// script.
		g_scenario_count=0;
		g_scenario_max=g_scenario.size()-1;
		scenario();
	}
	
	//ボイスランダム	
	private void voice_wait_message() {
		if(g_tap_flg&&g_clock_time>=900)	
		{
			traning_message("wait");
			g_interval=0;
		}
	}
	/**
	 * Plays a random "scenario" line during training and restarts the idle count.
	 */
	private void voice_scenario_message() {
		if(g_tap_flg)
		{
			traning_message("scenario");
			g_interval=0;
		}
	}
	
	//メッセージ
	private void s_traning_message(Map dc) {
		String str=getString(dc,"mode");
		traning_message(str);
	}
	
	//メッセージタイプ
	private int traning_type(String str){
		int max=0;
		if(str.equals("start"))
		{
			max=g_start_voice_max;
		}
		if(str.equals("success"))
		{
			max=g_success_voice_max;
		}
		if(str.equals("end"))
		{
			max=g_end_voice_max;
		}
		if(str.equals("wait"))
		{
			max=g_wait_voice_max;
		}
		if(str.equals("cheat"))
		{
			max=g_cheat_voice_max;
		}
		if(str.equals("scenario"))
		{
			max=g_scenario_voice_max;
		}

		return max;
	}
	
	
	
	/**
	 * Picks a random pose and voice line of the given type and returns whether one was played.
	 * Normal indices below max count unless saved as switched off; the default is on. Special
	 * indices need both an enabled and an on flag. With max 4 and voice 2 switched off, the normal
	 * pool is [0,1,3]. The plist arrays must hold at least max entries, and the special arrays
	 * must exist.
	 */
	private boolean traning_message(String str) {
		int max=traning_type(str);
		
		if(max>=1)
		{
		    ArrayList arr=(ArrayList)g_traning_plist.get("character_"+str);
		    ArrayList voice_arr=(ArrayList)g_traning_plist.get("voice_"+str);
		    ArrayList arr_sp=(ArrayList)g_traning_plist.get("character_sp_"+str);
		    ArrayList voice_arr_sp=(ArrayList)g_traning_plist.get("voice_sp_"+str);
		    
		    //通常タイプのリスト
		    ArrayList<Integer> rnd_arr=new ArrayList<Integer>();
		    Map mp,vc;
		    
		    for(int i=0;i<max;i++)
		    {
		    	if(g_da.da_loadIntData("collection_voice_on_"+str+i,1)==1)
		    	{
		    		rnd_arr.add(i);
		    	}
		    }
		    
		    
		    //スペシャルタイプのリスト
		    ArrayList<Integer> rnd_arr_sp=new ArrayList<Integer>();
		    
		    //スペシャルが取れる場合
		    for(int i=0;i<voice_arr_sp.size();i++)
		    {
	   		   if(g_da.da_loadIntData("collection_enabled_sp_"+str+i)==1&&
	   				g_da.da_loadIntData("collection_voice_on_sp_"+str+i,1)==1)
	   		   {
	   			   rnd_arr_sp.add(i);
	   		   }
		    }
		    if(rnd_arr.size()<1&&rnd_arr_sp.size()<1) return false;

		    Random rnd = new Random();
		    
		   // If normal lines exist, 13 out of 20 draws (65%) use them. Otherwise a special line is
		   // used when any exists, else a normal one.
		   if(rnd_arr.size()>=1&&rnd.nextInt(20)<13)
		   {
			    int ran=rnd.nextInt(rnd_arr.size());
			    mp=(Map)arr.get(rnd_arr.get(ran));
			    vc=(Map)voice_arr.get(rnd_arr.get(ran));		    	
		   }
		   else
		   {
		        if(rnd_arr_sp.size()<1){
				    int ran=rnd.nextInt(rnd_arr.size());
				    mp=(Map)arr.get(rnd_arr.get(ran));
				    vc=(Map)voice_arr.get(rnd_arr.get(ran));		    	
		        }
		        else{
				    int ran=rnd.nextInt(rnd_arr_sp.size());
				    mp=(Map)arr_sp.get(rnd_arr_sp.get(ran));
				    vc=(Map)voice_arr_sp.get(rnd_arr_sp.get(ran));
		        } 
		   }
		    
		   // The pose changes only while the character is visible; the line is always spoken.
		   if(g_chara_visible)
		   {
		    	s_character(mp,false);	   	
		   }
		   s_dialog(vc);
		   return true;
		} 
		return false;
	}
	//デバッグメッセージ
	private void s_traning_debug_message(Map dc)
	{
		String str=getString(dc,"type");	
		int no=getInteger(dc,"no");

		ArrayList arr=(ArrayList)g_traning_plist.get("character_"+str);
	    ArrayList voice_arr=(ArrayList)g_traning_plist.get("voice_"+str);
	    Map mp=(Map)arr.get(no);
	    Map vc=(Map)voice_arr.get(no);
	    
	    
    	s_character(mp,false);	   	
        s_dialog(vc);
	}
	
	/**
	 * Same selection as traning_message but from the cheat pool only, with no special lines;
	 * returns false when every cheat voice is switched off.
	 */
	private boolean traning_cheat_message() {
		
		int max=g_cheat_voice_max;
		
		if(max>=1)
		{
		    ArrayList arr=(ArrayList)g_traning_plist.get("character_cheat");
		    ArrayList voice_arr=(ArrayList)g_traning_plist.get("voice_cheat");
		    Random rnd = new Random();
		    
		    ArrayList<Integer> rnd_arr=new ArrayList<Integer>();
		    
		    for(int i=0;i<max;i++)
		    {
		    	if(g_da.da_loadIntData("collection_voice_on_cheat"+i,1)==1)
		    	{
		    		rnd_arr.add(i);
		    	}
		    } 
		    if(rnd_arr.size()<1) return false;
		    
		    int ran=rnd.nextInt(rnd_arr.size());
		    Map mp=(Map)arr.get(rnd_arr.get(ran));
		    Map vc=(Map)voice_arr.get(rnd_arr.get(ran));
		    s_character(mp,false);	   	
		    s_dialog(vc);
		    return true;
		}
		return false;
	}
	
	//カウントアップ・ダウン
	private void update_count(int interval) {
		g_tap_count+=g_tap_add;
		g_free_count+=g_tap_add;
		g_count++;
		
		if(g_chara_visible)
		{
			Map mp=(Map)g_traning_plist.get("traning_normal_character");
	    	s_character(mp,false);			
		}
		
		tap_voice_select(interval);
		g_renderer.update_count(g_tap_count);
		if(g_tap_add<0)
		{
			if(g_tap_count<1)
			{
				g_tap_flg=false;
				g_clock_flg=false;
				
				g_total_time-=g_clock_time;
				g_merge_time+=g_total_time;
				g_clock_time=0;
				g_tap_count=0;
				g_count=0;
				g_scenario_count++;
				scenario();
			}
		}
		else
		{
			
			//２００タッチでカウントを開放
			if(g_tap_count==200)
			{
				g_tap_count=0;
				g_count=0;
			}

		}
	}
	

	//隠しヴォイスチェック
	private void check_bonus() {
		// Counts every scored tap and, on a 1-in-200 draw, unlocks a random bonus voice not yet
		// unlocked and shows how many remain. With 3 locked, one is saved as enabled and the
		// message reports 2 left. When none remain, nothing is shown.
		g_all_count++;
		
		//確立
		Random rnd = new Random();
	    if(rnd.nextInt(200)==1)
		{
	    	//連打限定ヴォイスで当たりが来た場合
	    	g_all_count=0;
	    	
	    	Map bonus_plist=read_plist("voicecollection.plist");
	    	ArrayList bonus_message=getArray(bonus_plist,"bonus_message");
	    	ArrayList bonus_type=getArray(bonus_plist,"bonus_type");

    	    //未獲得のリスト
    	    ArrayList<Integer> rnd_arr_sp=new ArrayList<Integer>();
    	    
    	    for(int i=0;i<bonus_type.size();i++)
    	    {
	    		String str=(String)bonus_type.get(i);
	    		if(g_da.da_loadIntData("collection_enabled_"+str)!=1)
	    		{
	    			rnd_arr_sp.add(i);
	    		}
	    		
    	    }


   		    
   		    int size=rnd_arr_sp.size(); 
   		    
			//すべて獲得できているかチェック
   		    if(size<1){return;}

		    int select_no=rnd.nextInt(rnd_arr_sp.size());
		    
		    int target_no=rnd_arr_sp.get(select_no);
		    
		    
		    String str=(String)bonus_type.get(target_no);
		    String type=(String)bonus_message.get(target_no);
			Assist_Data_Util.da_saveIntData(this, "collection_enabled_"+str,1);
			
			
			//文字列の作成
			//残り何個で終了かの描き足し
			size--; 
			String msg=type+getString(R.string.traning_sp_bonus_message).replace("#n","\n");
			
			if(size>0)
			{
				msg+=String.format(getString(R.string.traning_sp_bonus_count),size);
			}
			else
			{
				msg+=getString(R.string.traning_sp_bonus_complete);
			}
			
			show_bonus(getString(R.string.nensho_bonus_title),msg);
		}
	}

	/**
	 * On a 1-in-8 draw it plays a scenario line; otherwise it speaks the count. On the first tap
	 * the draw is shifted to 1..8, so the count is always spoken. In zoom mode, the final
	 * countdown tap swaps in the last-zoom settings before zooming.
	 */
	private void tap_voice_select(int interval) {
		Random rnd = new Random();
		int ran=rnd.nextInt(8);
		
		//１回目は絶対に数字を喋る
		if(g_count==1){ran++;}
		
		if(g_zoom_mode)
		{
			if(g_tap_add<0&&g_tap_count<1)
			{
				g_zoom_max=g_last_zoom_max;
				g_zoom_speed=g_last_zoom_speed;
			}
			
			
			// Zoom focuses on half the screen height, or on 0 for training type 1.
			float zoom_point=g_disp_h/2;
			if(g_traning_type==1)
			{
				zoom_point=0;
			}
			
			g_renderer.traning_zoom(g_zoom_speed,g_zoom_max,zoom_point,true,0.2f);
			g_renderer.zoom_timer();
		}
		

		if(ran==0)
		{
			voice_scenario_message();
		}
		else
		{
			speak_count();
		}
		g_start_flg=false;
	}

	//タップした回数または、残りカウントを喋る
	private void speak_count() {
		int speak_count=g_count;
		if(g_scenario_mode.equals("traning"))
		{
			speak_count=g_tap_count;
		}
		
	    
    	TextView textview = (TextView)this.findViewById(R.id.textview);
    	
    	
    	String space="";
    	
    	if(TitleActivity.g_english_mode||g_language_no!=0)
    	{
    		space=": ";
    	}
    	
    	String str;
    	if(g_language_no==0)
    	{
    		str=g_chara_name+space+getText(R.string.kakko1)+speak_count+getText(R.string.kakko2);    		
    	}
    	else
    	{
    		str=g_chara_name+space+getText(R.string.kakko3)+speak_count+getText(R.string.kakko4);    		
    	}
    	
	    textview_text(textview,str);
	    
	    if(speak_count>0)
	    {
	    	int voicetime=0;
	    	
	    	if(TitleActivity.g_english_mode)
	    	{
	    		voicetime=speak_voice(g_count_voice+String.format("%03d",speak_count))/2;
	    	}
	    	else
	    	{
		    	voicetime=speak_voice(g_count_voice+speak_count)/2;
	    	}
	    	
		    if(g_transparent)
		    {
			    g_renderer.speak_flg(true);
			    g_renderer.speakstart(voicetime,"1010");	    	
		    }
		    else
		    {
			    g_renderer.speak_flg(true);
			    g_renderer.speakstart(voicetime,"1010");			    	
		    }
	    }
	    else if(speak_count==0)
	    {
	    	//ゼロの時は消えるときに再生されない
    		g_renderer.clock_appear(0,0);
    		g_renderer.count_appear(0,0);
	    }
	}
	
	//ボーナス
	private void show_bonus(String title,String str) {
		new AlertDialog.Builder(this)
    	.setTitle(title)
    	.setMessage(str)
    	.setPositiveButton(R.string.nensho_bonus_kakunin, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
    	.create()
    	.show();
	}
	
    /**
     * Ends a timed pause once the count exceeds g_wait_time. A 1500 ms wait gives 15 ticks, so it
     * advances on the 16th tick, about 1.6 s.
     */
    private void wait_timer() {
    	if(g_wait_flg){
	    	g_wait_count++;
	    	if(g_wait_count > g_wait_time){
	    		g_wait_count=0;
	    		g_wait_flg=false;
	    		g_scenario_count++;
	    		scenario();
	    	}
    	}
	}
    
    /**
     * Tap entry point; taps are dropped while a modal dialog has set g_alart_mode.
     */
    public void onClick(View v){
    	if(!g_alart_mode)
    	{
        	click_main();    		
    	}
    }
    
    /**
     * Handles a tap. Any tap stops the current voice and lip movement. During a timed wait or the
     * staff roll nothing else happens. Outside training, a tap while text is typing only completes
     * the text. Otherwise, taps at least 600 ms apart either advance the script or, in training,
     * score the interval and count a tap.
     */
    private void click_main() {
		//スタッフロール時は無効
		if(!g_staff_roll)
		{
	    	voice_stop();
	    	g_renderer.speak_flg(false);
	    	if(!g_wait_flg){
		    	if(!g_tap_flg&&g_skip_flg)
		    	{
		    		g_skip_flg=false;
		    	}
		    	else if(g_interval>=6)
		    	{
		    		int interval=g_interval;
		    		g_interval=0;
		        	if(g_tap_flg)
			    	{
		        		if(g_scenario_mode.startsWith("traning")&&!g_start_flg)
		        		{
		        			//隠しヴォイスのチェック
		        			check_bonus();
		        			// A point of -1 is handled as a cheat: a cheat line plays and the tap
		        			// is neither scored nor counted, as long as cheat voices exist.
		        			float point=Assist_PointSystem_Util.calc_point(interval);
		        			
		        			if(point==-1f&&g_cheat_voice_max>0)
		        			{
		        				traning_cheat_message();
		        				return;
		        			}
		        			
		        			Log.v("Comment",""+point);
		        			g_traning_point+=point;
		        		}
		        		// Clearing the start flag here means only the first tap after
		        		// traning_start skips scoring.
		        		g_start_flg=false;
		        		update_count(interval);
		        	}
		        	else
		        	{
		        		g_scenario_count++;
		        		scenario();			        		
		        	}
		    	}
	    	}
		}
	}


    /**
     * Alarm modes consume every key. Other modes swallow Home and Back presses so the scene cannot
     * be left by key.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if(g_scenario_mode.startsWith("alarm")){
    		return true;
    	}
    	
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {    
           switch (event.getKeyCode()) {    
           case KeyEvent.KEYCODE_HOME:    
           case KeyEvent.KEYCODE_BACK:    
        	   //何もしない
               return true;    
           }    
        }    
    	
		return super.dispatchKeyEvent(event);
	}
    

    

    /**
     * Outside training it asks to return to the title; during training it asks to abandon, which
     * runs the failure script.
     */
    private void show_dialog() {
    	if(!g_tap_flg)
    	{
    		show_dialog(R.string.nensho_dialog_title_return,R.string.nensho_dialog_yes,0);
    	}
    	else
    	{
    		show_dialog(R.string.nensho_dialog_exit_traning,R.string.nensho_dialog_yes,1);
    	}
    }
    
	/**
	 * mode 0 returns to the title. Any other mode stops the clock first so update_clock cannot
	 * fail the round a second time.
	 */
	private void show_dialog(final int title_id , final int message_id,final int mode) {
    	new AlertDialog.Builder(this)
    	.setTitle(title_id)
    	.setPositiveButton(message_id, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				if(mode==0)
				{
					return_title();
				}
				else
				{
                    g_clock_flg=false;
					traning_failed();
				}

			}
		})
    	.setNegativeButton(R.string.nensho_dialog_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
    	.create()
    	.show();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	if(!g_scenario_mode.startsWith("alarm")){
    	    menu.add(	Menu.NONE, ID_MENUITEM_EXIT, Menu.NONE, R.string.menu_end)
	    	.setIcon(R.drawable.cross);
    	    
	    	MenuItem item;
	    	item=menu.add(  1,ID_SKIP_STORY, 1, R.string.traning_skip)
	    			.setIcon(R.drawable.skip);
	    	item.setVisible(false);
    	}
    	return true;
    }
    
    
    @Override
 	public boolean onPrepareOptionsMenu(Menu menu)
 	{
    	super.onPrepareOptionsMenu(menu);
    	
    	if(!g_scenario_mode.startsWith("alarm")){
    		MenuItem item=menu.findItem(ID_SKIP_STORY);
    		if(g_scenario_mode.equals("scenario")&&g_title_call_finish)
    		{
    			item.setVisible(true);
    		}
    	}
 		return true;
 	}
 	


	

    
    @Override
    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
    	switch (item.getItemId()) {
    	case ID_MENUITEM_EXIT:
    		this.show_dialog();
    		break;
    		
    	case ID_SKIP_STORY:
    		skip_story();
    		break;
    	}
    	return true;
    }



    private static final int ID_MENUITEM_EXIT = 101;
    private static final int ID_SKIP_STORY = 102;
    
  
    /**
     * Opens the title screen and closes this scene.
     */
    private void return_title(){
    	Intent intent = new Intent(this, TitleActivity.class);
    	startActivity(intent);
    	finish();
    }
    

    
    
    //タイトル
    private  void s_titlecall(Map dc){
    	String words=(String) dc.get("words");

    	try
    	{
    		if(g_language_no!=0)
    		{
    	       	words=(String) dc.get("sub");
    		}
    	}catch (NullPointerException e) {
			e.printStackTrace();
		}    	
    	if(words==null)
    	{
    		words=getString(dc,"words");
    	}
    	TextView appearview = (TextView)this.findViewById(R.id.appearview);
    	textview_text(appearview,words);
    	g_title_call_finish=true;
    }
   
    //タイトル消え
    private  void s_titleremove(){
    	TextView appearview = (TextView)this.findViewById(R.id.appearview);
    	textview_text(appearview,"");
    	g_scenario_count++;
    	scenario();
    }

    //チュートリアル
    private void s_tutlial(Map dc) {
    	int type=Integer.parseInt(dc.get("type").toString());
    	Intent intent = new Intent(this, TutlialActivity.class);
    	intent.putExtra("type",type);
    	startActivity(intent);
    	intent_flg=true;
	} 
    
	//ダイアログ
	private void s_dialog(Map dc){
    	int flg=getInteger(dc,"speaktype");

    	ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
    	boolean ap_flg=getBoolean(dc,"appear");
    	
    	
    	if(ap_flg)
    	{
    		view_appear(scroll,500);
    		scroll.setVisibility(View.VISIBLE);
    	}
    	
    	TextView textview = (TextView)this.findViewById(R.id.textview);
    	String words=getString(dc,"words");
    	
    	try
    	{
    		if(g_language_no!=0)
    		{
    	       	words=getString(dc,"sub");
    		}
    	}catch (NullPointerException e) {
			e.printStackTrace();
		}
    	if(words==null)
    	{
    		words=getString(dc,"words");
    	}
    	
    	
    	textview_text(textview,words);
    	g_renderer.speak_flg(false);
    	g_next_flg=false;
    	if(flg>0){
    		String voice=getString(dc,"voicename");
    		String pronunciation = getString(dc,"pronunciation");
    		// Length of the "words" text without the name prefixes. It sets how many mouth chips
    		// are repeated, even when a translated line is shown.
    		int length=getString(dc,"words").replace("####: ","").replace("$$$$: ","").replace("$$$$「","").replace("$$$$「","").length();
    		// A pronunciation longer than two characters is replaced by its first two characters
    		// repeated length/div times. For 11 characters in English mode (div 5), that is 2
    		// repetitions.
    		if(pronunciation.length()>2)
    		{
    			String chips=pronunciation.substring(0,2);
    			pronunciation="";
    			int div;
    			if(TitleActivity.g_english_mode)
    			{
    				div=5;
    			}
    			else
    			{
    				div=3;
    			}
    			for(int i=0;i<length/div;i++)
    			{
    				pronunciation+=chips;
    			}
    		}
    		
    		int voicetime=2000;
    		
    		switch(flg)
    		{
	    		case 1: voicetime=speak_voice(voice);break;
	    		case 3:
			    		g_next_flg=true;
			    		voicetime=speak_voice(voice);
			    		break;
	    		case 4: speak_voice(voice);return;
	    		case 5: 
		    			g_scenario_count++;
		    			scenario();
		    			return;
		    	default :break;
    		}
    		//ずれ補正
    		g_renderer.speakstart((int)(voicetime*0.85f),pronunciation);
    		if(g_transparent)
    		{
    		    g_renderer.speak_flg(true);   			
    		}
    		else
    		{
    		    g_renderer.speak_flg(true);    			
    		}
    	}
	}

	/**
	 * Hides the dialog box with a zero-alpha fill-after animation so a later fade-in starts from
	 * invisible, then advances.
	 */
	private void s_remove_dialog() {
    	AlphaAnimation animation=new AlphaAnimation(0f,0f);
    	animation.setDuration(1);
    	animation.setFillAfter(true);
		ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
		scroll.setVisibility(View.INVISIBLE);
		scroll.setAnimation(animation);
		g_scenario_count++;
    	scenario();		
	}
    
    /**
     * Changes the front layer image and chooses how the script continues from "appear". "true" and
     * "reverse" start a fade and wait "time" ms. "skip" starts the same fade as "true" but
     * advances at once. "stop" shows the layer and parks the script until a tap. Any other value
     * shows it and advances.
     */
    private  void s_frontend(Map dc){
    	int color=getInteger(dc,"image");
    	
    	
    	String flg=getString(dc,"appear");
    	if(flg.equals("true"))
    	{
    		g_renderer.frontend_change(color);
    		g_renderer.frontend_appear(1,-0.01f);
    		g_wait_time=getInteger(dc,"time")/100;
    		g_wait_flg=true;
    		g_wait_count=0;	
    	}
    	else if(flg.equals("reverse"))
    	{
    		g_renderer.frontend_change(color);
    		g_renderer.frontend_appear(0,0.01f);
    		g_wait_time=getInteger(dc,"time")/100;
    		g_wait_flg=true;
    		g_wait_count=0;	    		
    	}
    	else if(flg.equals("skip"))
    	{
    		g_renderer.frontend_change(color);
    		g_renderer.frontend_appear(1,-0.01f);
    		g_wait_time=getInteger(dc,"time")/100;
    		g_wait_flg=false;
    		g_wait_count=0;
    		g_scenario_count++;
    		scenario();
    		
    	}
    	else if(flg.equals("stop"))
    	{
    		g_wait_flg=false;
    		g_renderer.frontend_change(color);
    		g_renderer.frontend_appear(1,0);
    	}
    	else
    	{
    		g_wait_flg=false;
    		g_renderer.frontend_change(color);
    		g_renderer.frontend_appear(1,0);
    		g_scenario_count++;
    		scenario();  		
    	}

    }

    /**
     * Swaps the background image by index and advances.
     */
    private void s_background(Map dc) {
    	int image=getInteger(dc,"image");
    	g_renderer.background_change(image);
    	g_scenario_count++;
		scenario();
	}

    /**
     * Sets the character's part indices and the style lists of the chosen "charastyle" entry, then
     * shows the character. Only the CHARACTER command passes nextskip true. Voice and tap handlers
     * pass false, so changing the pose leaves the script position alone.
     */
    private void s_character(Map dc,boolean nextskip) {
    	
    	int base   =getInteger(dc,"base");
    	int mayu   =getInteger(dc,"mayu");
    	int eye    =getInteger(dc,"eye");
    	int mouth  =getInteger(dc,"mouth");
    	int cheek  =getInteger(dc,"cheek");
    	// The eye motion set here is what blinkeye replays on each blink.
    	g_eyemotion=getString(dc,"eyemotion");
    	ArrayList arr=getArray(g_plist,"charastyle");
    	Map mp=(Map)(arr.get(base));
    	ArrayList base_arr=getArray(mp,"base");
    	ArrayList mayu_arr=getArray(mp,"mayu");
    	ArrayList eye_arr=getArray(mp,"eye");
    	ArrayList cheek_arr=getArray(mp,"cheek");
    	ArrayList mouth_arr=getArray(mp,"mouth");
    									
     	g_renderer.style_change(base_arr,mayu_arr,eye_arr,cheek_arr,mouth_arr);
     	
     	
     	g_renderer.nowBase(base);
     	g_renderer.nowMayu(mayu);
     	g_renderer.nowEye(eye);
     	g_renderer.nowMouth(mouth);
     	g_renderer.default_mouth(mouth);
     	g_renderer.nowCheek(cheek);
     	g_renderer.chara_appear(1);
     	if(nextskip)
     	{
    	    g_scenario_count++;
    	    scenario();
     	}
	}

    private void s_character_remove() {
     	g_renderer.chara_appear(0);
     	g_scenario_count++;
	    scenario();
	}
    
 
    /**
     * Affects later random lines, which skip pose changes, and the choice of failure script.
     */
    private void s_character_visible(Map dc) {
    	g_chara_visible=getBoolean(dc,"visible");
    	g_scenario_count++;
	    scenario();
	}

	/**
	 * Converts "time" in milliseconds to 100 ms ticks and parks the script until wait_timer
	 * advances it.
	 */
	private void s_wait_timer(Map dc) {
    	g_wait_count=0;
    	g_wait_time=getInteger(dc,"time")/100;
    	g_wait_flg=true;
    }

    /**
     * Plays looping background music at the given volume, or 0.1 when "volume" is absent or empty,
     * then advances.
     */
    private void s_bgm_start(Map dc) {
    	String bgm=getString(dc,"bgmname");
    	String str=getString(dc,"volume");
    	float vol=0.1f;
    	
    	if(str!=null&&str.length()>0){
    		vol=Float.parseFloat(str);
    	}
    	
    	
    	bgm_play(bgm,vol);
    	g_scenario_count++;
		scenario();
    }

    private void s_bgm_stop() {
    	bgm_stop();
    	g_scenario_count++;
	    scenario();
	}
    
	/**
	 * Sets up a training round. "start_time" is scaled by 100 and "add_time" by 10 per tick, both
	 * in hundredths of a second. start_time 30 with add_time -1 gives 3000 falling 10 per tick, 30
	 * s of real time. Start values are stored as totals for the result screen.
	 */
	private void s_traning_init(Map dc) {
		g_clock_time		=getInteger(dc,"start_time")*100;
		g_clock_add		    =getInteger(dc,"add_time")*10;
		g_tap_count		    =getInteger(dc,"start_count");
		g_tap_add		    =getInteger(dc,"add_count");
		g_zoom_mode		    =getBoolean(dc,"zoom_mode");
		g_traning_type		=getInteger(dc,"traning_type");
		g_zoom_mode=true;
		if(g_zoom_mode)
		{
			g_zoom_speed     =getInteger(dc,"zoom_speed",2);
			g_zoom_max     =getInteger(dc,"zoom_max",150);
			g_last_zoom_speed =getInteger(dc,"zoom_last_speed",2);
			g_last_zoom_max   =getInteger(dc,"zoom_last_max",150);
			
			// A zero zoom speed or maximum is copied to the last-zoom settings too.
			if(g_zoom_speed==0||g_zoom_max==0)
			{
				g_last_zoom_speed=g_zoom_speed;
				g_last_zoom_max=g_zoom_max;
			}
		}
		
		g_count=0;
		g_total_time=g_clock_time;
		g_total_count=g_tap_count;
		g_renderer.update_clock(g_clock_time);
		g_renderer.update_count(g_tap_count);
		g_scenario_count++;
		scenario();
	}
	
	/**
	 * Hands off to the training selection screen and ends this scene.
	 */
	private void s_traning_select(Map dc) {
		int type=Integer.parseInt(dc.get("type").toString());
		Intent intent = new Intent(this, TraningSelectView.class);
		intent.putExtra("type",type);
		this.startActivity(intent); 
		finish();
	}
	
	/**
	 * Resets the renderer's training view and advances.
	 */
	public void s_zoom_init(){
		g_renderer.traning_init();
    	g_scenario_count++;
	    scenario();
	}
    
	public void s_move_chara(Map dc){
    	int move_speed =getInteger(dc,"move_speed");
    	int move_x_max =getInteger(dc,"move_x_max");
    	int move_y_max =getInteger(dc,"move_y_max");
		g_renderer.move_chara(move_speed,move_x_max,move_y_max);
    	g_scenario_count++;
	    scenario();
	}
	
	/**
	 * Starts moving the middle layer and sets its image. It does not advance, so the script waits
	 * for a tap.
	 */
	public void s_move_middle(Map dc){
    	int move_speed =getInteger(dc,"speed");
    	int width=getInteger(dc,"width");
    	int height =getInteger(dc,"height");
    	int image_no =getInteger(dc,"image_no");
    	//座標の設定
    	g_renderer.move_middle(move_speed,0,0,width,height);
    	g_renderer.middle_change(image_no);

	}
	
	public void s_init_middle(){
    	g_renderer.init_middle();
    	g_renderer.middle_alpha(0);
    	g_scenario_count++;
	    scenario();
	}

	
	/**
	 * Loads the saved time (scaled by 100) and tap count. Zero means unset and falls back to 120
	 * taps and 18000 hundredths (180 s).
	 */
	private void s_saved_traning_val_set() {
		g_clock_time=g_da.da_loadIntData("traning_time")*100;
    	g_tap_count=g_da.da_loadIntData("traning_count");
    	
    	if(g_tap_count==0)
    	{
        	g_tap_count=120;    		
    	}
    	
    	if(g_clock_time==0)
    	{
    		g_clock_time=18000;
    	}
    	
    	g_renderer.update_clock(g_clock_time);
    	g_renderer.update_count(g_tap_count);
    	g_total_time=g_clock_time;
    	g_total_count=g_tap_count;
    	g_scenario_count++;
    	scenario();
	}
	
	/**
	 * Starts a training round. The clock and counter are shown unless their fields are present and
	 * not "true". Merged totals reset unless "reset" is present and not "true", in which case this
	 * round adds to earlier ones. It does not advance; update_count or the clock ends the round.
	 */
	private void s_traning_start(Map dc) {
		String ato=getString(dc,"ato");
		
		if(!ato.equals(""))
		{
			boolean flg;
			flg=Boolean.parseBoolean(ato);
			g_renderer.set_ato_flg(flg);
		}
		
		
		
		String time=getString(dc,"time");

		if(!time.equals(""))
		{
			if(time.equals("true"))
			{
				g_renderer.clock_appear(1,1);
			}
			else
			{
				g_renderer.clock_appear(0,0);
			}
		}
		else
		{
    	    g_renderer.clock_appear(1,1);		
		}
		
		String count=getString(dc,"count");
		
		if(!count.equals(""))
		{
			if(count.equals("true"))
			{
				g_renderer.count_appear(1,1);
			}
			else
			{
				g_renderer.count_appear(0,0);
			}
		}
		else
		{
    	    g_renderer.count_appear(1,1);		
		}
		
		
		g_clock_flg  =true;
    	g_tap_flg =true;
    	
    	String merge=getString(dc,"reset");
    	if(!merge.equals(""))
    	{
    		if(merge.equals("true"))
    		{
    			g_merge_count=0;
    			g_merge_time=0;
    		}
    	}
    	else
    	{
			g_merge_count=0;
			g_merge_time=0;    		
    	}
    	
    	g_merge_count+=g_tap_count;
    	g_start_flg=true;
	}

	/**
	 * Starts the clock and counting, and records one tap at once with a zero interval.
	 */
	private void s_traning_click_start() {
    	g_clock_flg  =true;
    	g_tap_flg =true;
    	update_count(0);
	}
	
	/**
	 * Hides the clock and counter, saves the all-time tap count, re-enables skipping and advances.
	 */
	private void s_traning_end() {
		g_renderer.clock_appear(0,0);
		g_renderer.count_appear(0,0);
		g_da.da_saveIntData("all_count",g_all_count);
		g_skip_mode=true;
    	g_scenario_count++;
	    scenario();
	}
	
	/**
	 * Opens the result screen with points and the round's count and seconds, then ends this scene.
	 * Count-up rounds report the free count and clock. Countdowns in "scenario" mode report merged
	 * totals. Other countdowns report start minus remaining, e.g. 100 taps with 0 left gives 100.
	 */
	private void s_result(Map dc) {
		
		Intent intent = new Intent(this, ResultActivity.class);
		
		intent.putExtra("scene",g_scene);
		
		intent.putExtra("type",g_scenario_mode+"_"+g_scene);
		intent.putExtra("point",(int)g_traning_point);
		
		// A zero g_tap_add takes the countdown branch.
		if(g_tap_add>0)
		{
			intent.putExtra("count",g_free_count);
			intent.putExtra("time",g_clock_time/100);			
		}
		//制限時間
		else
		{
			if(g_scenario_mode.equals("scenario"))
			{
				intent.putExtra("count",g_merge_count);
				intent.putExtra("time",g_merge_time/100);
			}
			else
			{
				//制限時間
				intent.putExtra("count",g_total_count-g_tap_count);
				intent.putExtra("time",(g_total_time-g_clock_time)/100);
			}
		}
		
	
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows the bonus dialog, whose OK advances, only if this scene is not yet marked cleared;
	 * otherwise the step waits for a tap.
	 */
	private void s_clear_bonus() {
		if(Assist_Data_Util.da_loadIntData(this,"clear_scenario"+g_scene,-1)!=1)
   		{
        	tiny_alert_dialog(getString(R.string.voice_bonus_title),getString(R.string.voice_bonus));				
   		}	
	}
	
	/**
	 * For an uncleared scene, it announces the next episode's title when one exists; the dialog's
	 * OK advances. In every other case it advances at once.
	 */
	private void s_next_scenario_title() {
	
		if(Assist_Data_Util.da_loadIntData(this,"clear_scenario"+g_scene,-1)!=1)
   		{
			Map plist=read_plist("episode.plist");
			ArrayList<String> episode_title=getArray(plist,"title");
			String msg;
			
			if(g_scene+1<episode_title.size())
			{
				msg=episode_title.get(g_scene+1);
	        	tiny_alert_dialog(getString(R.string.add_episode),msg);			
			}
			else
			{
				g_scenario_count++;
	    		scenario();	
			}

		}
		else
		{
    		g_scenario_count++;
    		scenario();			
		}
		
	}
	
	/**
	 * アラートを表示する
	 */
	private void tiny_alert_dialog(String title,String msg) {
		
		g_alart_mode=true;
		
		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.tiny_dialog_text, null);
		
		final TextView text_view=(TextView)textEntryView.findViewById(R.id.tiny_text);
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
     		.setIcon(R.drawable.icon)
     		.setTitle(title)
     		.setView(textEntryView)
     		.setCancelable(false)
     		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					g_alart_mode=false;
					g_scenario_count++;
		    		scenario();
				}
			})
			.create();
		
		text_view.setText(msg);
		alertDialog.show();
	}
	
	private void s_sepia() {
		g_renderer.change_sepia();
		g_scenario_count++;
	    scenario();
	}
	
	/**
	 * Blocks taps and starts the staff roll; the script resumes only when staff_roll_end is
	 * called.
	 */
	private void s_staff_roll() {
		g_staff_roll=true;
		g_renderer.start_staff_roll();
	}
	
	/**
	 * Clears the staff-roll block and any pending voice advance, then moves on.
	 */
	public void staff_roll_end() {
		g_next_flg=false;
		g_staff_roll=false;
		g_scenario_count++;
		scenario();
	}
	
	
    /**
     * Replaces the prefix used to build count-voice names in speak_count.
     */
    private void s_count_voice(Map dc) {
    	g_count_voice=getString(dc,"voicename");
    	g_scenario_count++;
    	scenario();
	}
    
    private void s_transparent_character() {
    	g_transparent=true;
    	g_renderer.middle_change(9);
    	g_renderer.middle_alpha(0.5f);
    	g_scenario_count++;
    	scenario();
	}
    
    private void s_transparent_off() {
    	g_transparent=false;
    	g_renderer.middle_alpha(0);
    	g_scenario_count++;
    	scenario();
	}
	

	/**
	 * Only advances; the voice limits come from set_voice_max.
	 */
	private void s_set_scenario_voice_max(Map dc) {
		g_scenario_count++;
    	scenario();
	}
    
	/**
	 * Uses "sub_name" for non-default languages; the name fills "####" placeholders and prefixes
	 * spoken counts.
	 */
	private void s_set_character_name(Map dc) {
		if(g_language_no==0)
		{
    	    g_chara_name=getString(dc,"name");			
		}
		else
		{
    	    g_chara_name=getString(dc,"sub_name");				
		}
    	
		g_scenario_count++;
    	scenario();
    }
	
	private void s_set_wait_voice_max(Map dc) {
		g_scenario_count++;
    	scenario();
	}
	
	private void s_set_ato_flg(Map dc) {
		g_renderer.set_ato_flg(getBoolean(dc,"visible"));
		g_scenario_count++;
	    scenario();
		
	}
	
	/**
	 * Vibrates for "vibrate_time" ms (default 1000). It also starts the renderer's vibrate timer
	 * unless "mode" is "false", then advances.
	 */
	private void s_start_vibration(Map dc) {
		int time=getInteger(dc,"vibrate_time",1000);
		String mode=getString(dc,"mode");
		boolean flg=true;
		if(mode!=null&&mode.equals("false"))
		{
			flg=false;
		}
		if(flg)
		{
			g_renderer.vibrate_timer(20);		
		}
		vibration(time);
		g_scenario_count++;
	    scenario();
	}
	private void vibration(long millsec) {
		// バイブレータのインスタンス取得
	    Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	    // The pattern waits 0 ms and vibrates millsec ms, and repeat index -1 plays it once.
	    long[] pattern = {0, millsec, 0};
	    vibrator.vibrate(pattern,-1);
	}
	
    /**
     * Fades a view from transparent to opaque over the given milliseconds and keeps the final
     * state.
     */
    private void view_appear(ScrollView view,int delay) {
    	AlphaAnimation animation=new AlphaAnimation(0f,1f);
    	animation.setDuration(delay);
    	animation.setFillAfter(true);
    	view.setAnimation(animation);
    }
    
    /**
     * Replaces the placeholders, then reveals the text one character per g_text_speed ms. The
     * first startpoint characters appear at once, so a leading name shows whole. "####: hi" with
     * name "Ann" becomes "Ann: hi" and starts at "Ann". When both names occur, the user name
     * length is used because it is applied last. Any earlier typing runnable is cancelled first.
     */
    private void textview_text(TextView view,String str) {
    	g_skip_flg=true;
    	int startpoint=0;
    	
    	if(str.indexOf("####")!=-1)
    	{
    		str=str.replace("####", g_chara_name);
    		startpoint=g_chara_name.length();
    	}
    	if(str.indexOf("%%%%")!=-1)
    	{
    		str=str.replace("%%%%", "\n");
    	}
    	if(str.indexOf("$$$$")!=-1)
    	{
    		str=str.replace("$$$$", g_user_name);
    		startpoint=g_user_name.length();
    	}
    	
    	final String text=str;
    	
        final TextView tmpview=view;
        
        final int intervaltime=g_text_speed;
        
        final int firstpoint=startpoint;
        
        g_text_handler.removeCallbacks(g_text_runnable);
        g_text_runnable = new Runnable() {
        	private int count=firstpoint;
         public void run() {
        	 	// Continues while characters remain and no tap has cleared g_skip_flg. Either way
        	 	// the last run shows the full text, scrolls and clears the flag.
        	 	if(text.length()>count-1&&g_skip_flg)
        	 	{
        	 		tmpview.setText(text.substring(0,count));
        	 		count++;
        	 		g_text_handler.postDelayed(g_text_runnable, intervaltime);
        	 	}
        	 	else
        		{
        	 		tmpview.setText(text);
                    scroll_bottom();
                    g_skip_flg=false;
                    g_text_handler.removeCallbacks(g_text_runnable);
        		}
         	}
        };
        g_text_handler.postDelayed(g_text_runnable,intervaltime);
	}
    
	/**
	 *  テキストを一番下までスクロールさせる
	 */
	public void scroll_bottom()
	{
		ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
        scroll.smoothScrollTo(0,findViewById(R.id.textview).getHeight());
	}
	
	//プレイリストの読み込み
    private void read_scenario(String scenario){
    	g_plist=read_plist(scenario+".plist");
		g_scenario=getArray(g_plist,"scenario");
		if(g_scenario!=null){
			g_scenario_max=g_scenario.size()-1;
		}
    }
    
    /**
     * Loads a plist from the app's private files directory. Parse or read errors are logged and
     * give null, and passing null to getArray then throws.
     */
    private Map read_plist(String plist) {
	    String scenario_path = getFilesDir() + "/" + plist;
		Map ret_plist=null;
		
		try {
			ret_plist=Plist.load(scenario_path);
		} catch (XmlParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret_plist;
	}

    /**
     * Plays a raw resource by name and returns a display time derived from its length. Lengths
     * over 500 ms lose 400 ms (3000 becomes 2600); anything shorter, or a failed load, gives 1000.
     * Registering this activity as listener is what lets onCompletion advance the script.
     */
    private int speak_voice(String str){
    	int duration=0;
    	g_renderer.speak_flg(false);
		int res = getResources().getIdentifier(
                str, "raw", getPackageName());
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res);
        try {
        	g_voice_player.reset();
        	g_voice_player.setDataSource(getApplicationContext(), uri);
        	g_voice_player.prepare();
        	g_voice_player.seekTo(0);
        	g_voice_player.setVolume(1.0f, 1.0f);
			g_voice_player.setLooping(false);
			g_voice_player.setOnCompletionListener(this);
        	g_voice_player.start();
        	duration=g_voice_player.getDuration();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(duration>500)
		{
			duration-=400;
		}
		else
		{
			duration=1000;
		}
		return duration;
    }

    /**
     * getString returns "" rather than null, so a missing filename still attempts playback; the
     * step then advances.
     */
    private void s_sound(Map dc) {
    	String str=getString(dc,"filename");
    	
    	if(str!=null)
    	{
        	speak_voice(str);
    	}
    	
    	g_scenario_count++;
    	scenario();		
	}
    
    /**
     * Restarts the music player on the named resource, looping, with no completion listener so it
     * cannot advance the script.
     */
    private void bgm_play(String str,float volume) {
    	
		int res = getResources().getIdentifier(
                str, "raw", getPackageName());
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res);
        try {
        	g_bgm_player.reset();
        	g_bgm_player.setDataSource(getApplicationContext(), uri);
        	g_bgm_player.prepare();
        	g_bgm_player.seekTo(0);
        	g_bgm_player.setVolume(volume,volume);
        	g_bgm_player.setLooping(true);
			g_bgm_player.setOnCompletionListener(null);
        	g_bgm_player.start();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.stop();
		mp.setOnCompletionListener(null);

		if(g_next_flg){
			g_scenario_count++;
			scenario();
			g_next_flg=false;
		}
	}
	

    
    //ボイスストップ
    private void voice_stop(){
    	if(g_voice_player.isPlaying())
    	{
    		
    		g_next_flg=false;
    		g_voice_player.stop();
			g_voice_player.setOnCompletionListener(null);
    	}  	
    }
    
    //BGMストップ
    private void bgm_stop(){
    	g_bgm_player.pause();
		g_bgm_player.setOnCompletionListener(null);
    }
    
    //すべてストップ
    private void stopall(){
    	voice_stop();
    	bgm_stop();

    	g_voice_player.release();
    	g_bgm_player.release();

    	g_voice_player=null;
    	g_bgm_player=null;

    	
    	
    	g_renderer.finish_loop();
    	g_main_handler.removeCallbacks(g_main_runnable);
    }
    
    /**
     * Plist helpers. Values are read as strings, so a non-string value throws a
     * ClassCastException.
     */
    @SuppressWarnings("rawtypes")
	private ArrayList getArray(Map plist,String str) {
    	return (ArrayList)plist.get(str);
    }
    @SuppressWarnings("rawtypes")
	private ArrayList getArray(Map plist,int no) {
    	return (ArrayList)plist.get(no);
    }
    /**
     * Missing keys give "", never null.
     */
    @SuppressWarnings("rawtypes")
	private String getString(Map plist,String str) {
    	String p_str=(String)plist.get(str);
    	if(p_str==null){p_str="";}
    	return p_str;
    }
    /**
     * Missing keys give 0, and a non-numeric string throws a NumberFormatException.
     */
    @SuppressWarnings("rawtypes")
	private Integer getInteger(Map plist,String str) {
    	String p_str=(String)plist.get(str);
    	if(p_str==null){return 0;}
    	return Integer.parseInt(p_str);
    }   
    
    /**
     * Same as above but with the given default for a missing key.
     */
    @SuppressWarnings("rawtypes")
	private Integer getInteger(Map plist,String str,int flg) {
    	String p_str=(String)plist.get(str);
    	if(p_str==null){return flg;}
    	return Integer.parseInt(p_str);
    }
    
    /**
     * Missing keys give false, and parseBoolean is true only for "true" in any case.
     */
    @SuppressWarnings("rawtypes")
	private Boolean getBoolean(Map plist,String str) {
    	String p_str=(String)plist.get(str);
    	if(p_str==null){return false;}
    	return Boolean.parseBoolean(p_str);		
	}
    
	/**
	 * Shows the mail panel with an empty message list, binds the list view and advances.
	 */
	private void s_email_layout() {
		LinearLayout mail_layout_base=(LinearLayout)findViewById(R.id.mail_layout_base);
		mail_layout_base.setVisibility(View.VISIBLE);
		init_email();
		s_email_service_start();
	}
	
	public void s_scenario_layout() {
			
		LinearLayout mail_layout_base=(LinearLayout)findViewById(R.id.mail_layout_base);
		mail_layout_base.setVisibility(View.INVISIBLE);
		g_scenario_count++;
		scenario();
	}

	private void s_email_show() {
		LinearLayout mail_layout_base=(LinearLayout)findViewById(R.id.mail_layout_base);
		mail_layout_base.setVisibility(View.VISIBLE);
		g_scenario_count++;
		scenario();
	}

	
	/**
	 * Binds the mail list view, disables its scrolling cache with a transparent hint, fills it and
	 * advances.
	 */
	public void s_email_service_start(){
		
		g_email=(ListView)findViewById(R.id.ListView01);
		g_email.setScrollingCacheEnabled(false);
		g_email.setCacheColorHint(0);
		
		set_email_item();
		
		g_scenario_count++;
		scenario();
	}
	
	public void init_email(){
		g_mail_list=new ArrayList<ArrayList>();
	}
	
	/**
	 * Expands "#n" and "%%%%" to newlines and the name placeholders to the character and user
	 * names.
	 */
	private String change_tag(String str) {
		String s=str.replace("#n", "\n");
		if(s.indexOf("####")!=-1)
		{
			s=s.replace("####", g_chara_name);
		}
		if(s.indexOf("%%%%")!=-1)
		{
	    	s=s.replace("%%%%", "\n");
		}
		if(s.indexOf("$$$$")!=-1)
		{
			s=s.replace("$$$$", g_user_name);
		}
		return s;
	}
	/**
	 * Adds a received/sent message pair and scrolls to it. It sets up the list itself if no mail
	 * layout step ran. The "_sub" keys are used only for a non-default language with English mode
	 * off. It advances only when "skip" is "true"; otherwise it waits for a tap.
	 */
	public void s_push_email(Map dc){
		if(g_mail_list==null){
			init_email();
			g_email=(ListView)findViewById(R.id.ListView01);
			g_email.setScrollingCacheEnabled(false);
			g_email.setCacheColorHint(0);
		}
		String plus="";
		
		if(!TitleActivity.g_english_mode&&g_language_no!=0)
		{
			plus="_sub";
		}
		String recive=change_tag(getString(dc,"recive"+plus));						
		String sent=change_tag(getString(dc,"sent"+plus));						
		
		String flg=getString(dc,"skip");
		
		ArrayList<String> pare=new ArrayList<String>();
		pare.add(recive);
		pare.add(sent);
		g_mail_list.add(pare);
		set_email_item();
		adapter.notifyDataSetChanged();
		g_email.setSelection(g_mail_list.size()-1);

		if(flg.equals("true")){
			g_scenario_count++;
			scenario();		
		}
	}
	
	public void s_end_email_service(){
	}
	
	private MailListItemAdapter adapter;
	/**
	 * Rebuilds the adapter from g_mail_list each time; each entry's first item is the received
	 * text and the second the sent text.
	 */
	public void set_email_item(){
		
		List<MailListItem> list=new ArrayList<MailListItem>();

		for(int i=0;i<g_mail_list.size();i++){
			MailListItem item = new MailListItem();
			ArrayList str=(ArrayList)g_mail_list.get(i);
			item.recive=(String)(str.get(0));
			item.sent=(String)(str.get(1));
			list.add(item);
		}
		
		adapter = new MailListItemAdapter(this,0,list);
		g_email.setAdapter(adapter);
	}
	
	//センサー
	private void init_sensor() {
		g_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> list_sensor = g_sensor_manager.getSensorList(Sensor.TYPE_PROXIMITY);
		if (list_sensor.size() > 0) {
			g_sensor = list_sensor.get(0);
			g_is_sensor = g_sensor_manager.registerListener(this, g_sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(g_is_sensor)
		{
			init_sensor();
		}
		Log.v("Comment","onStart");
		Assist_Data_Util.da_saveBooleanData(this,"Now_Traning",true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(g_sensor_manager!=null)
		{
			g_sensor_manager.unregisterListener(this);
		}
		Assist_Data_Util.da_saveBooleanData(this,"Now_Traning",false);
		Log.v("Comment","onStop");
		release_alarm_mode();
	}
	
	@Override
	protected void onDestroy() {
		stopall();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Returning from a started activity schedules a 10-tick wait, after which wait_timer advances
	 * the parked step.
	 */
	@Override
	protected void onResume() {
		//別画面から戻ったときは少し待ってから次へ進む
		if(intent_flg)
		{
			g_wait_time=10;
			g_wait_flg=true;
			g_wait_count=0;
			g_interval=0;
			intent_flg=false;
		}
		super.onResume();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(g_tap_flg&&g_interval>5)
		{
			if(event.values[0]<g_sensor_level+1)
			{
				click_main();
			}
		}
	}
	/**
	 * Shows a difficulty-specific training instruction and loads that stage's clock and tap count.
	 * Difficulty 1 reads "soft", anything else "hard", indexed by scene and then "index". An empty
	 * message advances at once. Otherwise it waits for a tap. An "email" entry also appends to the
	 * mail list, which must already exist.
	 */
	private void s_traning_dialog(Map dc) {
		int index=getInteger(dc,"index");
		int mode=g_da.da_loadIntData("dificult_level",0);
		String str="hard";

		if(mode==1)
		{
			str="soft";
		}
		
		ArrayList plist=(ArrayList)g_dificult_plist.get(str);
		ArrayList stage_arr=(ArrayList)plist.get(g_scene);
		Map arr=(Map)stage_arr.get(index);
		String words=getString(arr,"msg");
		String voice=getString(arr,"path");
		
    	g_clock_time		=getInteger(arr,"time")*100;
    	g_tap_count		    =getInteger(arr,"count");
		
		try
    	{
    		if(g_language_no!=0)
    		{
    	       	words=getString(arr,"sub");
    		}
    	}catch (NullPointerException e) {
			e.printStackTrace();
		}
    	if(words==null)
    	{
    		words=getString(arr,"msg");
    	}
    	
    	String type=getString(arr,"type");
    	
    	String visible=getString(arr,"visible");
    	// A "visible" of "false" leaves the totals and display as they were, though the clock and
    	// count are still replaced.
    	if(visible==null||!visible.equals("false"))
    	{
    		g_total_time=g_clock_time;
    		g_total_count=g_tap_count;
    		g_renderer.update_clock(g_clock_time);
    		g_renderer.update_count(g_tap_count);
    	}
		
    	if(words.length()<1)
    	{
    		g_scenario_count++;
    		scenario();
    	}
    	else
    	{
    		String plus="";
	    	if(!TitleActivity.g_english_mode&&g_language_no!=0)
	    	{
	    		plus="_sub";
	    	}
	    	
    		if(type.equals("email"))
    		{
    			String mail=getString(arr,"mail"+plus);
    			ArrayList<String> pare=new ArrayList<String>();
    			pare.add(mail);
    			pare.add("");
    			g_mail_list.add(pare);
    			set_email_item();
    			adapter.notifyDataSetChanged();
    			g_email.setSelection(g_mail_list.size()-1);
    		}
    		
    		
        	ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
        	scroll.setVisibility(View.VISIBLE);
        	
        	
        	TextView textview = (TextView)this.findViewById(R.id.textview);
        	
    		
        	textview_text(textview,words);
        	g_renderer.speak_flg(false);
        	g_next_flg=false;
    		String pronunciation = getString(arr,"pronunciation");
    		int voicetime=2000;
        	if(voice.length()>0){
        		voicetime=speak_voice(voice);
        	}
        	
        	// Lip sync runs only when a pronunciation is given, for the trimmed voice time or 2000
        	// ms without a voice.
        	if(pronunciation.length()>0){
	    		g_renderer.speakstart(voicetime,pronunciation);
	    		g_renderer.speak_flg(true);    			
        	}
    	}
	}

	/**
	 * Computes points and offers to post the result, then shows the point dialog either way. In
	 * training modes the scene maps through {0,1,0,0,0}, so scene 1 stays 1 and 0, 2, 3 and 4
	 * become 0. Points are floor(p), plus floor(p*0.5) for posting, plus floor(p*bonus). For
	 * p=37.6 and bonus 0.2 that is 37+18+7=62. No consumer skips straight to the point dialog.
	 */
	private void s_show_traning_twitter() {
		
		//トレーニングの場合のシーン切替
		if(g_scenario_mode.startsWith("traning"))
		{
			int[] i={0,1,0,0,0};
			g_scene=i[g_scene];
			
		}
		
		g_alart_mode=true;
		
		float repeart_bonus=Assist_PointSystem_Util.get_day_traning_point(this,"traning_day");
		
		//ツイート分
		int twitter_pt=(int)Math.floor(g_traning_point*g_twitter_point);
		
		//金属バット分
		int kinzoku_pt=(int)Math.floor(g_traning_point*repeart_bonus);
		
		//この状態は変えない
		int total_pt=(int)Math.floor(g_traning_point)+(int)Math.floor(kinzoku_pt+twitter_pt);
		
		g_consumer = Assist_Twitter_Util.doOauth(this,false);
		
		if(g_consumer!=null){
			
		    String msg=Assist_PointSystem_Util.use_twitter(this,(g_total_time-g_clock_time)/100,g_total_count-g_tap_count,g_scene,g_scenario_mode+"_"+g_scene,total_pt);

			show_twitter_dialog(msg);
        }
        else
        {
        	push_twitter_cancel();
        }
	
	}
	
	/**
	 * Lets the player edit the prepared message. Yes posts the trimmed text and No declines; both
	 * lead to the point dialog.
	 */
	private void show_twitter_dialog(String msg) {
		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.twitter_dialog_edit, null);
		
		final EditText edit_text=(EditText)textEntryView.findViewById(R.id.twitter_edittext);
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
     		.setView(textEntryView)
     		.setCancelable(false)
     		.setPositiveButton(getText(R.string.yes),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String str=edit_text.getText().toString().trim();
					g_alart_mode=false;
		    		push_twitter_send(str);
				}
			})
		.setNeutralButton(getText(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				g_alart_mode=false;
	    		push_twitter_cancel();
			}
		}).create();
		
		edit_text.setText(msg);
		alertDialog.show();
	}
	
	/**
	 * A failed post drops the posting share before the points are shown.
	 */
	public void push_twitter_send(String text) {
		boolean flg=Assist_Twitter_Util.updateStatus(this,g_consumer,text);
		
		if(!flg)
		{
			g_twitter_point=0;
		}
		
		s_show_point_dialog();
	}
	
	/**
	 * Declining drops the posting share, so the point dialog shows only base and day bonus points.
	 */
	public void push_twitter_cancel() {
		g_twitter_point=0;
		s_show_point_dialog();
	}
	
	/**
	 * Recomputes the breakdown with the current posting multiplier and adds the total to the saved
	 * sum under the save_target key. It saves before the dialog appears; OK advances the script.
	 */
	private void s_show_point_dialog() {
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View text_layout = factory.inflate(R.layout.twitter_textview, null);
		
		final TextView kakutoku_point=(TextView)text_layout.findViewById(R.id.kakutoku_point);
		final TextView tweet_point=(TextView)text_layout.findViewById(R.id.tweet_point);
		final TextView kinzoku_point=(TextView)text_layout.findViewById(R.id.kinzoku_point);
		final TextView total_point=(TextView)text_layout.findViewById(R.id.total_point);
		final TextView all_point=(TextView)text_layout.findViewById(R.id.all_point);
		
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setIcon(R.drawable.icon)
       	.setTitle(R.string.point_title)
       	.setView(text_layout)
       	.setCancelable(false)
       	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				push_point_ok();
			}
		})
		.create();
		
		float repeart_bonus=Assist_PointSystem_Util.get_day_traning_point(this,"traning_day");
		String str=Assist_PointSystem_Util.save_target(this, g_scene);

		//ツイート分
		int twitter_pt=(int)Math.floor(g_traning_point*g_twitter_point);
		
		//金属バット分
		int kinzoku_pt=(int)Math.floor(g_traning_point*repeart_bonus);
		
		kakutoku_point.setText((int)g_traning_point+"Pt");
		tweet_point.setText(twitter_pt+"Pt");
		kinzoku_point.setText(kinzoku_pt+"Pt");
		
		//この状態は変えない
		int total_pt=(int)Math.floor(g_traning_point)+(int)Math.floor(kinzoku_pt+twitter_pt);
		
		int all_pt=Assist_Data_Util.da_loadIntData(this,str,0)+total_pt;
		
		total_point.setText(total_pt+"Pt");
		all_point.setText(all_pt+"Pt");
		
		//ポイントの更新
	    Assist_Data_Util.da_saveIntData(this,str,all_pt);

	    alertDialog.show();
	}
	
	//FREE SCENARIOのロックチェック
	private void s_check_lock() {
		//現在のアクティブを求める
		Log.v("Comment", "scene:"+g_scene);
		
		int mode=Assist_PointSystem_Util.return_mode(this,g_scene);
		
		//ロックの判定
		int active=Assist_PointSystem_Util.get_active_senario_no(this,mode);

		//現在ロック解除されているかのチェック 
		boolean lock=Assist_Data_Util.da_loadBooleanData(this,"lock_free"+active,false);
		
		//すでにロック解除されていた場合
		if(lock)
		{
			push_point_ok();
		}
		else
		{
			Map free_point_plist=read_plist("free_point.plist");
			ArrayList free_point=getArray(free_point_plist,"point");
			int free=Integer.parseInt(free_point.get(active).toString());
			
			//セーブターゲット
			String str=Assist_PointSystem_Util.save_target(this,g_scene);
			
			//現在のトータル
			int total=Assist_Data_Util.da_loadIntData(this,str);
			
			//解除ポイントに達していない場合には飛ばす
			if(total<free)
			{
				push_point_ok();
			}
			else
			{
				Map plist=read_plist("episode.plist");
				ArrayList<String> episode_title=getArray(plist,"title");
				String title=episode_title.get(active);
				
				tiny_alert_dialog(getString(R.string.lock_free_title),title);
				
				//アンロックの開放
				Assist_Data_Util.da_saveBooleanData(this,"lock_free"+active,true);
			}
		}
	}
	
	private void push_point_ok() {
		g_scenario_count++;
		scenario();
	}
	
	/**
	 * Button entry point that advances the script like a tap, without the tap checks.
	 */
	public void push_ok(View v) {
		g_scenario_count++;
		scenario();
	}
    
	/**
	 * Jumps to the next traning_point command when one is found. It shows the dialog box, clears
	 * the title text, and sets the default heroine name for the current language before running
	 * that command.
	 */
	private void skip_story() {
		
		int scenario=check_traning_point();
		
		if(scenario>-1)
		{
			ScrollView scroll=(ScrollView)this.findViewById(R.id.scroll_view);
			scroll.setVisibility(View.VISIBLE);
			view_appear(scroll,0);
			TextView appearview = (TextView)this.findViewById(R.id.appearview);
			textview_text(appearview,"");
	        g_chara_name=getString(R.string.heroine);
	        if(g_language_no!=0)
	        {
	        	g_chara_name=getString(R.string.sub_heroine);
	        }
			g_scenario_count=scenario;
	    	scenario();		
		}
	}
		
    /**
     * Searches from the current step for a "traning_point" command, stopping before the last two
     * entries, and returns its index or -1. Skipping must still be allowed. Music named on that
     * command starts if none is playing.
     */
    private int check_traning_point() {
    	if(g_skip_mode)
    	{
    	    for(int i=g_scenario_count;i<g_scenario_max-1;i++){
    	    	Map dc=(Map) g_scenario.get(i);
    	    	String comm=(String)dc.get("command");
    	    	if(comm.equals("traning_point")){
    	    		String bgm=(String)dc.get("bgm");
    	    		String str=(String)dc.get("volume");
    	    		float vol=0.1f;
    	    		if(str!=null){
    	    			vol=Float.parseFloat(str);
    	    		}
    	    		if(bgm!=null&&!g_bgm_player.isPlaying()){
    	    			bgm_play(bgm,vol);	
    	    		}
    	    		
    	    		return i;
    	    	}
    	    }	
    	}

    	return -1;
	}
	
    /**
     * Maps each script "command" string to a handler in scenario(). PAUSE and NOT_COMMAND have no
     * case there, so they park the script until a tap.
     */
    public enum Command {
    	TITLE_CALL("title_call"),
    	TITLE_REMOVE("title_remove"),
    	DIALOG("dialog"),
    	FRONTEND("frontend"),
    	BACKGROUND("background"),
    	BGM_START("bgm_start"),
    	BGM_STOP("bgm_stop"),
    	CHARACTER("character"),
    	REMOVE_CHARA("remove_chara"),
    	WAIT("wait"),
    	TRANING_INIT("traning_init"),
    	TRANING_START("traning_start"),
    	TRANING_END("traning_end"),
    	DIALOG_REMOVE("dialog_remove"),
    	SET_COUNT_VOICE("set_count_voice"),
    	TUTLIAL("tutlial"),
    	VIBRATION("start_vibration"),
    	CHARA_VISIBLE("chara_visible_flg"),
    	PAUSE("pause"),
    	TRANSPARENT_CHARACTER("transparent_character"),
    	TRANSPARENT_OFF("transparent_off"),
    	RESULT("result"),
    	FINISH("finish"),
    	SAVED_TRANING_VAL_SET("saved_traning_val_set"),
    	WAIT_VOICE_MAX("wait_voice_max"),
    	SCENARIO_VOICE_MAX("scenario_voice_max"),
    	TRANING_MESSAGE("traning_message"),
    	SET_CHARACTER_NAME("set_character_name"),
    	SET_ATO_FLG("set_ato_flg"),
    	STAFF_ROLL("staffroll"),
    	TRANING_CLICK_START("traning_click_start"),
    	EMAIL_LAYOUT("set_email_layout"),
    	MAIN_LAYOUT("set_scenario_layout"),
    	PUSH_EMAIL("push_email"),
    	EMAIL_SHOW("email_show"),
    	SOUND("sound"),
    	ZOOM_INIT("zoom_init"),
    	MOVE_CHARA("move_chara"),
    	MOVE_MIDDLE("move_middle"),
    	INIT_MIDDLE("init_middle"),
    	CHANGE_SEPIA("change_sepia"),
    	TRANING_DIALOG("traning_dialog"),
    	TRANING_TWITTER("traning_twitter"),
    	TRANING_SELECT("traning_select"),
    	NEXT_SCENARIO_TITLE("next_scenario_title"),
    	CLEAR_BONUS("clear_bonus"),
    	CHECK_LOCK("check_lock"),
    	TRANING_POINT("traning_point"),
    	DESTROY("destroy"),
    	TRANING_DEBUG_MESSAGE("traning_debug_message"),
    	NOT_COMMAND("")
    	;
    	
    	private final String name;
    	private Command(final String name){this.name = name;}
    	public String toString(){return name;}
    	/**
    	 * A linear search by string. Unknown names, and null, give NOT_COMMAND rather than null,
    	 * so the switch in scenario() never receives null.
    	 */
    	public static Command toCommand(final String name) {
			Command result = null;
			for (Command command : Command.values()) {
				if(command.toString().equals(name)) {
					result = command;
					break;
				}
			}
			if (result == null) {
				result = NOT_COMMAND;
			}
			return result;
    	}
		
	}
}
