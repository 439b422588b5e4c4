/*
 * Builds and drives the layered AndEngine scene for a scripted story: backgrounds, a character
 * assembled from body, eyebrow, eye, cheek and mouth sprites, event and cut-in images, a training
 * HUD of digit sprites, a full-screen front overlay and a staff roll. MainActivity calls the
 * public methods one scenario command at a time, and most of them report back by broadcasting
 * "next_scenario" (or "wait_end") to it through LocalBroadcastManager. Layers are camera-sized
 * sprites whose content is found again by integer tag, so every setter detaches the old tagged
 * child before attaching a new one. Scene-graph changes are posted to the engine update thread.
 * Sizes come in 640×1136 reference units and are multiplied by base_per.
 */
package jp.torbetra.nensho;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

public class StoryScene extends KeyListenScene{
	
	/**
	 * Scale from the 640×1136 reference layout to the camera, set once in the constructor before
	 * any layer is built; every size or offset read from a style list or scenario command is
	 * multiplied by it.
	 */
	private float base_per = 0.0f;
	/**
	 * Each layer field holds a camera-sized sprite loaded from "trans.png" that acts only as a
	 * parent. Its content is attached under a DF_ tag and looked up again with getChildByTag.
	 */
	private Sprite back_layer = null;
	private Sprite back_second_layer = null;
	private Sprite back_second_layer_front = null;
	private Sprite event_layer = null;
	private Sprite chara_layer = null;
	private Sprite chara_body_layer = null;
	private Sprite chara_eye_layer = null;
	private Sprite chara_cheek_layer = null;
	private Sprite chara_mouth_layer = null;
	private Sprite chara_eyebrow_layer = null;
	private Sprite traning_layer = null;
	private Sprite transparent_layer = null;
	/**
	 * Tag bases. Digit rows use base plus position (COUNT 50000–50002, MEDAL 50100–50105, CLOCK
	 * 51000–51007), so the bases are spaced to keep every tag inside traning_layer distinct.
	 */
	private final int DF_FRONTEND = 10000;
	private final int DF_EVENT = 11000;
	private final int DF_BACKGROUND = 30000;
	private final int DF_BACKGROUND_SECOND = 31000;
	private final int DF_BACKGROUND_SECOND_EFFECT = 31100;
	private final int DF_TRANSPARE = 32000;
	private final int DF_STAFFROLL = 20000;
	private final int DF_TRANING_COUNT = 50000;
	private final int DF_TRANING_MEDAL_COUNT = 50100;
	private final int DF_TRANING_CLOCK = 51000;
	private final int DF_TRANING_ATO = 52000;
	private final int DF_TRANING_ZURU = 53000;
	private final int DF_ITEM = 60000;
	/**
	 * -1 matches no eye mode, so the next startEyeAnimating call always restarts the eye sprite;
	 * set_chara_frame resets it for that reason.
	 */
	private int g_eye_mode = -1;
	/**
	 * True from appear_zuru until its fade-out finishes; read through is_appear_zuru.
	 */
	private boolean g_zuru_flg = false;
	/**
	 * Character part tags; each part lives alone in its own sublayer of chara_layer, so these only
	 * need to be distinct per sublayer.
	 */
	final int DF_CHARA_BODY = 50001;
	final int DF_CHARA_EYEBROW = 50002;
	final int DF_CHARA_EYE = 50003;
	final int DF_CHARA_CHEEK = 50004;
	final int DF_CHARA_MOUTH = 50005;
	private MainActivity g_activity;
	
    public StoryScene(MultiSceneActivity pBaseActivity) {
    	super(pBaseActivity);

    	//背景などを拡大・拡大する
    	
    	g_activity = (MainActivity)pBaseActivity;
    	
    	// The larger of the two ratios is used, so the reference layout covers the screen on both
    	// axes; e.g. a 720×1280 camera gives w_per 1.125 and h_per ≈1.127, so base_per ≈1.127.
    	float w_per = MainActivity.camera_width / 640f;
    	float h_per = MainActivity.camera_height / 1136f;
    	base_per = (w_per>h_per)?w_per:h_per;
    	
    	// AndEngine draws children in attach order, so this call order fixes the stacking from
    	// back to front: background and second background, character, front second background,
    	// transparent overlay, training HUD, event images, then the front overlay.
    	init_background();
    	init_chara_layer();
    	init_background_second_front();
    	init_transparent_layer();
    	init_traning_layer();
    	init_event_layer();
    	init_frontend();
		
    	//メインアクティビティにシナリオ準備を行ってもらうように依頼する。
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "ready_scene");
		LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);
        
        //全ての作業が終了したらシーンは削除しておく
        g_activity.getEngine().runOnUpdateThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			detachSelf();
    			
    		}
    	});
    	
    }
	
	/**
	 * Returns false for every key, the volume keys included, so no key is consumed here.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	        switch (event.getKeyCode()) {
	              case KeyEvent.KEYCODE_VOLUME_UP:
	              case KeyEvent.KEYCODE_VOLUME_DOWN:
	              return false;
	        }
	         return false;
	}

	@Override
    public void prepareSoundAndMusic() {
    }

    @Override
    public void init() {
        
    }
    
    /**
     * Creates the two rearmost layers; back_layer holds the main background under DF_BACKGROUND
     * and back_second_layer one of the two possible second-background parents.
     */
    private void init_background()
    {
    	back_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	back_layer.setWidth(MainActivity.camera_width);
    	back_layer.setHeight(MainActivity.camera_height);
    	attachChild(back_layer);
    	
    	back_second_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	back_second_layer.setWidth(MainActivity.camera_width);
    	back_second_layer.setHeight(MainActivity.camera_height);
    	attachChild(back_second_layer);
    }
    
    /**
     * Built after the character layer, so a second background placed here draws in front of the
     * character while one in back_second_layer draws behind it.
     */
    private void init_background_second_front()
    {
    	back_second_layer_front = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	back_second_layer_front.setWidth(MainActivity.camera_width);
    	back_second_layer_front.setHeight(MainActivity.camera_height);
    	attachChild(back_second_layer_front);
    }
    
    /**
     * The front overlay is a two-tile animated sprite covering the camera; frontend_change picks
     * its tile and fades its alpha, and staff-roll images are attached to it as children.
     */
    private void init_frontend()
    {
    	AnimatedSprite frontend = this.getBaseActivity().getResourceUtil().getAnimatedSprite("frontend.png",1,2);
    	frontend.setWidth(MainActivity.camera_width);
    	frontend.setHeight(MainActivity.camera_height);
    	frontend.setTag(DF_FRONTEND);
    	attachChild(frontend);
    }
    
    private void init_event_layer()
    {
    	event_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	event_layer.setWidth(MainActivity.camera_width);
    	event_layer.setHeight(MainActivity.camera_height);
    	attachChild(event_layer);
    }
    
    /**
     * chara_layer only groups the five part sublayers so zoom, squat, shake and scale effects move
     * the whole character at once; attach order puts eyebrows over eyes and the mouth on top.
     */
    private void init_chara_layer()
    {
    	chara_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_layer.setWidth(MainActivity.camera_width);
    	chara_layer.setHeight(MainActivity.camera_height);
    	attachChild(chara_layer);
    	
    	chara_body_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_body_layer.setWidth(MainActivity.camera_width);
    	chara_body_layer.setHeight(MainActivity.camera_height);
    	chara_layer.attachChild(chara_body_layer);
    	
    	chara_eye_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_eye_layer.setWidth(MainActivity.camera_width);
    	chara_eye_layer.setHeight(MainActivity.camera_height);
    	chara_layer.attachChild(chara_eye_layer);
    	
    	chara_eyebrow_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_eyebrow_layer.setWidth(MainActivity.camera_width);
    	chara_eyebrow_layer.setHeight(MainActivity.camera_height);
    	chara_layer.attachChild(chara_eyebrow_layer);
    	
    	chara_cheek_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_cheek_layer.setWidth(MainActivity.camera_width);
    	chara_cheek_layer.setHeight(MainActivity.camera_height);
    	chara_layer.attachChild(chara_cheek_layer);
    	
    	chara_mouth_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	chara_mouth_layer.setWidth(MainActivity.camera_width);
    	chara_mouth_layer.setHeight(MainActivity.camera_height);
    	chara_layer.attachChild(chara_mouth_layer);
    	
    	
    }
    
    /**
     * The tagged child created here is a placeholder that transparent() detaches and replaces with
     * a half-alpha copy of the background.
     */
    private void init_transparent_layer()
    {
    	transparent_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	transparent_layer.setWidth(MainActivity.camera_width);
    	transparent_layer.setHeight(MainActivity.camera_height);
    	attachChild(transparent_layer);
    	
    	Sprite sp = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	sp.setWidth(MainActivity.camera_width);
    	sp.setHeight(MainActivity.camera_height);
    	sp.setTag(DF_TRANSPARE);
    	
    	transparent_layer.attachChild(sp);
    	
    	
    }
    
    /**
     * Builds the hidden training HUD: an eight-tile clock row along the top, a three-digit counter
     * and its labels above the text window, a six-digit medal row at bottom left, and a centred
     * image for appear_zuru.
     */
    private void init_traning_layer()
    {
    	traning_layer = this.getBaseActivity().getResourceUtil().getSprite("trans.png");
    	traning_layer.setWidth(MainActivity.camera_width);
    	traning_layer.setHeight(MainActivity.camera_height);
    	traning_layer.setVisible(false);
    	attachChild(traning_layer);
    	
    	// Start tiles for the clock row; positions 2 and 5 hold tile 10 and are never changed by
    	// set_timer, which only writes the other six.
    	int[] clock_array = {0,0,10,0,0,10,0,0};
    	for(int i=0;i<8;i++)
    	{
    		AnimatedSprite obj = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_001.png",4,3);
    		// Size is the sheet's tile size times base_per, and each tile is placed one width to
    		// the right of the previous at y 0.
    		obj.setWidth(obj.getWidth()*base_per);
    		obj.setHeight(obj.getHeight() * base_per);
    		obj.setX(obj.getWidth() * i);
    		obj.setCurrentTileIndex(clock_array[i]);
    		obj.setTag(DF_TRANING_CLOCK + i);
    		traning_layer.attachChild(obj);
    	}
    	
    	// The profile value must parse as an integer; the default comes from A_PointSystem when no
    	// profile entry exists. The same lookup is repeated in set_ato and set_zuru.
    	int index_language = Integer.parseInt(A_NenshoUtil.load_profile(g_activity, "language_mode", "" + A_PointSystem.get_language_mode(g_activity)));
    	
    	int count_array[] = {0,0,0};
    	for(int i=0;i<3;i++)
    	{
    		AnimatedSprite count = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_004.png",4,3);
    		count.setWidth(count.getWidth() * base_per);
    		count.setHeight(count.getHeight() * base_per);
    		
    		int korea = 0;
    		// Modes 0 and 3 shift the counter one digit width left to leave room for the
    		// right-aligned label added below; e.g. a 640-wide camera with 40-wide digits gives x
    		// 480, 520, 560 instead of 520, 560, 600.
    		if(index_language == 3 || index_language == 0)
    		{
    			korea = 1;
    		}
    		count.setX(MainActivity.camera_width - ((3+korea)-i)*count.getWidth());
    		// Bottom edge sits 4 reference units above the text window, whose height MainActivity
    		// supplies.
    		count.setY(MainActivity.camera_height-g_activity.g_text_window_height-count.getHeight() - 4*base_per);
    		count.setCurrentTileIndex(count_array[i]);
    		count.setTag(DF_TRANING_COUNT + i);
    		traning_layer.attachChild(count);
    		
    		if(i == 0)
    		{
    			// The label above the counter is anchored to the leftmost digit's position, so it
    			// must be placed after that digit has its final x and y.
    			set_ato(count.getX(),count.getY());
    		}
    	}
    	
    	if(index_language == 0)
    	{
    		Sprite sp5 = this.getBaseActivity().getResourceUtil().getSprite("parts/t_003.png");
    		sp5.setWidth(sp5.getWidth() * base_per);
    		sp5.setHeight(sp5.getHeight()*base_per);
    		sp5.setX(MainActivity.camera_width - sp5.getWidth());
    		sp5.setY(MainActivity.camera_height-g_activity.g_text_window_height-sp5.getHeight() - 4*base_per);
    		traning_layer.attachChild(sp5);
    	}
    	else if(index_language == 3)
    	{
    		Sprite sp5 = this.getBaseActivity().getResourceUtil().getSprite("parts/kr_t_003.png");
    		sp5.setWidth(sp5.getWidth() * base_per);
    		sp5.setHeight(sp5.getHeight()*base_per);
    		sp5.setX(MainActivity.camera_width - sp5.getWidth());
    		sp5.setY(MainActivity.camera_height-g_activity.g_text_window_height-sp5.getHeight() - 4*base_per);
    		traning_layer.attachChild(sp5);
    	}
    	
    	
    	
    	// Medal digits start invisible (alpha 0); set_medal_count only raises them to alpha 1 in
    	// free mode, and slot 0 keeps tile 10 since set_medal_count never changes it.
    	int medal_array[] = {10,0,0,0,0,0};
    	for(int i=0;i<6;i++)
    	{
    		AnimatedSprite count = this.getBaseActivity().getResourceUtil().getAnimatedSprite("parts/t_010.png",4,3);
    		count.setWidth(count.getWidth() * base_per);
    		count.setHeight(count.getHeight() * base_per);
    		count.setX(count.getWidth() * i);
    		count.setY(MainActivity.camera_height-g_activity.g_text_window_height-count.getHeight() - 4*base_per);
    		count.setCurrentTileIndex(medal_array[i]);
    		count.setTag(DF_TRANING_MEDAL_COUNT + i);
    		count.setAlpha(0);
    		traning_layer.attachChild(count);
    	}
    	
    	// The image shown by appear_zuru is created at alpha 0 and stays invisible until that
    	// method fades it.
    	set_zuru();
    	
    }
    
    /**
     * Shows or hides the whole HUD at once; it starts hidden in init_traning_layer.
     */
    public void appear_traning(boolean flg)
    {
    	traning_layer.setVisible(flg);
    }
    
    
    /**
     * Picks one of three images by language mode: mode 0 keeps the default path, 3 its own path,
     * any other value the third. Modes 0 and 3 place it above the counter's first digit; the rest
     * align it to the right edge.
     */
    private void set_ato(float x_pos,float y_pos)
    {
    	int index_language = Integer.parseInt(A_NenshoUtil.load_profile(g_activity, "language_mode", "" + A_PointSystem.get_language_mode(g_activity)));
		
    	String file_path = "parts/t_005.png";
		if(index_language == 3)
		{
			file_path = "parts/kr_t_005.png";
		}
		else if(index_language != 0)
		{
			file_path = "parts/en_t_005.png";
		}
		
    	Sprite sp5 = this.getBaseActivity().getResourceUtil().getSprite(file_path);
    	sp5.setWidth(sp5.getWidth() * base_per);
		sp5.setHeight(sp5.getHeight()*base_per);
		
		//日本語・韓国語以外は全体右よせ
		if(index_language == 0 || index_language == 3)
		{
			sp5.setX(x_pos);
		}
		else
		{
			sp5.setX(MainActivity.camera_width - sp5.getWidth());
		}
		
		
		// y_pos is the top of the counter digit, so this puts the label's bottom 4 reference units
		// above it.
		sp5.setY(y_pos-sp5.getHeight() - 4*base_per);
		sp5.setTag(DF_TRANING_ATO);
		traning_layer.attachChild(sp5);
    }
    
    /**
     * Chooses the image with the same language rule as set_ato, then centres it on the camera at
     * alpha 0.
     */
    private void set_zuru()
    {
    	
    	int index_language = Integer.parseInt(A_NenshoUtil.load_profile(g_activity, "language_mode", "" + A_PointSystem.get_language_mode(g_activity)));
		
    	String file_path = "parts/t_008.png";
		
		if(index_language == 3)
		{
			file_path = "parts/kr_t_008.png";
		}
		else if(index_language != 0)
		{
			file_path = "parts/en_t_008.png";
		}
		
		Sprite sp5 = this.getBaseActivity().getResourceUtil().getSprite(file_path);
		
		
    	sp5.setWidth(sp5.getWidth() * base_per);
		sp5.setHeight(sp5.getHeight()*base_per);
		sp5.setX((MainActivity.camera_width - sp5.getWidth()) * 0.5f);
		sp5.setY((MainActivity.camera_height - sp5.getHeight()) * 0.5f);
		sp5.setTag(DF_TRANING_ZURU);
		sp5.setAlpha(0);
		traning_layer.attachChild(sp5);
    }
    
    /**
     * Shows the centred image at full alpha and fades it to 0 over 1.5 s with exponential easing;
     * g_zuru_flg stays true until the fade finishes, so callers can poll is_appear_zuru to wait
     * for it.
     */
    public void appear_zuru()
    {
    	Sprite zuru = (Sprite)traning_layer.getChildByTag(DF_TRANING_ZURU);
    	g_zuru_flg = true;
    	zuru.registerEntityModifier(new AlphaModifier(1.5f,1,0,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				g_zuru_flg = false;
			}}, EaseExponentialInOut.getInstance()));
    }
    
    public boolean is_appear_zuru()
    {
    	return g_zuru_flg;
    }
    
    /**
     * Out-of-range input shows 999. Tile 10 replaces leading zeros: 7 shows tiles 10,10,7; 42
     * shows 10,4,2; 305 shows 3,0,5.
     */
    public void set_count(int count)
    {
    	if(count > 999 || count < 0) count = 999;
    	
    	int h = count/100;
    	int d = (count%100)/10;
    	int l = count%10;
    	
    	int a = h;
    	int b = d;
    	int c = l;
    	
    	if(count < 100)
    	{
    		a = 10;
    		if(count < 10)
    		{
    			b = 10;
    		}
    	}
    	
    	AnimatedSprite h_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_COUNT);
    	AnimatedSprite d_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_COUNT+1);
    	AnimatedSprite l_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_COUNT+2);
    	
    	h_img.setCurrentTileIndex(a);
    	d_img.setCurrentTileIndex(b);
    	l_img.setCurrentTileIndex(c);
    }
    
    /**
     * count is split with 100 per second and 60 seconds per minute: 12345 gives f=2, s=3, m=45,
     * written as tiles 0,2 / 0,3 / 4,5 to clock positions 0,1 / 3,4 / 6,7.
     */
    public void set_timer(int count)
    {
    	int f = count/(100 * 60);
    	int s = (count%(100*60))/100;
    	int m = count%100;
    	
    	AnimatedSprite h = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK);
    	AnimatedSprite d = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK+1);
    	AnimatedSprite s1 = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK+3);
    	AnimatedSprite s2 = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK+4);
    	AnimatedSprite m2 = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK+6);
    	AnimatedSprite m3 = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_CLOCK+7);
    	
    	h.setCurrentTileIndex(f/10);
    	d.setCurrentTileIndex(f%10);
    	s1.setCurrentTileIndex(s/10);
    	s2.setCurrentTileIndex(s%10);
    	m2.setCurrentTileIndex(m/10);
    	m3.setCurrentTileIndex(m%10);
    }
    
    /**
     * Does nothing unless the stored "AU_PASSPORT" flag is true. The value is clamped to 0..99999
     * and split into five digits, so 12345 writes 1,2,3,4,5 to slots 1–5 with no leading-zero
     * blanking.
     */
    public void set_medal_count(int count)
    {
    	if(!A_Data.loadBooleanData(g_activity, "AU_PASSPORT", false))
    	{
    		return;
    	}
    	
    	if(count < 0) count = 0;
    	if(count >= 100000) count = 99999;
    	
    	int a = count/10000;
    	int b = (count %10000)/1000;
    	int c = (count %1000)/100;
    	int d = (count %100)/10;
    	int e = (count %10);
    	
    	
    	
    	AnimatedSprite h_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT);
    	AnimatedSprite a_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT+1);
    	AnimatedSprite b_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT+2);
    	AnimatedSprite c_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT+3);
    	AnimatedSprite d_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT+4);
    	AnimatedSprite e_img = (AnimatedSprite)traning_layer.getChildByTag(DF_TRANING_MEDAL_COUNT+5);
    	
    	
    	a_img.setCurrentTileIndex(a);
    	b_img.setCurrentTileIndex(b);
    	c_img.setCurrentTileIndex(c);
    	d_img.setCurrentTileIndex(d);
    	e_img.setCurrentTileIndex(e);
    	
    	// Outside free mode the tiles still change but the sprites keep whatever alpha they had,
    	// which is 0 from init_traning_layer unless free mode raised it earlier.
    	if(free_mode_flg == true)
    	{
	    	if(h_img.getAlpha() == 0)h_img.setAlpha(1);
	    	if(a_img.getAlpha() == 0)a_img.setAlpha(1);
	    	if(b_img.getAlpha() == 0)b_img.setAlpha(1);
	    	if(c_img.getAlpha() == 0)c_img.setAlpha(1);
	    	if(d_img.getAlpha() == 0)d_img.setAlpha(1);
	    	if(e_img.getAlpha() == 0)e_img.setAlpha(1);
    	}
    	
    	
    	
    	
    }
    
    /*
     * フロントエンドシーンを実行する
     */
    public void frontend_change(int frame,float tm,float from_alpha,float to_alpha,boolean next_flg)
    {
    	// Copied to finals so the anonymous listener below can read them after this method
    	// returns.
    	final int color = frame;
    	final boolean fade = next_flg;
    	AnimatedSprite frontend = (AnimatedSprite) getChildByTag(this.DF_FRONTEND);
    	final AnimatedSprite sprite = frontend;
    	// tm 0 switches tile and alpha at once with no broadcast; otherwise the fade runs over tm
    	// seconds and, when next_flg is set, sends next_scenario only after it finishes.
    	if(tm == 0)
    	{
    		frontend.setCurrentTileIndex(color);
    		frontend.setAlpha(from_alpha);
    	}
    	else
    	{
    		//すでに使用されているならば(アニメーション実行されているならば)
    		//alphaは現在のalphaから実行する
    		
    		if(from_alpha == 0 && frontend.getAlpha()>0)
    		{
    			from_alpha = frontend.getAlpha();
    		}
    		
    		
    		
    		frontend.registerEntityModifier(new AlphaModifier(tm,from_alpha,to_alpha,new IEntityModifierListener(){

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// The tile changes when the fade begins, not when it is registered.
					sprite.setCurrentTileIndex(color);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					if(fade)
					{
						next_scenario_send();
					}
					
				}}));
    	}
    }
    
    
    /**
     * Replaces the main background on the update thread and always sends next_scenario. vx and vy
     * are the tile columns and rows of the sheet; a null style scales the image to cover the
     * 640×1136 reference, otherwise style[0] and style[1] give its width and height in reference
     * units.
     */
    public void set_background(final String path,final ArrayList<String> style,final int vx,final int vy,final boolean animate_flg)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){

			@Override
			public void run() {
				AnimatedSprite sp = (AnimatedSprite)back_layer.getChildByTag(DF_BACKGROUND);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = getBaseActivity().getResourceUtil().getAnimatedSprite(path,vx,vy);
		    	
		    	//640 * 1136を基準として拡大.縮小する
		    	if(style == null)
		    	{
		    		set_per(sp,640f,1136f);
		    	}
		    	else
		    	{
		    		sp.setWidth(Float.parseFloat(style.get(0)) * base_per);
			    	sp.setHeight(Float.parseFloat(style.get(1)) * base_per);
		    	}
		    	
		    	sp.setCurrentTileIndex(0);
		    	
		    	sp.setTag(DF_BACKGROUND);
		    	back_layer.attachChild(sp);
		    	
		    	if(animate_flg)
		    	{
		    		// Loops tiles 0 and 1 at 500 ms each; the helper skips a sprite that is
		    		// already animating.
		    		startBackgroundAnimating(new long[]{500,500},0,1);
		    	}
		    	
		    	next_scenario_send();
			}});
    }
    
    /*
     * 画像の自動拡大縮小。
     * 画面全体を覆うように調整される
     */
    private void set_per(Sprite obj,float w,float h)
    {
    	float img_w = obj.getWidth();
    	float img_h = obj.getHeight();
    	
    	float per = 1.0f;
    	
    	if((w / img_w) > (h / img_h))
    	{
    		per = (w / img_w);
    	}
    	else
    	{
    		per = (h / img_h);
    	}
    	
    	obj.setWidth(obj.getWidth() * per * base_per);
    	obj.setHeight(obj.getHeight() * per * base_per);
    	obj.setX((MainActivity.camera_width - obj.getWidth()) * 0.5f);
    	obj.setY((MainActivity.camera_height - obj.getHeight()) * 0.5f);
    }
    
    
    /**
     * Returns quietly when no background is attached or it is already animating, so repeated calls
     * do not restart it.
     */
    private void startBackgroundAnimating(final long[] frame_time,final int from_frame,final int to_frame)
    {
    	Sprite sp = (Sprite)back_layer.getChildByTag(DF_BACKGROUND);
    	if(sp == null)return;
    	
	   	AnimatedSprite obj = (AnimatedSprite)sp;
    	if(obj.isAnimationRunning())return;
    	obj.animate(frame_time,from_frame,to_frame,true);
    }
    
    /**
     * Needs a background to be present. Runs on the caller's thread, shows tile 0 and sends
     * next_scenario.
     */
    public void stop_background()
    {
    	AnimatedSprite sp = (AnimatedSprite)back_layer.getChildByTag(DF_BACKGROUND);
    	
    	sp.stopAnimation();
    	sp.setCurrentTileIndex(0);
    	
    	next_scenario_send();
    }
    
    /**
     * front selects the parent: back_second_layer_front draws in front of the character,
     * back_second_layer behind it. Unlike set_background a style list is required here, with width
     * and height in reference units.
     */
    public void set_background_second(final String path,final ArrayList<String> style,final boolean front,final int vx,final int vy,final boolean animate_flg)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite background = front?back_second_layer_front:back_second_layer;
		    	
				AnimatedSprite sp = (AnimatedSprite)background.getChildByTag(DF_BACKGROUND_SECOND);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = getBaseActivity().getResourceUtil().getAnimatedSprite(path,vx,vy);
		    	sp.setWidth(Float.parseFloat(style.get(0)) * base_per);
		    	sp.setHeight(Float.parseFloat(style.get(1)) * base_per);
		    	sp.setTag(DF_BACKGROUND_SECOND);
		    	background.attachChild(sp);
		    	
		    	if(animate_flg)
		    	{
		    		startBackgroundSecondAnimating(new long[]{500,500},0,1);
		    	}
		    	
		    	next_scenario_send();
			}});
    }
    
    /**
     * Checks the behind-character parent first, then the front one, matching the two places
     * set_background_second can put the sprite.
     */
    private void startBackgroundSecondAnimating(final long[] frame_time,final int from_frame,final int to_frame)
    {
    	Sprite sp = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
    	if(sp == null)
    	{
    		sp = (Sprite) back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
    	}
    	
    	if(sp == null)return;
    	
	   	AnimatedSprite obj = (AnimatedSprite)sp;
	   	
    	if(obj.isAnimationRunning())return;
    	obj.animate(frame_time,from_frame,to_frame,true);
    }
    
    /**
     * Stops and removes the second background from whichever parent holds it, removes any sprite
     * tagged as its effect found directly under either parent, and always sends next_scenario,
     * even when nothing was found.
     */
    public void stop_background_second()
    {
    	
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				AnimatedSprite sp = (AnimatedSprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
		    	if(sp == null)
		    	{
		    		sp = (AnimatedSprite) back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
		    	}
		    	
		    	if(sp != null)
		    	{
		    		sp.stopAnimation();
		    		sp.detachSelf();
		    		Sprite sp2 = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND_EFFECT);
			    	if(sp2 == null)
			    	{
			    		sp2 = (Sprite) back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND_EFFECT);
			    	}
			    	if(sp2 != null){
			    		sp2.detachSelf();
			    	}
			    	
			    	sp = null;
			    	sp2 = null;
		    	}
		    	
		    	next_scenario_send();
			}});
    	
    	
    	
    }
    
    /**
     * Replaces the event image and, unlike most setters here, sends no broadcast. With a style,
     * style[0] and style[1] are the size and style[3] the y offset; style[2] is not read. Without
     * one the image covers the reference area.
     */
    public void set_event(final String path,final ArrayList<String> style)
    {
    	
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)event_layer.getChildByTag(DF_EVENT);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = getBaseActivity().getResourceUtil().getSprite(path);
				
		    	//640 * 1136を基準として拡大.縮小する
		    	if(style != null)
		    	{
		    		float w = Float.parseFloat(style.get(0));
		    		float h = Float.parseFloat(style.get(1));
		    		
		    		sp.setWidth(w * base_per);
			    	sp.setHeight(h * base_per);
			    	sp.setY(Float.parseFloat(style.get(3)) * base_per);
					
					
					// Only for art taller than the reference height; w*(640/w) works out to 640,
					// so the x written here is 0.
					if(h > 1136)
					{
						float w_per = 640f / w;
				    	float set_w = w * w_per;
						sp.setX((640 - set_w)*0.5f);
					}
		    	}
		    	else
		    	{
		    		set_per(sp,640f,1136f);
		    	}
		    	
		    	sp.setTag(DF_EVENT);
		    	event_layer.attachChild(sp);
			}});
    	
    	
    	
    }
    
    /**
     * Detaches the event image on the update thread without notifying MainActivity.
     */
    public void remove_event()
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)event_layer.getChildByTag(DF_EVENT);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
			}});
    }
    
    /**
     * Moves the event image by vx,vy reference units over "time" milliseconds (default 1000,
     * converted to seconds), then broadcasts "wait_end" instead of "next_scenario". Needs an event
     * image to be present.
     */
    public void move_iImg(Map command)
    {
    	float vx = A_Plist.getFloat(command, "vx", 0) * base_per;
    	float vy = A_Plist.getFloat(command, "vy", 0) * base_per;
    	
    	float tm = A_Plist.getFloat(command, "time", 1000);
    	Sprite event = (Sprite)event_layer.getChildByTag(DF_EVENT);
    	
    	event.registerEntityModifier(new MoveByModifier(tm*0.001f,vx,vy,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				wait_end_send();
				
			}}));
    }
    
    public void set_chara_frame(final ArrayList<String> body_style,final String bodypath,final ArrayList<String> eye_brow_style,final String eye_brow_path,final ArrayList<String> eye_style,final String eye_path,final ArrayList<String> cheek_style,final String cheek_path,final ArrayList<String> mouth_style,final String mouth_path)
    {
    	
    	// Reset before posting so the startEyeAnimating(0) inside the runnable cannot be skipped
    	// as a repeat of the previous character's eye mode.
    	g_eye_mode = -1;
    	
    	// Rebuilds all five parts in one update-thread pass. Each style list is width, height, x,
    	// y in reference units; the sheets are eyebrows 4×2, eyes 4×4, cheeks 3×1 and mouth 4×2
    	// tiles. Paths are relative to "chara/".
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = set_sprite(body_style,"chara/" + bodypath);
		    	sp.setTag(DF_CHARA_BODY);
		    	chara_body_layer.attachChild(sp);
		    	
		    	AnimatedSprite ani_sp = (AnimatedSprite)chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
		    	if(ani_sp != null)
		    	{
		    		ani_sp.detachSelf();
		    		ani_sp = null;
		    	}
		    	
		    	ani_sp = set_animated_sprite(eye_brow_style,"chara/" + eye_brow_path,4,2);
		    	ani_sp.setTag(DF_CHARA_EYEBROW);
		    	chara_eyebrow_layer.attachChild(ani_sp);
		    	
		    	ani_sp = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
		    	if(ani_sp != null)
		    	{
		    		// The old eye sprite is stopped before detaching because it may still be
		    		// running the blink sequence.
		    		ani_sp.stopAnimation();
		    		ani_sp.detachSelf();
		    		ani_sp = null;
		    	}
		    	
		    	ani_sp = set_animated_sprite(eye_style,"chara/" + eye_path,4,4);
		    	ani_sp.setTag(DF_CHARA_EYE);
		    	chara_eye_layer.attachChild(ani_sp);
		    	
		    	startEyeAnimating(0);
		    	
		    	ani_sp = (AnimatedSprite)chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
		    	if(ani_sp != null)
		    	{
		    		ani_sp.detachSelf();
		    		ani_sp = null;
		    	}
		    	
		    	ani_sp = set_animated_sprite(cheek_style,"chara/" + cheek_path,3,1);
		    	ani_sp.setTag(DF_CHARA_CHEEK);
		    	chara_cheek_layer.attachChild(ani_sp);
		    	
		    	ani_sp = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
		    	if(ani_sp != null)
		    	{
		    		ani_sp.detachSelf();
		    		ani_sp = null;
		    	}
		    	
		    	ani_sp = set_animated_sprite(mouth_style,"chara/" + mouth_path,4,2);
		    	ani_sp.setTag(DF_CHARA_MOUTH);
		    	chara_mouth_layer.attachChild(ani_sp);
		    	
		    	next_scenario_send();
			}});
    	
    	
    }
    
    /**
     * Stops the eye and mouth animations first, then detaches every part that exists, and sends
     * next_scenario even when no character was shown.
     */
    public void remove_chara()
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				AnimatedSprite sp1 = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
				AnimatedSprite sp2 = (AnimatedSprite)chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
				AnimatedSprite sp3 = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
				AnimatedSprite sp4 = (AnimatedSprite)chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
				Sprite sp5 = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
				
				stop_eye();
				stop_mouth();
				
				if(sp1 != null)
				{
					sp1.detachSelf();
					sp1 = null;
				}
				
				if(sp5 != null)
				{
					sp5.detachSelf();
					sp5 = null;
				}
				
				if(sp4 != null)
				{
					sp4.detachSelf();
					sp4 = null;
				}
				
				if(sp3 != null)
				{
					sp3.detachSelf();
					sp3 = null;
				}
				
				if(sp2 != null)
				{
					sp2.detachSelf();
					sp2 = null;
				}
				
				next_scenario_send();
			}});
    	
    }
    
    /**
     * Returns width, height, x and y as strings, the same order set_sprite and set_animated_sprite
     * read from a style list; null input gives null.
     */
    private ArrayList<String> get_size(Sprite sp)
    {
    	if(sp == null)return null;
    	
    	ArrayList<String> array = new ArrayList<String>();
    	array.add(sp.getWidth() + "");
    	array.add(sp.getHeight() + "");
    	array.add(sp.getX() + "");
    	array.add(sp.getY() + "");
    	
    	return array;
    }
    
    private Sprite set_sprite(final ArrayList<String> style,final String file_name)
    {
    	return set_sprite(style,file_name,base_per);
    }
    
    /**
     * style must hold at least four numeric strings (width, height, x, y); a shorter list or
     * non-number throws. The blend function GL_ONE / GL_ONE_MINUS_SRC_ALPHA is the
     * premultiplied-alpha form, so the texture's colour is taken as already multiplied by alpha.
     */
    private Sprite set_sprite(final ArrayList<String> style,final String file_name,final float per)
    {
    	Sprite sp = getBaseActivity().getResourceUtil().getSprite(file_name);
    	sp.setBlendingEnabled(true);
    	sp.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	
    	sp.setWidth(Float.parseFloat(style.get(0)) * per);
    	sp.setHeight(Float.parseFloat(style.get(1)) * per);
    	sp.setX(Float.parseFloat(style.get(2)) * per);
    	sp.setY(Float.parseFloat(style.get(3)) * per);
    	return sp;
    }
    
    private AnimatedSprite set_animated_sprite(final ArrayList<String> style,final String file_name,int col,int row)
    {
    	return set_animated_sprite(style,file_name,col,row,base_per);
    }
    
    /**
     * Same as set_sprite but loads a col×row tile sheet so parts can switch tiles.
     */
    private AnimatedSprite set_animated_sprite(final ArrayList<String> style,final String file_name,int col,int row,final float per)
    {
    	AnimatedSprite sp = getBaseActivity().getResourceUtil().getAnimatedSprite(file_name, col, row);
    	sp.setBlendingEnabled(true);
    	sp.setBlendFunction(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    	sp.setWidth(Float.parseFloat(style.get(0)) * per);
    	sp.setHeight(Float.parseFloat(style.get(1)) * per);
    	sp.setX(Float.parseFloat(style.get(2)) * per);
    	sp.setY(Float.parseFloat(style.get(3)) * per);
    	return sp;
    }
    
    /**
     * Shows the given eyebrow tile; ignored when no character is attached.
     */
    public void set_eyebrow(int index)
    {
    	AnimatedSprite img = (AnimatedSprite)chara_eyebrow_layer.getChildByTag(DF_CHARA_EYEBROW);
    	if(img != null)
    	{
    		img.setCurrentTileIndex(index);
    	}
    }
    
    public void set_cheek(int index)
    {
    	AnimatedSprite img = (AnimatedSprite)chara_cheek_layer.getChildByTag(DF_CHARA_CHEEK);
    	if(img != null)
    	{
    		img.setCurrentTileIndex(index);
    	}
    }
    
    /**
     * Last requested eye mode, stored even when the request is skipped as a repeat.
     */
    private int g_default_eye = 0;
    /**
     * Tile p is the first of a three-tile group. Only modes 0, 5 and 8 animate, playing
     * p,p+1,p+2,p+1,p,p+2,p,p+2,p with eye_duration (7.4 s per pass); e.g. mode 5 cycles tiles
     * 5–7. Other modes hold tile p still.
     */
    public void startEyeAnimating(int eye_mode)
    {
    	int p = eye_mode;
    	
    	g_default_eye = eye_mode;
    	
    	AnimatedSprite obj = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
    	// A repeated mode returns here, leaving a running animation untouched instead of
    	// restarting it.
    	if(g_eye_mode == p)return;
    	g_eye_mode = p;
    	
    	if(obj != null)
    	{
    		obj.stopAnimation();
    		obj.setCurrentTileIndex(p);
    		if(eye_mode == 0 || eye_mode == 5 || eye_mode == 8)
    		{
    			obj.animate(eye_duration, new int[]{p,p + 1,p + 2,p + 1,p,p + 2,p,p + 2,p});
    		}
    	}
    }
    
    public int get_default_eye()
    {
    	return g_default_eye;
    }
    
    /**
     * One duration per frame of the nine-frame eye sequence, including the 2 s and 4 s holds.
     */
    private final long[] eye_duration = {200,200,200,200,2000,200,200,200,4000};
    public void stop_eye()
    {
    	AnimatedSprite obj = (AnimatedSprite)chara_eye_layer.getChildByTag(DF_CHARA_EYE);
    	if(obj != null)
    	{
    		obj.stopAnimation();
    	}
    }
    
    private int g_default_mouth = 0;
    /**
     * Sets the resting mouth tile; tile g_default_mouth + 1 is the open frame used by every mouth
     * animation. stop_mouth is called so the new resting tile shows at once.
     */
    public void set_default_mouth(int mouth_mode)
    {
    	g_default_mouth = mouth_mode;
    	stop_mouth();
    }
    
    public int get_default_mouth()
    {
    	return g_default_mouth;
    }
    
    /**
     * mouth_duration2 is not passed by any method in this class.
     */
    private final long[] mouth_duration = {100,100};
    private final long[] mouth_duration2 = {150,150};
    /**
     * Plays one 200 ms open-close (100 ms open, 100 ms rest) and stops; a running mouth animation
     * is left alone.
     */
    public void startMouthAnimating()
    {
    	AnimatedSprite obj = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
    	if(obj == null) return ;
    	
    	if(obj.isAnimationRunning())return;
    	
    	obj.setCurrentTileIndex(g_default_mouth);
    	obj.animate(mouth_duration, new int[]{g_default_mouth + 1,g_default_mouth}, false);
    }
    
    /**
     * Repeats the 200 ms open-close cycle roughly tm/200 times, e.g. tm 1000 gives a loop count of
     * 5; tm under 200 gives 0.
     */
    public void startMouthAnimating2(long tm)
    {
    	AnimatedSprite obj = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
    	if(obj == null) return ;
    	
    	if(obj.isAnimationRunning())return;
    	
    	obj.setCurrentTileIndex(g_default_mouth);
    	int count = (int)(tm/200);
    	obj.animate(mouth_duration, new int[]{g_default_mouth + 1,g_default_mouth}, count);
    }
    
    public void startMouthAnimatingLoop()
    {
    	startMouthAnimatingLoop(new long[]{100,100});
    }
    
    
    /**
     * Loops the open-close pair until stop_mouth; the caller's array gives the two frame
     * durations.
     */
    public void startMouthAnimatingLoop(final long[] gFrameDuration)
    {
    	AnimatedSprite obj = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
    	if(obj == null) return ;
    	
    	if(obj.isAnimationRunning())
    	{
    		return;
    	}
    	else
    	{
    		Log.v("Comment","start:true");
    	}
    	
    	obj.setCurrentTileIndex(g_default_mouth);
    	obj.animate(gFrameDuration, new int[]{g_default_mouth + 1,g_default_mouth}, true);
    	
    }
    
    /**
     * Leaves the mouth at its resting tile so an interrupted cycle does not stay open.
     */
    public void stop_mouth()
    {
    	AnimatedSprite obj = (AnimatedSprite)chara_mouth_layer.getChildByTag(DF_CHARA_MOUTH);
    	if(obj != null)
    	{
    		obj.stopAnimation();
    		obj.setCurrentTileIndex(g_default_mouth);
    	}
    }
    
    /**
     * A 0.25 s punch-in and 0.25 s return around each layer's centre: the character to 1.6× and
     * the background and transparent overlay to 1.2×, so the character appears to come forward.
     */
    public void push_zoom()
    {
    	chara_layer.setScaleCenter(chara_layer.getWidth() * 0.5f, chara_layer.getHeight() * 0.5f);
    	chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1,1.6f,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.6f,1));
			}}));
    	
    	back_layer.setScaleCenter(back_layer.getWidth() * 0.5f, back_layer.getHeight() * 0.5f);
    	back_layer.registerEntityModifier(new ScaleModifier(0.25f,1,1.2f,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				back_layer.registerEntityModifier(new ScaleModifier(0.25f,1.2f,1));
			}}));
    	
    	
    	transparent_layer.setScaleCenter(transparent_layer.getWidth() * 0.5f, transparent_layer.getHeight() * 0.5f);
    	transparent_layer.registerEntityModifier(new ScaleModifier(0.25f,1,1.2f,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				transparent_layer.registerEntityModifier(new ScaleModifier(0.25f,1.2f,1));
			}}));
    	
    	
    	
    	
    }
    
    /**
     * Zooms about a point 20% down the character layer. Without effect_mode it returns to 1× like
     * push_zoom. With it, the HUD is hidden and the overlay fades to tile 1 over 2 s while the
     * character rises 200 reference units and grows to 3.2×, then snaps back to 1× and its
     * position in 0.1 s.
     */
    public void push_udetate_zoom(final boolean effect_mode)
    {
    	chara_layer.setScaleCenter(chara_layer.getWidth() * 0.5f, chara_layer.getHeight() * 0.2f);
    	chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1,1.6f,new IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				if(effect_mode == false)
				{
					chara_layer.registerEntityModifier(new ScaleModifier(0.25f,1.6f,1));
				}
				else
				{
					appear_traning(false);
					frontend_change(1,2,0,1,false);
					
					chara_layer.registerEntityModifier(new MoveByModifier(2,0,base_per*-200f));
					chara_layer.registerEntityModifier(new ScaleModifier(2,1.6f,3.2f,new IEntityModifierListener(){
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							
						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							chara_layer.registerEntityModifier(new ScaleModifier(0.1f,3.2f,1));
							chara_layer.registerEntityModifier(new MoveByModifier(0.1f,0,base_per*200f));
						}
					}));
					
				}
			}}));
    }
    
    /**
     * Needs a second background; returns otherwise. distance is how far its height differs from
     * the camera, e.g. camera 1136 and background 1400 give -264, so layers rise. The character
     * moves the full distance (70% in effect_mode), the main background half and both
     * second-background parents 70%, giving a parallax step.
     */
    public void push_squat(final boolean effect_mode,final boolean push_flg)
    {
    	Sprite back_second_effect = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
    	if(back_second_effect == null)
    	{
    		back_second_effect = (Sprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
    	}
    	if(back_second_effect == null)return;
    	
    	// MoveYModifier works from absolute y, so these moves assume the layers start at y 0;
    	// squat_init restores that.
    	float distance = MainActivity.camera_height - back_second_effect.getHeight();
    	float per = effect_mode?0.7f:1f;
    	
    	
		chara_layer.registerEntityModifier(new MoveYModifier(0.5f,0,distance*per,new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// With push_flg the return move starts as soon as the character arrives; otherwise
				// the caller must call squat_back.
				if(push_flg)
				{
					squat_back(effect_mode);
				}
				
			}
		}));
		
    	
		
		back_layer.registerEntityModifier(new MoveYModifier(0.5f,0,distance*0.5f));
		back_second_layer.registerEntityModifier(new MoveYModifier(0.5f,0,distance*0.7f));
		back_second_layer_front.registerEntityModifier(new MoveYModifier(0.5f,0,distance*0.7f));
		
    }
    
    /**
     * Reverses push_squat in 0.2 s using the same distance and ratios, so it must see the same
     * second background and effect_mode to land every layer back at 0.
     */
    public void squat_back(boolean effect_mode)
    {
    	Sprite back_second_effect = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
    	if(back_second_effect == null)
    	{
    		back_second_effect = (Sprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
    	}
    	if(back_second_effect == null)return;
    	
    	float per = effect_mode?0.7f:1f;
    	
    	float distance = MainActivity.camera_height - back_second_effect.getHeight();
    	
		chara_layer.registerEntityModifier(new MoveYModifier(0.2f,distance*per,0));
		back_layer.registerEntityModifier(new MoveYModifier(0.2f,distance*0.5f,0));
		back_second_layer.registerEntityModifier(new MoveYModifier(0.2f,distance*0.7f,0));
		back_second_layer_front.registerEntityModifier(new MoveYModifier(0.2f,distance*0.7f,0));
    }
    
    public void squat_init()
    {
    	chara_layer.setX(0);
    	chara_layer.setY(0);
		back_layer.setX(0);
		back_layer.setY(0);
		back_second_layer.setX(0);
		back_second_layer.setY(0);
		back_second_layer_front.setX(0);
		back_second_layer_front.setY(0);
    }
    
    /**
     * Needs a second background to be present. Lays an image of the same size over it as its
     * child, starting at alpha 0 and fading in over 10 s.
     */
    public void set_squat_effect()
    {
    	Sprite back_second_effect = (Sprite)back_second_layer.getChildByTag(DF_BACKGROUND_SECOND);
    	if(back_second_effect == null)
    	{
    		back_second_effect = (Sprite)back_second_layer_front.getChildByTag(DF_BACKGROUND_SECOND);
    	}
    	
    	Sprite sprite = this.getBaseActivity().getResourceUtil().getSprite("bg/bg_014_1_c.png");
    	
    	sprite.setWidth(back_second_effect.getWidth());
    	sprite.setHeight(back_second_effect.getHeight());
    	sprite.setX(back_second_effect.getX());
    	sprite.setY(back_second_effect.getY());
    	sprite.setTag(DF_BACKGROUND_SECOND_EFFECT);
    	sprite.setAlpha(0);
    	
    	sprite.setBlendFunction(32971, GL10.GL_ONE);
    	
    	back_second_effect.attachChild(sprite);
    	
    	sprite.registerEntityModifier(new AlphaModifier(10f,0,1));
    }
    
    /**
     * True from push_haikin until push_haikin_back finishes; haikin_end does not clear it.
     */
    private boolean g_haikin_now = false;
    /**
     * Needs a character body. distance is camera height minus body height; the character slides
     * from distance to 0 over 0.5 s and the background from 90% of distance to 0. With back_flg
     * the return move starts automatically when this one ends.
     */
    public void push_haikin(final boolean back_flg)
    {
    	g_haikin_now = true;
    	Sprite body = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
    	float distance = MainActivity.camera_height - body.getHeight();
		chara_layer.registerEntityModifier(new MoveYModifier(0.5f,distance,0,new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				if(back_flg)
				{
					push_haikin_back();
				}
				
			}
		}));
		
		back_layer.registerEntityModifier(new MoveYModifier(0.5f,distance*0.9f,0));
    }
    
    /**
     * Moves the character back down to distance and the background to 90% of it in 0.2 s, then
     * clears g_haikin_now.
     */
    public void push_haikin_back()
    {
    	Sprite body = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
    	float distance = MainActivity.camera_height - body.getHeight();
		chara_layer.registerEntityModifier(new MoveYModifier(0.2f,0,distance,new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				g_haikin_now = false;
			}
		}));
		
		back_layer.registerEntityModifier(new MoveYModifier(0.2f,0,distance*0.9f));
    }
    
    /**
     * True while a push_haikin cycle is still running, telling callers not to start another.
     */
    public boolean not_ready_haikin()
    {
    	return g_haikin_now;
    }
    
    /**
     * Brings the character from distance to 0 in 0.2 s, with the background from 50% of distance,
     * leaving g_haikin_now as it was.
     */
    public void haikin_end()
    {
    	Sprite body = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
    	float distance = MainActivity.camera_height - body.getHeight();
		chara_layer.registerEntityModifier(new MoveYModifier(0.2f,distance,0,new IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		}));
		
		back_layer.registerEntityModifier(new MoveYModifier(0.2f,distance*0.5f,0));
    	
    }
    
    /**
     * Needs a character body: the item takes the body's size and position and is attached straight
     * to chara_layer, so it draws above every part sublayer. Always sends next_scenario.
     */
    public void set_item(final String path)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)chara_layer.getChildByTag(DF_ITEM);
		    	Sprite body = (Sprite)chara_body_layer.getChildByTag(DF_CHARA_BODY);
		    	
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = getBaseActivity().getResourceUtil().getSprite("chara/" + path);

		    	sp.setWidth(body.getWidth());
		    	sp.setHeight(body.getHeight());
		    	sp.setX(body.getX());
		    	sp.setY(body.getY());
		    	
		    	sp.setTag(DF_ITEM);
		    	chara_layer.attachChild(sp);
		    	
		    	next_scenario_send();
			}});
    	
    }
    
    public void remove_item()
    {
    	remove_item(true);
    }
    
    /**
     * flg chooses whether MainActivity is told to continue.
     */
    public void remove_item(final boolean flg)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)chara_layer.getChildByTag(DF_ITEM);
		    	
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	if(flg)
		    	{
		    		next_scenario_send();
		    	}
			}});
    }
    
    /**
     * Shares the event tag, so a cut-in replaces any event image. It is scaled by base_per,
     * centred horizontally and centred vertically in the space above a band of
     * camera_width*0.3656, then faded in over 0.5 s before next_scenario is sent. With a 640×1136
     * camera and a 400×300 image: x 120, y ≈301.
     */
    public void set_icutin(final String path)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)event_layer.getChildByTag(DF_EVENT);
		    	if(sp != null)
		    	{
		    		sp.detachSelf();
		    		sp = null;
		    	}
		    	
		    	sp = getBaseActivity().getResourceUtil().getSprite(path);
		    	float width = sp.getWidth();
		    	float height = sp.getHeight();
		    	
		    	// Position is computed from the unscaled size read above, so it must come before
		    	// the resize.
		    	float x = (MainActivity.camera_width - (width * base_per)) * 0.5f;
		    	float y = (MainActivity.camera_height - (MainActivity.camera_width * 0.3656f) - (height * base_per))*0.5f;
		    	
		    	sp.setWidth(sp.getWidth() * base_per);
		    	sp.setHeight(sp.getHeight() * base_per);
		    	
		    	sp.setX(x);
		    	sp.setY(y);
		    	
		    	sp.setTag(DF_EVENT);
		    	sp.setAlpha(0);
		    	event_layer.attachChild(sp);
		    	
		    	sp.registerEntityModifier(new AlphaModifier(0.5f,0,1,new IEntityModifierListener(){
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						next_scenario_send();
					}
		    		
		    	}));
			}});
    	
    }
    
    public void remove_icutin()
    {
    	remove_icutin(true);
    }
    
    /**
     * Fades the cut-in or event image out over 0.5 s and detaches it when done; with nothing to
     * remove and flg set, next_scenario goes out at once.
     */
    public void remove_icutin(final boolean flg)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				final Sprite sp = (Sprite)event_layer.getChildByTag(DF_EVENT);

		    	if(sp == null)
		    	{
		    		if(flg)
		    		{
		    			next_scenario_send();
		    		}
		    		return;
		    	}
		    	
		    	sp.registerEntityModifier(new AlphaModifier(0.5f,1,0,new IEntityModifierListener(){
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						sp.detachSelf();
						if(flg)
						{
							next_scenario_send();
						}
						
					}
		    		
		    	}));
			}});
    	
	    	
    }
    
    /**
     * Always removes the previous overlay. With flg a background must be present: its texture
     * region is copied into a new sprite with the same geometry, half alpha and its own blend
     * function.
     */
    public void transparent(final boolean flg)
    {
    	getBaseActivity().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				Sprite sp = (Sprite)back_layer.getChildByTag(DF_BACKGROUND);

		    	Sprite sp2 = (Sprite)transparent_layer.getChildByTag(DF_TRANSPARE);
		    	if(sp2 != null)
		    	{
		    		sp2.detachSelf();
		    		sp2 = null;
		    	}
		    	
		    	
		    	
		    	if(flg)
		    	{
		    		
		    		
		    		sp2 = new Sprite(0, 0, sp.getTextureRegion().deepCopy(), g_activity.getVertexBufferObjectManager());
		    		sp2.setX(sp.getX());
		    		sp2.setY(sp.getY());
		    		sp2.setWidth(sp.getWidth());
		    		sp2.setHeight(sp.getHeight());
		    		sp2.setTag(DF_TRANSPARE);
		    		sp2.setAlpha(0.5f);
		    		
		    		sp2.setBlendFunction(32971, GL10.GL_ONE);
		    		
		    		transparent_layer.attachChild(sp2);
		    		
		    	}
			}});
    	
    }
    
    /**
     * Fades the overlay to tile 0 at 0.8 alpha and attaches every listed image below the screen.
     * Every "delay" seconds one image scrolls off the top over "time" seconds; the last one
     * instead goes to add_creative_freaks. The list needs at least one entry.
     */
    public void s_staff_roll(Map command)
    {
    	frontend_change(0, 1,0,0.8f,false);
    	
    	ArrayList<String> array = A_Plist.getArray(command, "staff");
    	
    	final float time = A_Plist.getFloat(command, "time", 4.0f);
    	final float delay = A_Plist.getFloat(command, "delay", 4.0f);
    	final boolean completion = A_Plist.getString(command, "completion", "1").equals("1");
    	
    	// Index of the last scrolling image; e.g. 5 images give max_count 3, so images 0–3 start
    	// at 4, 8, 12 and 16 s and image 4 is handed over on the 20 s tick. One image gives -1, so
    	// the first tick hands it over.
    	final int max_count = array.size() - 2;
    	
    	AnimatedSprite frontend = (AnimatedSprite)this.getChildByTag(DF_FRONTEND);
    	
    	for(int i=0;i<array.size();i++)
    	{
    		Sprite sp = this.getBaseActivity().getResourceUtil().getSprite("staffroll/" + array.get(i) + ".png");
    		sp.setScaleCenter(0, 0);
    		sp.setScale(base_per);
    		sp.setX((MainActivity.camera_width - sp.getWidthScaled())/2.0f);
    		sp.setY(MainActivity.camera_height);
	    	sp.setTag(this.DF_STAFFROLL + i);
	    	frontend.attachChild(sp);
    	}
    	
    	registerUpdateHandler(new TimerHandler(delay,true,new ITimerCallback()
    	{
    		int count = 0;
    		@Override
    		public void onTimePassed(final TimerHandler pTimerHandler) {
    			
    			if(count > max_count)
    			{
    				// The repeating timer must be removed here or the next tick would fetch a tag
    				// past the list.
    				unregisterUpdateHandler(pTimerHandler);
    				
    				add_creative_freaks(count,time,delay,completion);
    			}
    			else
    			{
    				add_staff(count,time,delay);
    				count++;
    			}
    		}
    	}));
    	
    	
    }
    
    /**
     * Moves one image straight up from below the screen until its bottom edge passes y 0.
     */
    private void add_staff(int count,float time,float delay)
    {
    	AnimatedSprite frontend = (AnimatedSprite)getChildByTag(this.DF_FRONTEND);
    	Sprite sp = (Sprite)frontend.getChildByTag(this.DF_STAFFROLL + count);
    	
    	sp.registerEntityModifier(new MoveModifier(time, sp.getX(), sp.getX(), sp.getY(),-sp.getHeightScaled()));
    }
    
    /**
     * After a further delay the last image rises to the vertical centre over half of "time".
     * completion then decides whether it is removed automatically or kept for a later
     * staff_roll_end().
     */
    private void add_creative_freaks(final int count,final float time,final float delay,final boolean completion)
    {
    	AnimatedSprite frontend = (AnimatedSprite)getChildByTag(this.DF_FRONTEND);
    	final Sprite sp = (Sprite)frontend.getChildByTag(this.DF_STAFFROLL + count);
    	
    	sp.registerEntityModifier(
    	new SequenceEntityModifier
    	(
			new DelayModifier(delay),
    		new MoveModifier(time * 0.5f, sp.getX(), sp.getX(), sp.getY(),(MainActivity.camera_height - sp.getHeightScaled())/2.0f,new IEntityModifierListener(){
    			@Override
    			public void onModifierStarted(IModifier<IEntity> pModifier,
    					IEntity pItem) {
    				
    			}

    			@Override
    			public void onModifierFinished(IModifier<IEntity> pModifier,
    					IEntity pItem) {
    						if(completion)
    						{
    							staff_roll_end(sp,time);
    						}
    						else
    						{
    							staff_roll_end(sp);
    						}
    			}})
			));
    }
    
    /**
     * Holds the final staff-roll image when completion is off, until the public staff_roll_end()
     * detaches it.
     */
    private Sprite remove_sprite = null;
    
    private void staff_roll_end(Sprite sp)
    {
    	remove_sprite = sp;
    }
    
    /**
     * Detaches the kept staff-roll image on the update thread; it sends no broadcast.
     */
    public void staff_roll_end()
    {
    	g_activity.runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				if(remove_sprite != null)
				{
					remove_sprite.detachSelf();
				}
			}});
    }
    
    /**
     * Leaves the final image up for delay seconds (time is passed in), then detaches it and sends
     * next_scenario.
     */
    private void staff_roll_end(final Sprite sp,float delay)
    {
    	registerUpdateHandler(new TimerHandler(delay,false,new ITimerCallback()
    	{
    		@Override
    		public void onTimePassed(final TimerHandler pTimerHandler) {
    			
    			unregisterUpdateHandler(pTimerHandler);
    			
    			getBaseActivity().runOnUpdateThread(new Runnable(){
    				
    				@Override
    				public void run() {
    					sp.detachSelf();
    				}});
    			
    			next_scenario_send();
    			
    		}
    	}));
    }
    
    /**
     * vibrate_time is in milliseconds (default 500) and drives both the device vibration and the
     * on-screen shake.
     */
    public void s_start_vibration(Map command)
    {
    	int count = A_Plist.getInteger(command, "vibrate_time", 500);
    	
    	vibration(count);
    	
    	vibrate_frame(count);
    	
    }
    
    /**
     * Sends next_scenario once after delay seconds; the handler unregisters itself so it fires
     * only once.
     */
    public void s_wait(float delay)
    {
    	registerUpdateHandler(new TimerHandler(delay,false,new ITimerCallback()
    	{
    		@Override
    		public void onTimePassed(final TimerHandler pTimerHandler) {
    			
    			unregisterUpdateHandler(pTimerHandler);
    			
    			next_scenario_send();
    		}
    	}));
    }
    
    /**
     * Sign of the next shake offset, flipped each frame.
     */
    private int vibrate_flg = 1;
    
    private boolean free_mode_flg = false;
    
    /**
     * Hides the label above the counter in free mode and shows it again when free mode ends; the
     * flag also makes set_medal_count reveal the medal digits.
     */
    public void free_mode(boolean flg)
    {
    	free_mode_flg = flg;
    	
    	Sprite obj = (Sprite)traning_layer.getChildByTag(DF_TRANING_ATO);
    	if(obj != null)
    	{
    		obj.setVisible(!flg);
    	}
    }
    
    /**
     * Builds a non-repeating pattern of (int)(time*0.01) pairs of 10 ms off and 90 ms on; e.g. 500
     * ms gives 10 entries totalling 500 ms. Under 100 ms yields an empty pattern.
     */
    private void vibration(long time)
    {

		Vibrator vr = (Vibrator) getBaseActivity().getSystemService(Service.VIBRATOR_SERVICE);
		
		long[] times = {10,90};
		
		float setCount = 0.01f;
		int count = (int)(time*setCount) * times.length;
		long pattern[] = new long[count];
		int index = 0;
		for(int i=0;i<count;i++)
		{
			pattern[i] = times[index];
			index++;
			index %= times.length;
		}
		
		vr.vibrate(pattern,-1);
    }
    
    /**
     * Shakes every 0.1 s: for 500 ms, max_count is 5, ticks 1–5 move the layers and tick 6 resets
     * them and removes the timer. next_scenario is sent right away, so the scenario carries on
     * during the shake.
     */
    private void vibrate_frame(long count)
    {
    	float setCount = 0.01f;
    	int max_count = (int)(count*setCount);
    	
    	ITimerCallback callback = new ITimerCallback()
    	{
    		int count = 0;
    		
    		@Override
    		public void onTimePassed(final TimerHandler pTimerHandler) {
				
    			count++;
    			
    			if(count > max_count)
    			{
    				unregisterUpdateHandler(pTimerHandler);
    				vibrate_finish();
    			}
    			else
    			{
    				vibrate_frame();
    			}
    			
    		}
    	};
    	
    	registerUpdateHandler(new TimerHandler(0.1f,true,callback));	
    	
    	next_scenario_send();
    }
    
    private void vibrate_frame()
    {
    	//画面全体を主に動かせば・・・これでいこう。
    	
    	float x = (randVal(40)+15)* base_per * vibrate_flg;
    	float y = (randVal(40)+15)* base_per * vibrate_flg;
    	vibrate_flg = (vibrate_flg>0)?-1:1;
    	
    	chara_layer.setX(x);
    	chara_layer.setY(y);
		back_layer.setX(x);
		back_layer.setY(y);
		event_layer.setX(x);
		event_layer.setY(y);
		AnimatedSprite frontend = (AnimatedSprite)getChildByTag(DF_FRONTEND);
		frontend.setX(x);
		frontend.setY(y);
    }
    
    private void vibrate_finish()
    {
    	chara_layer.setX(0);
    	chara_layer.setY(0);
		back_layer.setX(0);
		back_layer.setY(0);
		event_layer.setX(0);
		event_layer.setY(0);
		AnimatedSprite frontend = (AnimatedSprite)getChildByTag(DF_FRONTEND);
		frontend.setX(0);
		frontend.setY(0);
    	
    }
    
    /**
     * Returns a whole number in [-para, para).
     */
    private float randVal(int para)
    {
    	Random rand = new Random();
		float diff = rand.nextInt(para*2) - para;
		
		return diff;
    }
    
    
    /*
     * 以下BrSendメソッド
     * 
     * これをメインアクティビティに送ることで
     * 所定の処理を行う。
     */
    private void next_scenario_send()
    {
    	//メインアクティビティに次のシナリオへ進むよう送る
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "next_scenario");
		LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);
    }
    
    private void wait_end_send()
    {
    	//メインアクティビティに待機終了を送る
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "wait_end");
		LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);
    }
    
    /**
     * Sets character scale to per about a point moved up as per grows; e.g. per 2 puts the centre
     * 25% down the layer, per 1 at the middle.
     */
    public void s_ichange_chara_power(float per)
    {
    	chara_layer.setScaleCenter(chara_layer.getWidth() * 0.5f, chara_layer.getHeight() * 0.5f * (1f/per));
    	chara_layer.setScale(per);
    }
}
