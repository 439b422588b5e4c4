/*
 * Draws a layered 2D scene with OpenGL ES 1.0 and drives its animations from Android Handlers. The
 * layers are a background, a five-part character, a middle layer, timer and count digits, optional
 * scrolling staff credits, an overlay and a front layer. onSurfaceCreated loads every drawable
 * named in the constructor lists as a texture, sizes the layers with a scale that fits a 640x960
 * design area to the screen, then calls the activity's texture_load_complete by reflection. Until
 * that has run the layer objects are null, so the public setters and timers that touch them must
 * wait for it. Those setters and Handler callbacks only change shared index and target fields, and
 * onDrawFrame reads them on every frame.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements GLSurfaceView.Renderer {

	/**
	 * Character layers in drawing order: 0 body, 1 eye, 2 mouth, 3 brow, 4 cheek; most methods
	 * here treat the five together.
	 */
	private MyTarget[] g_targets = new MyTarget[5];
	/**
	 * Eight timer slots as digit, digit, colon, digit, digit, colon, digit, digit; the colon slots
	 * always draw texture 10.
	 */
	private MyTarget[] g_timer_targets = new MyTarget[8];
	/**
	 * Three count digits plus a fourth slot that renderMain always draws with texture 10.
	 */
	private MyTarget[] g_count_targets = new MyTarget[4];
	private MyTarget[] g_ato_targets = new MyTarget[1];
	private MyTarget g_background;
	private MyTarget g_frontend;
	private MyTarget g_middle;
	/**
	 * Screen size copied from the activity in onSurfaceCreated; onSurfaceChanged does not update
	 * it.
	 */
	private int g_width;
	private int g_height;
	/**
	 * Offset that centres the scaled 640x960 design area on the screen; negative when the scaled
	 * area is larger than the screen on that axis.
	 */
	private float g_vx;
	private float g_vy;

	/**
	 * Timer digits minutes-tens, minutes, seconds-tens, seconds, hundredths-tens, hundredths, each
	 * used as an index into g_time_texture.
	 */
	private int[] g_timer = new int[6];
	/**
	 * renderMain reads only entries 0 to 2, filled by update_count.
	 */
	private int[] g_count = new int[5];
	/**
	 * Texture id arrays, one slot per resource name at the same list position, plus one spare slot
	 * that stays 0.
	 */
	private int[] g_background_texture;
	private int[] g_frontend_texture;
	private int[] g_base_texture;
	private int[] g_eye_exture;
	private int[] g_mouth_texture;
	private int[] g_mayu_texture;
	private int[] g_cheek_texture;
	private int[] g_time_texture;
	private int[] g_count_texture;
	private int[] g_ato_texture;
	/**
	 * new Handler() binds to the Looper of the thread that builds the renderer, so all four
	 * animation loops run on that thread, not on the GL thread.
	 */
	private Handler g_mouth_handler = new Handler();
	private Handler g_eye_handler = new Handler();
	private Handler g_vibrate_handler = new Handler();
	private Handler g_zoom_handler = new Handler();
	private boolean g_zoom_mode=false;
	private Runnable g_zoom_runnable = null;
	/**
	 * Each g_now_* part index is absolute: the per-base offset from the matching g_*_add array
	 * plus the part number passed by the caller.
	 */
	private int g_now_base = 0; // 現在のベースtexture
	private int g_now_eye = 0; // 現在の目texture
	private int g_now_mouth = 0; // 現在の口texture
	private int g_now_mayu = 0; // 現在の眉texture
	private int g_now_cheek = 0; // 現在の頬texture
	private int g_now_background = 0; // 現在の背景texture
	private int g_now_middle = 0; // 現在の中間texture
	private int g_now_frontend = 0; // 現在の前面texture
	/**
	 * Passed to g_frontend.fade once per frame after drawing.
	 */
	private float g_fade_speed = 0;
	private int g_default_mouth = 0;	//通常時の口
	private int g_blink_interval = 100;	//まばたき間隔
	private int g_zoom_interval = 50;	//ズーム間隔
	/**
	 * Each character is one digit choosing an eye frame; read a step at a time by the eye loop.
	 */
	private String g_eyemotion="";	//目の動き
	private int g_chlen = 0;	//目の動き文字数
	/**
	 * Scale from the 640x960 design area to the screen, set in onSurfaceCreated; layout sizes are
	 * multiplied by it.
	 */
	private float g_per = 0;	//ベースサイズに対する割合
	private boolean g_speak_flg = false;	//口再生中
	private boolean g_transparent = false;	//キャラ透過フラグ
	private ArrayList g_backarr;
	private ArrayList g_basearr;
	private ArrayList g_mayuarr;
	private ArrayList g_eyearr;
	private ArrayList g_moutharr;
	private ArrayList g_cheekarr;
	private ArrayList g_frontarr;
	private ArrayList g_timearr;
	private ArrayList g_countarr;
	private ArrayList g_atoarr;
	/**
	 * Offset arrays indexed by g_now_base, so each body can own its own range of part textures.
	 */
	private int[] g_mayu_add;
	private int[] g_eye_add;
	private int[] g_cheek_add;
	private int[] g_mouth_add;
	private boolean g_ato = true;	//あとXX

	/**
	 * At most 22 credits; a longer staff list overruns this array in init_data.
	 */
	private MyTarget[] g_staff_targets = new MyTarget[22]; //スタッフクレジット用
	private int[] g_staff_texture;	//スタッフクレジット
	private ArrayList g_staffarr=null;
	/**
	 * Set by start_staff_roll and cleared in renderMain once the roll ends.
	 */
	private boolean g_staff_roll = false;
	
	private Runnable g_mouth_runnable;
	private Runnable g_eye_runnable;
	private Runnable g_vibrate_runnable;
	

	private Context g_context;


	/**
	 * Keeps the given lists and offset arrays by reference; textures are loaded from them only in
	 * onSurfaceCreated.
	 */
	public MyRenderer(Context context
			,ArrayList back_arr	//背景
			,ArrayList base_arr	//本体
			,ArrayList mayu_arr	//眉
			,ArrayList eye_arr	//目
			,ArrayList mouth_arr //口
			,ArrayList cheek_arr	//頬
			,ArrayList front_arr	//前面
			,ArrayList time_arr	//タイマー
			,ArrayList count_arr	//カウント
			,ArrayList ato_arr	//あとXX
			,ArrayList staff_arr	//スタッフクレジット
			,int[] mayu_add
			,int[] eye_add
			,int[] cheek_add
			,int[] mouth_add
	) {
		g_context = context;
		g_backarr = back_arr;
		g_basearr = base_arr;
		g_mayuarr = mayu_arr;
		g_eyearr = eye_arr;
		g_moutharr = mouth_arr;
		g_cheekarr = cheek_arr;
		g_frontarr = front_arr;
		g_timearr = time_arr;
		g_countarr = count_arr;
		g_atoarr = ato_arr;
		g_staffarr = staff_arr;
		g_mayu_add = mayu_add;
		g_eye_add = eye_add;
		g_cheek_add = cheek_add;
		g_mouth_add = mouth_add;
	}


	/**
	 * Same as the other constructor but leaves g_staffarr null, which turns off credit textures
	 * and credit drawing.
	 */
	public MyRenderer(Context context
			,ArrayList back_arr	//背景
			,ArrayList base_arr	//本体
			,ArrayList mayu_arr	//眉
			,ArrayList eye_arr	//目
			,ArrayList mouth_arr //口
			,ArrayList cheek_arr	//頬
			,ArrayList front_arr	//前面
			,ArrayList time_arr	//タイマー
			,ArrayList count_arr	//カウント
			,ArrayList ato_arr	//あとXX
			,int[] mayu_add
			,int[] eye_add
			,int[] cheek_add
			,int[] mouth_add
		) {
		g_context = context;
		g_backarr = back_arr;
		g_basearr = base_arr;
		g_mayuarr = mayu_arr;
		g_eyearr = eye_arr;
		g_moutharr = mouth_arr;
		g_cheekarr = cheek_arr;
		g_frontarr = front_arr;
		g_timearr = time_arr;
		g_countarr = count_arr;
		g_atoarr = ato_arr;
		g_mayu_add = mayu_add;
		g_eye_add = eye_add;
		g_cheek_add = cheek_add;
		g_mouth_add = mouth_add;
	}

	public void speakstart(int voicetime, String voicetext) {
		// Integer division spreads the voice time over the characters: 1200 ms with "0120" gives
		// 300 ms per character. An empty text throws ArithmeticException here.
		final int intervaltime = voicetime / voicetext.length();

		final String voice = voicetext;
		final int chlen = voicetext.length();

		// Cancels any mouth loop still running so two loops never change the mouth at once.
		g_mouth_handler.removeCallbacks(g_mouth_runnable);
		g_mouth_runnable = new Runnable() {
			private int count = 0;
			@Override
			public void run() {
				// Each character must be a single digit or parseInt throws; the loop ends when the
				// text runs out or speaking has been switched off, and then it restores the
				// default mouth.
				if (count <= chlen-1 && g_speak_flg) {
					String str = voice.substring(count, count + 1);
					nowMouth(Integer.parseInt(str));
				} else {
					nowMouth(g_default_mouth);
					g_mouth_handler.removeCallbacks(g_mouth_runnable);
					return;
				}
				count++;
				g_mouth_handler.postDelayed(g_mouth_runnable, intervaltime);
			}

		};

		//...1回目の実行を遅らせる(msec)...
		g_mouth_handler.postDelayed(g_mouth_runnable, intervaltime);

		// Shows the first mouth shape at once instead of waiting a full interval.
		String str = voice.substring(0,1);
		nowMouth(Integer.parseInt(str));

	}

	public void eyetimer(String eyetext) {
		// Kept in fields rather than locals so nowEye can replace the motion while a loop is
		// pending.
		g_chlen = eyetext.length();
		g_eyemotion=eyetext; //目の動きをセット

		g_eye_runnable = new Runnable() {
			private int count = 0;
			@Override
			public void run() {
				// g_chlen is reread on every run, so a later change to it alters when this loop
				// stops.
				if (count > g_chlen-1) {
					g_eye_handler.removeCallbacks(g_eye_runnable);
				}else {
					changeeye(g_eyemotion,count);
					g_eye_handler.postDelayed(g_eye_runnable, g_blink_interval);
				}
				count++;
			}																					
		};

		// An empty motion string posts nothing and leaves the eye unchanged.
		if (g_chlen>0){
			g_eye_handler.postDelayed(g_eye_runnable, g_blink_interval);
			changeeye(g_eyemotion, 0);
		}
	}

	
	public void stopEye() {
		g_eye_handler.removeCallbacks(g_eye_runnable);
	}
	

	public void zoom_timer() {		//Interval間隔で全体ズーム

		// Cancels the previous zoom loop so repeated calls never stack two loops.
		if(g_zoom_runnable!=null) {
			g_zoom_handler.removeCallbacks(g_zoom_runnable);
			g_zoom_runnable = null;
		}

		
		g_zoom_runnable = new Runnable() {
			@Override
			public void run() {
				// Only the body layer's mZoom decides when the loop stops; the other layers are
				// stepped together with it.
				if(g_targets[0].mZoom<=0) {
					g_zoom_handler.removeCallbacks(g_zoom_runnable);
					g_zoom_runnable = null;
				}else {
					g_targets[0].zoom();
					g_targets[1].zoom();
					g_targets[2].zoom();
					g_targets[3].zoom();
					g_targets[4].zoom();
					g_background.zoom();
					g_middle.zoom();
					
					g_zoom_handler.postDelayed(g_zoom_runnable, g_zoom_interval);
				}
			}																					
		};
			
		g_zoom_handler.postDelayed(g_zoom_runnable, g_zoom_interval);

		// Applies the first zoom step immediately; later steps follow every g_zoom_interval ms (50
		// by default).
		g_targets[0].zoom();
		g_targets[1].zoom();
		g_targets[2].zoom();
		g_targets[3].zoom();
		g_targets[4].zoom();
		g_middle.zoom();
		g_background.zoom();
	}


	/**
	 * Leaves g_zoom_runnable set; zoom_timer clears it on its next call.
	 */
	public void stopzoom() {
		g_zoom_handler.removeCallbacks(g_zoom_runnable);
	}
	
	private void changeeye(String eyemotion, int pos) {
		// xxxxxxxx
		//      ↑1文字(1桁だけ適用)
		String str = eyemotion.substring(pos,pos+1);
		// Adds the digit at pos to the current body's eye offset: offset 8 and character '3'
		// select eye texture 11. pos must be inside the string.
		g_now_eye = g_eye_add[g_now_base] + Integer.parseInt(str);
	}

	// Now 変更ルーチン
	public void nowEye(int mc) {
		// Stops the eye loop so the fixed eye set here is not overwritten.
		g_eye_handler.removeCallbacks(g_eye_runnable);
		g_now_eye = g_eye_add[g_now_base] + mc;
		// Joins two copies of the absolute index as text, e.g. index 5 gives "55".
		g_eyemotion=""+g_now_eye+g_now_eye;
		g_chlen=2;
	}
	public void nowMayu(int mc) {
		g_now_mayu = g_mayu_add[g_now_base] + mc;
	}
	public void nowBase(int mc) {
		// Changes only the body; eye, mouth, brow and cheek keep indices computed from the old
		// body's offsets until their own setters run again.
		g_now_base = mc;
	}
	
	public void nowMouth(int mc) {
		g_now_mouth = g_mouth_add[g_now_base] + mc;
	}
	public void nowCheek(int mc) {
		g_now_cheek = g_cheek_add[g_now_base] + mc;
	}

	public void finish_loop() {
		// Stops the eye and mouth loops only; zoom and vibrate loops keep running.
		stopEye();
		g_mouth_handler.removeCallbacks(g_mouth_runnable);
	}
	
	public void speak_flg(boolean flg) {
		g_speak_flg = flg;
		g_speak_flg = true;
		// Switching off cancels the mouth loop and restores the default mouth at once.
		if(flg==false) {
			g_mouth_handler.removeCallbacks(g_mouth_runnable);
			nowMouth(g_default_mouth);
		}
	}
	
	public void default_mouth(int mc) {
		g_default_mouth = mc;
	}

	public void background_change(int mc) {
		g_now_background = mc;		
	}
	
	
	public void frontend_change(int mc) {
		g_now_frontend = mc;		
	}
	
	public void frontend_appear(int mc, float sp) {
		// Alpha and the three colour factors get the same value, matching the premultiplied blend
		// set up in renderMain.
		g_frontend.mAlpha = mc;
		g_frontend.mRDark = mc;
		g_frontend.mGDark = mc;
		g_frontend.mBDark = mc;
		g_fade_speed = sp;
	}
	
	
	public void middle_change(int mc) {
		g_now_middle = mc;		
	}
	
	public void middle_alpha(float mc) {
		g_middle.mAlpha = mc;
		g_middle.mRDark = mc;
		g_middle.mGDark = mc;
		g_middle.mBDark = mc;
	}


	public void set_ato_flg(boolean flg) {		//あとXXの出現フラグセット
		g_ato = flg;
	}
	
	
	public void chara_appear(int mc) {	//キャラ出現
		// Ignored while transparent mode is on, since transpare overwrites these values on every
		// frame.
		if(g_transparent==false) {
			for(int i=0;i<g_targets.length;i++) {
				g_targets[i].mAlpha = mc;
				g_targets[i].mRDark = mc;
				g_targets[i].mGDark = mc;
				g_targets[i].mBDark = mc;
			}
		}
	}
	
	public void clock_appear(int mc,float sp) { //カウント用タイマー出現
		for(int i=0;i<g_timer_targets.length;i++) {
			g_timer_targets[i].mAlpha = mc;
			g_timer_targets[i].mRDark = mc;
			g_timer_targets[i].mGDark = mc;
			g_timer_targets[i].mBDark = mc;
		}
	}
	
	public void count_appear(int mc,float sp) {	  //カウント用カウント出現
		for(int i=0;i<g_count_targets.length;i++) {
			g_count_targets[i].mAlpha = mc;
			g_count_targets[i].mRDark = mc;
			g_count_targets[i].mGDark = mc;
			g_count_targets[i].mBDark = mc;
		}
		
		// The overlay slot gets 0 when it is switched off, so it stays invisible even while the
		// digits appear.
		if(g_ato==false) {mc=0;}	//あとXXが不要なら透明度を0に
		
		g_ato_targets[0].mAlpha = mc;
		g_ato_targets[0].mRDark = mc;
		g_ato_targets[0].mGDark = mc;
		g_ato_targets[0].mBDark = mc;
	}

	
	public void update_clock(int mc) {		//カウント用タイマー更新

		// mc is in hundredths of a second: 12345 gives min 2, z_min 345, sec 3, msec 45, so the
		// digits are 0,2,0,3,4,5. Each digit stays within 0 to 9 only while mc is between 0 and
		// 599999.
		int min=mc/6000;
		int z_min=mc%6000;
		int sec=z_min/100;
		int msec=z_min%100;
		
		g_timer[0] = min/10;
		g_timer[1] = min%10;
		g_timer[2] = sec/10;
		g_timer[3] = sec%10;
		g_timer[4] = msec/10;
		g_timer[5] = msec%10;

	}
	
	public void update_count(int mc) {		//カウント用カウント更新
		
		// %3d pads on the left with spaces: 7 gives "  7", so first and second become 11 and third
		// becomes 7. The three-character split fits values from 0 to 999; a negative value puts
		// '-' into parseInt, which throws.
		String str = String.format("%3d",mc);
		String str1 = str.substring(0,1);
		String str2 = str.substring(1,2);
		String str3 = str.substring(2,3);
		int first;int second;int third;
		if(str1.equals(" ")) {first=11;}else{first=Integer.parseInt(str1);}
		if(str2.equals(" ")) {second=11;}else{second=Integer.parseInt(str2);}
		third=Integer.parseInt(str3);

		g_count[0] = first;
		g_count[1] = second;
		g_count[2] = third;
		
	}
	
	
	
	public void blink_speed(int mc) {
		g_blink_interval = mc;
	}
	

	public void transparent_character() {	//透過フラグ切り替え
		// Only flips the flag; renderMain applies it through transpare on every frame.
		g_transparent = !g_transparent;
	}

	private void transpare(boolean flg) {	//透過処理本体
		// When false nothing is restored here; the layers keep these reduced values until
		// chara_appear or style_change sets them again. The brow layer gets half the value of the
		// others.
		if(flg) {
		//透明度(mAlpha)を0.0～1.0の範囲で指定
			g_targets[0].mAlpha = 0.3f;
			g_targets[1].mAlpha = 0.3f;
			g_targets[2].mAlpha = 0.3f;
			g_targets[3].mAlpha = 0.15f;
			g_targets[4].mAlpha = 0.3f;
			
		//透明度(mRDark,mGDark,mBDark)を0.0～1.0の範囲で指定
			g_targets[0].mRDark = 0.3f;
			g_targets[1].mRDark = 0.3f;
			g_targets[2].mRDark = 0.3f;
			g_targets[3].mRDark = 0.15f;
			g_targets[4].mRDark = 0.3f;
			g_targets[0].mGDark = 0.3f;
			g_targets[1].mGDark = 0.3f;
			g_targets[2].mGDark = 0.3f;
			g_targets[3].mGDark = 0.15f;
			g_targets[4].mGDark = 0.3f;
			g_targets[0].mBDark = 0.3f;
			g_targets[1].mBDark = 0.3f;
			g_targets[2].mBDark = 0.3f;
			g_targets[3].mBDark = 0.15f;
			g_targets[4].mBDark = 0.3f;
		}
	}
	
	
	public void vibrate_timer(int repeat) {
		final int repeat_count = repeat;

		// Every 50 ms the runnable shakes the layers with a new random offset, repeat times, then
		// puts them back at horizontal g_vx and vertical 0. With repeat 0 the first run only does
		// this reset.
		g_vibrate_runnable = new Runnable() {
			private int count = 0;
			@Override
			public void run() {
				if (count > repeat_count-1) {
					g_targets[0].vX = g_vx;
					g_targets[0].vY = 0;
					g_targets[1].vX = g_vx;
					g_targets[1].vY = 0;
					g_targets[2].vX = g_vx;
					g_targets[2].vY = 0;
					g_targets[3].vX = g_vx;
					g_targets[3].vY = 0;
					g_targets[4].vX = g_vx;
					g_targets[4].vY = 0;
					g_background.vX = g_vx;
					g_background.vY = 0;
					g_vibrate_handler.removeCallbacks(g_vibrate_runnable);
				}else{
					vibrate_frame();
					g_vibrate_handler.postDelayed(g_vibrate_runnable, 50);
				}
				count++;
			}																					
		};
		g_vibrate_handler.postDelayed(g_vibrate_runnable, 50);
	}
	
	
	/**
	 * One shared offset moves the five character layers and the background together; the middle
	 * layer is not shaken.
	 */
	private void vibrate_frame() {
		float vx;
		float vy;
		vx=randVal(30);
		vy=randVal(30);
		g_targets[0].vX = vx;
		g_targets[0].vY = vy;
		g_targets[1].vX = vx;
		g_targets[1].vY = vy;
		g_targets[2].vX = vx;
		g_targets[2].vY = vy;
		g_targets[3].vX = vx;
		g_targets[3].vY = vy;
		g_targets[4].vX = vx;
		g_targets[4].vY = vy;
		g_background.vX = vx;
		g_background.vY = vy;
	}

	private float randVal(int v) {
		Random rnd = new Random();
		// nextInt(2v) gives 0 to 2v-1, so the result lies between -v and v-1: for 30, from -30 to
		// 29. v must be positive.
		float val = rnd.nextInt(v*2);
		val -= v;
		return val;
	}
	
	
	public void style_change(ArrayList base_arr,ArrayList mayu_arr,ArrayList eye_arr,ArrayList cheek_arr,ArrayList mouth_arr) {

		//配列を倍率で調整
		float[] base = new float[4];
		// Each list must hold at least four numeric strings, laid out like the arrays in
		// init_data, e.g. {640*g_per, 960*g_per, 0, 0} for the full design area.
		float[] mayu = new float[4];
		float[] eye = new float[4];
		float[] cheek = new float[4];
		float[] mouth = new float[4];
		
		for(int i=0;i<4;i++) {
			base[i] = Integer.parseInt((String) base_arr.get(i)) * g_per;
			mayu[i] = Integer.parseInt((String) mayu_arr.get(i)) * g_per;
			eye[i] = Integer.parseInt((String) eye_arr.get(i)) * g_per;
			cheek[i] = Integer.parseInt((String) cheek_arr.get(i)) * g_per;
			mouth[i] = Integer.parseInt((String) mouth_arr.get(i)) * g_per;
		}
		
		// Rebuilds every layer with the body layer's current alpha, so a change of style keeps the
		// present visibility.
		float alpha = g_targets[0].mAlpha;
		
		// The arguments come in as body, brow, eye, cheek, mouth, but each is set on the layer
		// index renderMain draws it with.
		g_targets[0].set(g_vx, g_vy, base,		alpha,alpha);
		g_targets[1].set(g_vx, g_vy, eye,		alpha,alpha);
		g_targets[2].set(g_vx, g_vy, mouth,		alpha,alpha);
		g_targets[3].set(g_vx, g_vy, mayu,		alpha,alpha);
		g_targets[4].set(g_vx, g_vy, cheek,		alpha,alpha);
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glViewport(0, 0, g_width, g_height);
	    // The orthographic projection below puts top at 0 and bottom at g_height, so coordinates
	    // are screen pixels with the origin at the top left.
	    gl.glMatrixMode(GL10.GL_PROJECTION);
	    gl.glLoadIdentity();
	    //直交投影(2D表示)で、(0,0)-(スクリーン横サイズ, スクリーン縦サイズ)
	    gl.glOrthof(0f, g_width, g_height, 0f, 0.5f, -0.5f);
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();
	    gl.glClearColor(1f, 1f, 1f, 1f);
	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    
		renderMain(gl);
	}
	
	/**
	 * Draws in painter's order, later calls on top: background, character, middle, timer, count,
	 * credits, overlay, front.
	 */
	public void renderMain(GL10 gl) {
		
// 背景描画
	    //0番目にある背景画像をg_now_backgroundの番号に書き換えるだけ
	    g_background.draw(gl,g_background_texture[g_now_background]);

// 立ち絵描画
        //透明度描画を有効
        gl.glEnable(GL10.GL_BLEND);
        // Runs before the character is drawn so transparent mode overrides any alpha set elsewhere
        // during that frame.
        transpare(g_transparent);
   	    // GL_ONE with GL_ONE_MINUS_SRC_ALPHA expects colour already multiplied by alpha; the
   	    // setters in this class keep the three colour factors equal to mAlpha.
   	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    
	    g_targets[0].draw(gl,g_base_texture[g_now_base]);      //本体
	    g_targets[1].draw(gl,g_eye_exture[g_now_eye]);         //目
	    g_targets[2].draw(gl,g_mouth_texture[g_now_mouth]);    //口
	    g_targets[3].draw(gl,g_mayu_texture[g_now_mayu]);      //眉
	    g_targets[4].draw(gl,g_cheek_texture[g_now_cheek]);    //頬

// 中間描画
	    g_middle.draw(gl,g_background_texture[g_now_middle]);

// タイム描画
	    g_timer_targets[0].draw(gl,g_time_texture[g_timer[0]]);    //1桁目
	    // Digits index g_time_texture directly, so entries 0 to 9 must be the digit images in
	    // order.
	    g_timer_targets[1].draw(gl,g_time_texture[g_timer[1]]);    //2桁目
	    g_timer_targets[2].draw(gl,g_time_texture[10]);    		   //:    
	    g_timer_targets[3].draw(gl,g_time_texture[g_timer[2]]);    //3桁目
	    g_timer_targets[4].draw(gl,g_time_texture[g_timer[3]]);    //4桁目
	    g_timer_targets[5].draw(gl,g_time_texture[10]);    		   //:    
	    g_timer_targets[6].draw(gl,g_time_texture[g_timer[4]]);    //5桁目
	    g_timer_targets[7].draw(gl,g_time_texture[g_timer[5]]);    //6桁目

// カウント描画
	    g_count_targets[0].draw(gl,g_count_texture[g_count[0]]);  //1桁目
	    // Index 11, used by update_count for blank leading positions, must exist in the count
	    // texture list.
	    g_count_targets[1].draw(gl,g_count_texture[g_count[1]]);  //2桁目
	    g_count_targets[2].draw(gl,g_count_texture[g_count[2]]);  //3桁目
	    g_count_targets[3].draw(gl,g_count_texture[10]);

// staff描画
	    if(g_staffarr!=null) {
		    // Each frame draws and moves every credit; the roll needs at least two credits, since
		    // ct would otherwise be negative.
		    if(g_staff_roll==true) {
			    for(int i=0;i<g_staffarr.size();i++) {
					g_staff_targets[i].draw(gl,g_staff_texture[i]);
					g_staff_targets[i].move();
			    }
			    // Watches the last regular credit (size-2); when it reaches its limit the roll
			    // stops and the activity is notified, leaving the final credit where it is.
			    int ct=g_staffarr.size()-2;
			    if(g_staff_targets[ct].mY<=g_staff_targets[ct].mLimit) {
			    	g_staff_roll=false;
			    	staff_roll_end();
			    }
	    	}
	    }


// あとXX描画
	    g_ato_targets[0].draw(gl,g_ato_texture[0]);

// 前面描画
	    g_frontend.draw(gl,g_frontend_texture[g_now_frontend]);
	    // Runs once per drawn frame, so the front layer's fade rate depends on the frame rate.
	    g_frontend.fade(g_fade_speed);
	    
	    gl.glDisable(GL10.GL_BLEND);
	}
	

	
	public void change_sepia() {
		// The middle layer is not included.
		g_targets[0].sepia();
		g_targets[1].sepia();
		g_targets[2].sepia();
		g_targets[3].sepia();
		g_targets[4].sepia();
		g_background.sepia();
	}
	


	public void traning_zoom(float speed,float max,float center_point,boolean mode,float percent) {
		// The character layers zoom about the horizontal centre of the screen and the given
		// vertical point.
		float mzoomSpeed = speed * 4.0f;
		
		g_targets[0].mCenterPointX = g_width/2.0f;	//中心点X
		g_targets[1].mCenterPointX = g_width/2.0f;
		g_targets[2].mCenterPointX = g_width/2.0f;
		g_targets[3].mCenterPointX = g_width/2.0f;
		g_targets[4].mCenterPointX = g_width/2.0f;
		
		g_targets[0].mCenterPointY = center_point;	//中心点Y
		g_targets[1].mCenterPointY = center_point;
		g_targets[2].mCenterPointY = center_point;
		g_targets[3].mCenterPointY = center_point;
		g_targets[4].mCenterPointY = center_point;
		
		g_targets[0].mZoomSpeed = mzoomSpeed;	//スピード
		g_targets[1].mZoomSpeed = mzoomSpeed;
		g_targets[2].mZoomSpeed = mzoomSpeed;
		g_targets[3].mZoomSpeed = mzoomSpeed;
		g_targets[4].mZoomSpeed = mzoomSpeed;
		
		g_targets[0].mZoomMax = max;	//最大率
		g_targets[1].mZoomMax = max;
		g_targets[2].mZoomMax = max;
		g_targets[3].mZoomMax = max;
		g_targets[4].mZoomMax = max;
		
		// The background and middle scale both speed and extra zoom by percent as a fraction: max
		// 150 with percent 2 gives 200, and with 1 they match the character.
		if(mode){
			g_background.mCenterPointX = g_width/2.0f;
			g_background.mCenterPointY = center_point;
			g_background.mZoomSpeed = mzoomSpeed * percent;	//100%なら同じ、200%ならwidth/2 heightに合わせてズームでOK
			g_background.mZoomMax = (max - 100.0f) * percent + 100.0f;
			
			g_middle.mCenterPointX = g_width/2.0f;
			g_middle.mCenterPointY = center_point;
			g_middle.mZoomSpeed = mzoomSpeed * percent;	//100%なら同じ、200%ならwidth/2 heightに合わせてズームでOK
			g_middle.mZoomMax = (max - 100.0f) * percent + 100.0f;
			
		}

	}


	public void move_chara(float speed,float max_x,float max_y) {
		
		// Only the character gets a vertical speed; the background receives just the vertical
		// limit.
		g_targets[0].m_move_speed_y = speed;	//スピード
		g_targets[1].m_move_speed_y = speed;
		g_targets[2].m_move_speed_y = speed;
		g_targets[3].m_move_speed_y = speed;
		g_targets[4].m_move_speed_y = speed;

		g_background.m_move_y_max = max_y;
		g_targets[0].m_move_y_max = max_y;	//最大率
		g_targets[1].m_move_y_max = max_y;
		g_targets[2].m_move_y_max = max_y;
		g_targets[3].m_move_y_max = max_y;
		g_targets[4].m_move_y_max = max_y;
		g_background.m_move_y_max = max_y;
		
	}

	
	/**
	 * Puts every layer back to zoom 100, no offset and no speed, with the zoom centre at the top
	 * middle of the screen.
	 */
	public void traning_init() {
		
		g_targets[0].mCenterPointX = g_width/2.0f;	//中心点X
		g_targets[1].mCenterPointX = g_width/2.0f;
		g_targets[2].mCenterPointX = g_width/2.0f;
		g_targets[3].mCenterPointX = g_width/2.0f;
		g_targets[4].mCenterPointX = g_width/2.0f;
		g_background.mCenterPointX = g_width/2.0f;
		
		g_targets[0].mCenterPointY = 0;	//中心点Y
		g_targets[1].mCenterPointY = 0;
		g_targets[2].mCenterPointY = 0;
		g_targets[3].mCenterPointY = 0;
		g_targets[4].mCenterPointY = 0;
		g_background.mCenterPointY = 0;

		g_targets[0].mZoomSpeed = 0;
		g_targets[1].mZoomSpeed = 0;
		g_targets[2].mZoomSpeed = 0;
		g_targets[3].mZoomSpeed = 0;
		g_targets[4].mZoomSpeed = 0;
		g_background.mZoomSpeed = 0;

		g_targets[0].mZoom = 100;
		g_targets[1].mZoom = 100;
		g_targets[2].mZoom = 100;
		g_targets[3].mZoom = 100;
		g_targets[4].mZoom = 100;
		g_background.mZoom = 100;

		g_targets[0].m_move_x = 0;
		g_targets[1].m_move_x = 0;
		g_targets[2].m_move_x = 0;
		g_targets[3].m_move_x = 0;
		g_targets[4].m_move_x = 0;
		g_background.m_move_x = 0;

		g_targets[0].m_move_y = 0;
		g_targets[1].m_move_y = 0;
		g_targets[2].m_move_y = 0;
		g_targets[3].m_move_y = 0;
		g_targets[4].m_move_y = 0;
		g_background.m_move_y = 0;

		g_targets[0].m_move_speed_x = 0;	//スピード
		g_targets[1].m_move_speed_x = 0;
		g_targets[2].m_move_speed_x = 0;
		g_targets[3].m_move_speed_x = 0;
		g_targets[4].m_move_speed_x = 0;
		g_background.m_move_speed_x = 0;
		
		g_targets[0].m_move_speed_y = 0;	//スピード
		g_targets[1].m_move_speed_y = 0;
		g_targets[2].m_move_speed_y = 0;
		g_targets[3].m_move_speed_y = 0;
		g_targets[4].m_move_speed_y = 0;
		g_background.m_move_speed_y = 0;
		
		g_middle.mCenterPointX = g_width/2.0f;
		g_middle.mCenterPointY = 0;
		g_middle.mZoomSpeed = 0;
		g_middle.mZoom = 100;
		g_middle.m_move_x = 0;
		g_middle.m_move_y = 0;
		g_middle.m_move_speed_y = 0;
	}
	
	public void move_middle(float speed,float left,float top,float width,float height) {
		// The strip starts at the bottom of the screen, and its limit lets it rise until its whole
		// scaled height has passed: height 960, g_per 1.5, g_vy -60 gives -1380.
		float[] roll_size = {width*g_per,height*g_per,left*g_per,g_height};
		g_middle.set(g_vx, g_vy, roll_size		,1,1);
		
		g_middle.m_move_speed_y  = speed;	//スピード
		g_middle.m_move_y_max = -height*g_per-g_vy;		//最大率
	}

	public void init_middle() {
		// Restores the middle layer to the full design area at the origin.
		float[] roll_size = {640*g_per,960*g_per,0,0};
		g_middle.set(g_vx, g_vy, roll_size		,1,1);
	}


	/**
	 * Intentionally empty: layout is computed once from the activity's display size in
	 * onSurfaceCreated.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	/**
	 * GLSurfaceView calls this on its GL thread, again after the EGL context is lost; each call
	 * reloads textures, rebuilds every layer and resets the digits. The context must be a
	 * NenshoActivity or the cast throws.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("Comment","SurfaceCreated");
		load_textures(gl);

		NenshoActivity activity = (NenshoActivity)g_context;
		g_width = activity.g_disp_w;
		g_height = activity.g_disp_h;
		
		//アスペクト比を維持し、縦横の倍率の大きい方を採用
		float per_h = activity.g_disp_w/640.0f;
		// Taking the larger ratio makes the design area cover the screen: 1080x1920 gives per_h
		// 1.6875 and per_v 2.0, so g_per is 2.0 and g_vx is (1080-1280)/2 = -100 while g_vy is 0.
		float per_v = activity.g_disp_h/960.0f;
		
		g_per = (per_h<per_v)?per_v:per_h;
		
		
		g_vx=(g_width-g_per*640)/2;
		g_vy=(g_height-g_per*960)/2;

		
		init_data();

        Method method;
		try {
			// Reflection failures are only printed, so a missing method leaves the activity
			// uninformed without stopping rendering.
			method = NenshoActivity.class.getMethod ("texture_load_complete");
			method.invoke (g_context);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	void load_textures(GL10 gl) {
		
		// Each array gets one slot beyond its list, so the slot after the last name always holds
		// 0.
		g_background_texture = new int[g_backarr.size() + 1]; 			//背景
		g_frontend_texture = new int[g_frontarr.size() + 1]; 			//前面
		g_base_texture = new int[g_basearr.size() + 1]; 				//本体
		g_eye_exture = new int[g_eyearr.size() +1];		 				//目
		g_mouth_texture = new int[g_moutharr.size() + 1]; 				//口
		g_mayu_texture = new int[g_mayuarr.size() + 1]; 				//眉
		g_cheek_texture = new int[g_cheekarr.size() + 1]; 				//頬
		g_time_texture = new int[g_timearr.size() + 1]; 				//タイム
		g_count_texture = new int[g_countarr.size() + 1]; 				//カウント
		g_ato_texture = new int[g_atoarr.size() + 1]; 					//あとXX

		load_texture(gl,g_basearr,g_base_texture);
		load_texture(gl,g_mayuarr,g_mayu_texture);
		load_texture(gl,g_backarr,g_background_texture);
		load_texture(gl,g_frontarr,g_frontend_texture);
		load_texture(gl,g_eyearr,g_eye_exture);
		load_texture(gl,g_cheekarr,g_cheek_texture);
		load_texture(gl,g_moutharr,g_mouth_texture);
		load_texture(gl,g_timearr,g_time_texture);
		load_texture(gl,g_countarr,g_count_texture);
		load_texture(gl,g_atoarr,g_ato_texture);

	    if(g_staffarr!=null) {
	    	g_staff_texture = new int[g_staffarr.size() + 1];
	    	load_texture(gl,g_staffarr,g_staff_texture);
	    }

	}
	
	
	private void load_texture(GL10 gl,ArrayList arr,int[] texture) {
		Resources res = g_context.getResources();
		for(int i = 0; i < arr.size(); i++){
			String img = (String) arr.get(i);
			// getIdentifier returns 0 for an unknown name, so that slot stays 0 and keeps its list
			// position; the other textures keep theirs.
			int imgID = g_context.getResources().getIdentifier(
					img, "drawable",
					g_context.getPackageName());
				if (imgID > 0) {
					texture[i] = GraphicUtil.loadTexture(gl, res, imgID);
				}
		}
	}


	
	private void init_data(){
		
		// Character layers start with zero size and alpha 0 and stay hidden until style_change and
		// chara_appear set them.
		float[] dummy = {0,0,0,0};
		float[] back  = {640*g_per,960*g_per,0,0};
		float[] time  = {26*g_per,34*g_per,16*g_per,16*g_per};
		float[] count = {48*g_per,60*g_per,370*g_per,630*g_per};
		float[] ato   = {256*g_per,64*g_per,g_width-256*g_per,550*g_per};
		
		g_targets[0] = new MyTarget(g_vx, g_vy, dummy,	0,1);  //本体
		g_targets[1] = new MyTarget(g_vx, g_vy, dummy,	0,1);  //眼
		g_targets[2] = new MyTarget(g_vx, g_vy, dummy,	0,1);  //口
		g_targets[3] = new MyTarget(g_vx, g_vy, dummy,	0,1);  //眉毛
		g_targets[4] = new MyTarget(g_vx, g_vy, dummy,	0,1);  //ほっぺ

		g_background = new MyTarget(g_vx, g_vy, back,	1,1);
		g_frontend = new MyTarget(g_vx, g_vy, back,		1,1); //前面描画
		g_middle = new MyTarget(g_vx, g_vy, back		,0,0);

		// Timer slots sit at the top left, each 32*g_per to the right of the previous one's vX.
		g_timer_targets[0] = new MyTarget(0, 0, time,	0,0);  //1桁目
		g_timer_targets[1] = new MyTarget(g_timer_targets[0].vX+32*g_per, 0, time	,0,0);  //2桁目
		g_timer_targets[2] = new MyTarget(g_timer_targets[1].vX+32*g_per, 0, time	,0,0);  //:
		g_timer_targets[3] = new MyTarget(g_timer_targets[2].vX+32*g_per, 0, time	,0,0);  //3桁目
		g_timer_targets[4] = new MyTarget(g_timer_targets[3].vX+32*g_per, 0, time	,0,0);  //4桁目
		g_timer_targets[5] = new MyTarget(g_timer_targets[4].vX+32*g_per, 0, time	,0,0);  //:
		g_timer_targets[6] = new MyTarget(g_timer_targets[5].vX+32*g_per, 0, time	,0,0);  //5桁目
		g_timer_targets[7] = new MyTarget(g_timer_targets[6].vX+32*g_per, 0, time	,0,0);  //6桁目

		
		// Count slots step right by 57*g_per from the first one.
		g_count_targets[0] = new MyTarget(g_vx, g_vy, count		,0,0);  //1桁目
		g_count_targets[1] = new MyTarget(g_count_targets[0].vX+57*g_per, 0, count		,0,0);  //2桁目
		g_count_targets[2] = new MyTarget(g_count_targets[1].vX+57*g_per, 0, count		,0,0);  //3桁目
		g_count_targets[3] = new MyTarget(g_count_targets[2].vX+57*g_per, 0, count		,0,0);

		g_ato_targets[0] = new MyTarget(g_vx, g_vy, ato		,0,0);  //あとXX
		

		g_timer[0] = 0;
		g_timer[1] = 0;
		g_timer[2] = 0;
		g_timer[3] = 0;
		g_timer[4] = 0;
		g_timer[5] = 0;
		
		g_count[0] = 0;
		g_count[1] = 0;
		g_count[2] = 0;
		g_count[3] = 0;

		//staff
		float[] staff1 = {512*g_per*1.5f,128*g_per*1.5f,(g_width-(512*g_per*1.5f))/2,g_height};
		// The final credit starts below all the others: with 5 credits, g_per 1 and height 960,
		// credits 0 to 3 start at 960, 1216, 1472 and 1728 and the last at 1984.
		float[] staff2 = {512*g_per*1.5f,128*g_per*1.5f,(g_width-(512*g_per*1.5f))/2,g_height+(g_staffarr!=null?g_staffarr.size()-1:0)*256*g_per};

		if(g_staffarr!=null) {
			for(int i=0;i<g_staffarr.size()-1;i++) {
				staff1[3] = g_height+i*256*g_per;

				g_staff_targets[i] = new MyTarget(0, 0, staff1,		1,1);
				g_staff_targets[i].mSpeed = -1.5f;
				g_staff_targets[i].mLimit = -128f;
			}

			g_staff_targets[g_staffarr.size()-1] = new MyTarget(0, 0, staff2,		1,1);
			// The final credit stops at 32*g_per below the screen's middle, while the others are
			// given a limit of -128.
			g_staff_targets[g_staffarr.size()-1].mLimit = g_height/2+32*g_per;
			g_staff_targets[g_staffarr.size()-1].mSpeed = -1.5f;
		}

	}

	public void start_staff_roll() {
		g_staff_roll=true;
	}

	private void staff_roll_end() {
        Method method;
		try {
			// Called from renderMain, so the activity's staff_roll_end runs on the GL thread, not
			// the UI thread; failures are only printed.
			method = NenshoActivity.class.getMethod ("staff_roll_end");
			method.invoke (g_context);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
