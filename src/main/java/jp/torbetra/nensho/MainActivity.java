/*
 * Runs a scripted story and training session on AndEngine: ready_scene loads a plist array of
 * command dictionaries, and scenario() dispatches the entry at g_scenario_count through the
 * Command switch. Commands that finish at once call next_scenario(), which clears g_wait_flg,
 * moves the index and dispatches again. Waiting commands set g_wait_flg and leave the next step to
 * a main_activity local broadcast, a player completion, a dialog button or an on_click_screen tap.
 * During training, taps, proximity readings or accelerometer squats count reps against a 100 ms
 * clock, voice lines come from SQLite, and totals end in ResultActivity or point dialogs.
 */
package jp.torbetra.nensho;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.camera.SmoothCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;

/**
 * Activity that owns the story scene and the layout views. It is also the listener for overlay
 * fade animations, custom player completions and sensor events, and all of these feed back into
 * the same script index.
 */
@SuppressWarnings({ "unused" })
public class MainActivity extends MultiSceneActivity implements
		Animation.AnimationListener, A_OnCompletionListener, SensorEventListener {

	// Tag given to training voice lines that must finish before the script moves on;
	// onCustomCompletion calls next_scenario when a player ends with this tag.
	private final int DF_TR_VOICE_END = 10000;
	// Tag for dialog voices of speaktype 6 and 3, so those dialogs advance when the voice ends
	// instead of waiting for a tap.
	private final int DEF_DIALOG_NEXT = 11000;
	// While true, taps in on_click_screen do nothing, and neither does the menu button outside
	// alarm mode. Waiting commands set it and next_scenario clears it. Starting at true keeps taps
	// from acting before ready_scene has run.
	private boolean g_wait_flg = true; // ウェイトさせる

	// Static so other classes can read the camera and screen size; onCreateEngineOptions replaces
	// the 640 by 1136 defaults with the real display size before the engine starts.
	public static SmoothCamera mCamera;
	public static int camera_width = 640;
	public static int camera_height = 1136;

	// Filled by scrollview_size during onCreate; 0 until then.
	public float g_text_window_height = 0f; // テキストウィンドウの高さ

	// One-stream pool for the short chime that onCreate loads into soundId and that show_bonus and
	// medal_count play.
	public SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

	private String g_scenario_mode = ""; // 再生するシナリオタイプ
	// Scenario number from the launching intent. It picks the plist file and the voice folder
	// (1000 and up, and 1100 and up, use fixed folders), and it selects the episode rows that the
	// bonus and unlock checks read.
	private int g_scene = 0; // 再生するシナリオシーン

	private Map<String, ?> g_plist; // シナリオデータ

	// List of command dictionaries, each with a command key plus its arguments, indexed by
	// g_scenario_count; traning_failed swaps in a failure branch and restarts at index 0.
	private ArrayList g_scenario; // シナリオデータ（配列分）

	// シナリオと声のフォーマット
	private String g_voice_format = "";

	// When set, menu_click hides the skip button and turns skipping off for good.
	private boolean g_not_multi_language = false; // 多言語対応しない（「おとな」「こども」同じ）

	// Maps the command extra of main_activity local broadcasts to actions. onResume registers it
	// and onPause unregisters it, so broadcasts sent while paused are not received.
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contxt, Intent intent) {
			String command = intent.getStringExtra("command");
			if (command.equals("disappear_frontend")) {
				disappear_frontend();
			} else if (command.equals("appear_frontend")) {
				int frontend_color = intent.getIntExtra("color",
						Color.TRANSPARENT);
				appear_frontend(frontend_color);
			} else if (command.equals("ready_scene")) {
				ready_scene();
			} else if (command.equals("next_scenario")) {
				MyLog.show(this, "");
				next_scenario();
			} else if (command.equals("tutlial_end")) {
				s_tutlial_end();
			} else if (command.equals("wait_end")) {
				// wait_end only lifts the wait; the script moves on with the next tap or command,
				// not here.
				set_wait_flg(false);
			} else if (command.equals("click_screen")) {
				// Runs the full tap logic with a null view, so the same wait, timing and training
				// rules apply as for a real touch.
				on_click_screen(null);
			}
		}
	};
	// Set by onCreateScene and used by nearly every command; ready_scene loops until it is
	// non-null.
	private StoryScene g_story_scene = null;

	// Replaces $$$$ in text; loaded from the profile with an empty default.
	private String g_user_name = null; // ユーザー名
	// Replaces #### in text; set by set_character_name and skip_story, and empty until then.
	private String g_chara_name = ""; // キャラクター名
	// Language index from the profile. 0 gets the Japanese filter, bullet rewriting and 100 ms
	// typing; 3 reads kr keys; 1 reads sub keys; 2 reads the base keys for dialog, title and mail
	// text.
	private int g_language_no = 0; // 言語番号
	private String g_language_head = ""; // 言語の接頭辞

	// Sizes the camera to the display, bounds it to one screen in fixed portrait, and uses a ratio
	// policy so the scene keeps the display's aspect. The vertical camera speed is twice the
	// height per second, e.g. 2272 px/s for a 1136 px screen, so a full-screen pan takes about
	// half a second.
	@Override
	public EngineOptions onCreateEngineOptions() {
		final Point displaySize = A_Util.getDisplaySize(this);
		camera_width = displaySize.x;
		camera_height = displaySize.y;
		mCamera = new SmoothCamera(0, 0,
				camera_width, camera_height,
				0, camera_height * 2, 2);
		mCamera.setBoundsEnabled(true);
		mCamera.setBounds(0, 0, camera_width,
				camera_height);
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						camera_width, camera_height), mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}

	// Clears the textures held by ResourceUtil, then builds the only StoryScene with an opaque
	// white background. The scene is kept in g_story_scene and the scene list and returned as the
	// engine's first scene.
	@Override
	protected Scene onCreateScene() {
		MyLog.show(this, "onCreateScene");
		ResourceUtil.getInstance(this).resetAllTexture();
		StoryScene story_scene = new StoryScene(this);
		story_scene.setBackground(new Background(1, 1, 1, 1));
		story_scene.setBackgroundEnabled(true);
		g_story_scene = story_scene;
		getSceneArray().add(story_scene);
		return story_scene;
	}

	@Override
	public void appendScene(KeyListenScene scene) {
		getSceneArray().add(scene);
	}

	@Override
	public void backToInitial() {
		getSceneArray().clear();
	}

	// super.dispatchKeyEvent is never called, so no key event reaches the window or views; the
	// return value only reports BACK as handled.
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 戻るボタンのイベントだけを消費する
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
	}

	// The launching intent must carry scenario_mode and scenario extras. Sets up the database,
	// crash handler, text window, players, profile-based sensor and language settings, and the
	// voice path prefix. The script itself starts later, when a ready_scene broadcast arrives.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.show(this, "onCreateStart");
		// パッッケージ名の設定
		A_NenshoUtil.set_package_name(this);
		A_NenshoUtil2.set_package_name(this);

		// インテントからシナリオの種類と番号を取得
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		g_scenario_mode = bundle.getString("scenario_mode");
		g_scene = bundle.getInt("scenario");

		// データベースのセッティング
		A_DB.setDatabase(this);

		// 例外が起きた時の処理を書きます
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));

		ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		scrollview_size(scroll_view);

		// テキストウィンドウを消す
		remove_dialog();

		// プレイヤーを生成
		g_bgm_player[0] = new A_CustomPlayer();
		// Two BGM channels, selected by the channel key. Channel 0 is the one used by checkpoint
		// skipping, the squat effect and the skip button.
		g_bgm_player[1] = new A_CustomPlayer();

		// Loads the count voice prefix for voice mode 0, so speak_count has one before any
		// traning_voice_mode command runs.
		s_count_voice(0);
		// プロファイル読み込み
		g_user_name = A_NenshoUtil.load_profile(this, "user_name", "");
		// A stored sensor_flg of "0", which is also the default, enables sensors; any other value
		// makes init_sensor return at once.
		g_sensor_flg = A_NenshoUtil.load_profile(this, "sensor_flg", "0")
				.equals("0");
		g_sensor_level = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"sensor_level", "1"));
		// The squat threshold rises 0.5 per level and wraps every 5 levels: level 1 gives 1.5 + 1
		// × 0.5 = 2.0, level 4 gives 3.5, and level 5 wraps back to 1.5.
		kUserAccelerationThreshold = 1.5 + (g_sensor_level % 5) * 0.5;

		// Falls back to the point system's language mode when the profile has no language_mode
		// entry.
		g_language_no = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"language_mode", A_PointSystem.get_language_mode(this) + ""));
		g_language_head = A_NenshoUtil.use_head(this);

		TextView main_text = (TextView) findViewById(R.id.textview);
		// Only language 0 gets the TextFilter on the main text view.
		if (g_language_no == 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new TextFilter(main_text);
			main_text.setFilters(filters);
		}
		// Scenarios from 1100 up, and from 1000 to 1099, are forced to Japanese and use the S02
		// and S01 folders. Lower numbers use a two-digit folder, e.g. scene 7 with head ja gives
		// story/07/ja_ as the voice prefix.
		if (g_scene >= 1100) {
			g_language_head = "ja";
			g_voice_format = "story/S02/" + g_language_head + "_";
		} else if (g_scene >= 1000) {
			g_language_head = "ja";
			g_voice_format = "story/S01/" + g_language_head + "_";
		} else {
			g_voice_format = "story/" + String.format("%02d", g_scene) + "/"
					+ g_language_head + "_";
		}

		s_menu_on_off(false);
		String filename = "se_maoudamashii_onepoint09";
		String packageName = getPackageName();
		// Resolves the raw resource by name at run time; getIdentifier returns 0 when no such
		// resource exists.
		int resId = getResources().getIdentifier(filename, "raw", packageName);
		soundId = soundPool.load(this, resId, 1);
		MyLog.show(this, "onCreateEnd");
	}

	// スクロールビューの大きさを画面幅に合わせて設定
	private void scrollview_size(ScrollView scroll) {
		// The text window spans the full width, and its height is 0.3656 of that width: a 640 px
		// wide display gives (int) 233.98 = 233 px. The same height is used as the mail list's
		// bottom margin, so the list stays above the window.
		RelativeLayout.LayoutParams relative_params = (RelativeLayout.LayoutParams) scroll
				.getLayoutParams();
		relative_params.width = camera_width;
		relative_params.height = (int) (camera_width * 0.3656f);
		scroll.setLayoutParams(relative_params);
		g_text_window_height = relative_params.height;
	}

	// フロントエンドの消失
	private void disappear_frontend() {
		// Fades the front overlay out over one second. fillAfter keeps it transparent, and with no
		// listener nothing else happens when the fade ends.
		TextView frontview = (TextView) findViewById(R.id.front);

		AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f); // Animationのインスタンス生成
																// アニメーションを設定
		anime.setDuration(1000); // 変化するまでの時間（1000 = 1秒）
		anime.setFillAfter(true); // 自然に終了するか。xmlでのandroid:fillAfterの値を上書き
		anime.setAnimationListener(null);
		frontview.startAnimation(anime); // anime の内容を frontview におこなう
	}

	// フロントエンドの生成
	private void appear_frontend(int color) {
		// Colors the overlay with the broadcast's color (transparent when absent) and fades it in.
		// The activity is the listener, but its onAnimationEnd is empty.
		TextView frontview = (TextView) findViewById(R.id.front);
		frontview.setBackgroundColor(color);

		AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f); // Animationのインスタンス生成
																// アニメーションを設定
		anime.setDuration(1000); // 変化するまでの時間（1000 = 1秒）
		anime.setFillAfter(true); // 自然に終了するか。xmlでのandroid:fillAfterの値を上書き
		anime.setAnimationListener(this);
		frontview.startAnimation(anime); // anime の内容を frontview におこなう
	}

	// Stops rendering and the engine, cancels vibration, stops listening for broadcasts, turns
	// mouth sync off and drops the wake lock. In alarm mode it also cancels the alarm loop and
	// returns to the title screen.
	@Override
	public void onPause() {
		super.onPause();
		mRenderSurfaceView.onPause();
		if (!isGamePaused()) {
			onPauseGame();
		}
		try {
			Vibrator vibrator = (Vibrator) this
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommandRecivier);
		releaseVisualizer();
		release_alarm_mode();
		// s_alarm_close advances the script once before return_title releases every player and
		// finishes.
		if (g_alarm_mode) {
			s_alarm_close();
			return_title();
		}
	}

	// Restarts rendering and the engine and listens for main_activity broadcasts again. It also
	// takes a new wake lock that can turn the screen on, with the window shown over the lock
	// screen; onPause releases it.
	@Override
	public void onResume() {
		super.onResume();
		mRenderSurfaceView.onResume();
		onResumeGame();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommandRecivier, new IntentFilter("main_activity"));
		set_alarm_mode();
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
	}

	// Pausing the game here is a plain engine stop.
	@Override
	public synchronized void onPauseGame() {
		mEngine.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Keeps a repeated ready_scene broadcast from reloading the plist and restarting the script
	// from the top.
	private boolean ready_scene_ok = false; // すでにreadyが終わっているかどうか

	// Runs once. It loops until the engine reports a scene, loads the plist named <mode>_<scene>
	// (for example scenario_3), dispatches its first entry, and then clears the wait flag.
	private void ready_scene() {
		if (ready_scene_ok) {
			return;
		}
		ready_scene_ok = true;
		MyLog.show(this, "ready_scene");
		while (g_story_scene == null) {
			g_story_scene = (StoryScene) getEngine().getScene();
		}
		read_scenario(g_scenario_mode + "_" + g_scene);
		set_wait_flg(false);
	}

	// シナリオの読込
	private void read_scenario(String plist) {
		// xmlをよみだす
		g_scenario_count = 0;
		MyLog.show(this, "lang" + g_language_head);
		// Training and free modes always read ja_p_traning_<scene>.plist in Japanese. Other modes
		// try the language folder first and fall back to ja_p_scenario_<scene>.plist when that
		// read returns null.
		if (plist.startsWith("traning") || plist.startsWith("free")) {
			g_plist = A_Plist.read_plist_xml(this, "ja", "ja_p_traning_" + g_scene
					+ ".plist", false);
		} else {
			g_plist = A_Plist.read_plist_xml(this, g_language_head, plist
					+ ".plist", true);
			if (g_plist == null) {
				g_plist = A_Plist.read_plist_xml(this, "ja", "ja_p_scenario_" + g_scene + ".plist",
						false);
			}
		}
		// The array key follows the mode prefix: traning, free_mode, or scenario for everything
		// else.
		if (plist.startsWith("traning")) {
			g_scenario = A_Plist.getArray(g_plist, "traning");
		} else if(plist.startsWith("free")){
			g_scenario = A_Plist.getArray(g_plist, "free_mode");
		} else {
			g_scenario = A_Plist.getArray(g_plist, "scenario");
		}
		// Without the array nothing is dispatched and the screen stays as it is.
		if (g_scenario == null) {
			return;
		}
		scenario();
	}

	// 配列を解析してコマンドを実行
	private void scenario() {
		// Each dispatch starts with typing marked as not in progress; textview_text sets the flag
		// again when a line starts.
		g_skip_flg = false; // スキップフラグを戻す
		// Past the last entry nothing runs. With 10 entries, an index of 10 ends the script, and
		// later taps only move the index further.
		if (g_scenario_count > g_scenario.size() - 1) {
			// シナリオ終了
			return;
		}

		// 一時保存
		Map dic = (Map) g_scenario.get(g_scenario_count);

		// 実行コマンドを設定
		String command_word = (String) dic.get("command");
		MyLog.show(this, "" + command_word);
		// Unknown strings become NOT_COMMAND and land in default, which only logs. Enum values
		// without a case below, such as zoom_init or shine_start, also do nothing and do not
		// advance.
		switch (Command.toCommand(command_word)) {
		case TITLE_CALL:
			s_titlecall(dic);
			break;
		case TITLE_REMOVE:
			s_titleremove();
			break;
		case DIALOG:
			s_dialog(dic);
			break;
		case BACKGROUND:
			s_background(dic);
			break;
		case IHIDEIMG:
			s_hideimg();
			break;
		case IIMG:
			s_iimg(dic);
			break;
		case BACKGROUND_SECOND:
			s_background_second(dic);
			break;
		case DISABLE_BACKGROUND:
			s_disable_background();
			break;
		case DISABLE_BACKGROUND_SECOND:
			s_disable_background_second();
			break;
		case BGM_START:
			s_bgm_start(dic);
			break;
		case BGM_STOP:
			s_bgm_stop(dic);
			break;
		case CHARACTER:
			s_character(dic);
			break;
		case REMOVE_CHARA:
			s_character_remove();
			break;
		case WAIT:
			s_wait_timer(dic);
			break;
		case TRANING_INIT:
			s_traning_init(dic);
			break;
		case TRANING_START:
			s_traning_start(dic);
			break;
		case TRANING_END:
			s_traning_end();
			break;
		case DIALOG_REMOVE:
			s_remove_dialog();
			break;
		case TUTLIAL:
			s_tutlial(dic);
			break;
		case VIBRATION:
			s_start_vibration(dic);
			break;
		case FRONTEND:
			frontend(dic);
			break;
		case CHARA_VISIBLE:
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		// pause neither advances nor sets the wait flag, so a tap or a broadcast has to move past
		// it.
		case PAUSE:
			break;
		case TRANSPARENT_CHARACTER:
			s_transparent_character();
			break;
		case TRANSPARENT_OFF:
			s_transparent_off();
			break;
		case RESULT:
			s_result(dic);
			break;
		case FINISH:
			return_title();
			break;
		case SAVED_TRANING_VAL_SET:
			s_saved_traning_val_set();
			break;
		case TRANING_MESSAGE:
			s_traning_message(dic);
			break;
		case SET_CHARACTER_NAME:
			s_set_character_name(dic);
			break;
		case TRANING_DIALOG:
			s_traning_dialog(dic);
			break;
		case STAFF_ROLL:
			s_staff_roll(dic);
			break;
		case EMAIL_LAYOUT:
			// メールのレイアウト設定
			s_email_layout();
			break;
		case MAIN_LAYOUT:
			// シナリオのレイアウト設定
			s_scenario_layout();
			break;
		case PUSH_EMAIL:
			// 受信メールの追加
			s_push_email(dic);
			break;
		case EMAIL_SHOW:
			// メール表示
			s_email_show();
			break;
		case SOUND:
			// 効果音再生
			s_sound(dic);
			break;
		case iExpEyeNormal:
			// 目パチ（通常）
			iExpEyeNormal();
			break;
		case iExpEyeSmile:
			// 目パチ（笑い）
			iExpEyeSmile();
			break;
		case iExpEyeCharm:
			// 目パチ（魅惑）
			iExpEyeCharm();
			break;
		case iExpEyeFuel:
			// 目パチ（不安）
			iExpEyeFuel();
			break;
		case iExpEyeSurprise:
			// 目パチ（驚き）
			iExpEyeSurprise();
			break;
		case iExpEyeSleep:
			// 目パチ（寝る）
			iExpEyeSleep();
			break;
		case iExpEyeFear:
			// 目パチ（恐怖）
			iExpEyeFear();
			break;
		case iExpEyeFFear:
			// 目パチ（絶望）
			iExpEyeFFear();
			break;
		case iExpEyeCry:
			// 目パチ（泣く）
			iExpEyeCry();
			break;
		case iExpMouthNormal:
			// 口パチ（通常）
			iExpMouthNormal();
			break;
		case iExpMouthShy:
			// 口パチ（恥ずかしい）
			iExpMouthShy();
			break;
		case iExpMouthAnger:
			// 口パチ（怒り）
			iExpMouthAnger();
			break;
		case iExpMouthCry:
			// 口パチ（泣く）
			iExpMouthCry();
			break;
		case iExpCheekNormal:
			// 頬パチ（通常）
			iExpCheekNormal();
			break;
		case iExpCheekShy:
			// 頬パチ（恥ずかしい）
			iExpCheekShy();
			break;
		case iExpCheekCharm:
			// 頬パチ（魅惑）
			iExpCheekCharm();
			break;
		case iExpEyebrowNormal:
			// 眉毛パチ（通常）
			iExpEyebrowNormal();
			break;
		case iExpEyebrowShy:
			// 眉毛パチ（恥ずかしい）
			iExpEyebrowShy();
			break;
		case iExpEyebrowAnger:
			// 眉毛パチ（怒り）
			iExpEyebrowAnger();
			break;
		case iExpEyebrowCharm:
			// 眉毛パチ（魅惑）
			iExpEyebrowCharm();
			break;
		case iExpEyebrowSurprise:
			// 眉毛パチ（驚き）
			iExpEyebrowSurprise();
			break;
		case iExpEyebrowCry:
			// 眉毛パチ（Cry）
			iExpEyebrowCry();
			break;
		case CHECK_VOICE_RELEASE:
			// ボイス開放チェック
			check_voice_release();
			break;
		case CHECK_LOCK:
			// 有料エピソードチェック
			s_check_lock();
			break;
		case CLEAR_BONUS:
			// ボイス開放チェック
			s_clear_bonus();
			break;
		case NEXT_SCENARIO_TITLE:
			// シナリオ開放タイトル
			s_next_scenario_title(dic);
			break;
		case NERVOUS:
			// 震え状態の切り替え
			s_nervous(dic);
			break;
		case TRANING_VOICE_MODE:
			// ヒロインの声設定（セリフじゃない）
			s_traning_voice(dic);
			break;
		// Marks a round as live, so taps go to s_push_traning. It is set before s_menu_on_off,
		// which in training and free modes only shows the button while this is true.
		case NOWTRANING:
			// トレーニング入力の開始
			g_now_traning = true;
			s_menu_on_off(true);
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		case ICHANGECHARAVIEW:
			//
			s_ichange_chara_view();
			break;
		case STAFFROLLOFF:
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		case SETTRANINGYAMI:
			// トレーニング中の表情を闇状態にする
			s_set_traning_yami();
			break;
		case TRANING_ANGRY:
			s_traning_angry();
			break;
		case MOVE_IIMG:
			s_move_iImg(dic);
			break;
		case DOWN_CAMERA:
			s_down_camera();
			break;
		case UP_CAMERA:
			s_up_camera();
			break;
		case SET_ITEM:
			s_set_item(dic);
			break;
		case REMOVE_ITEM:
			s_remove_item();
			break;
		case ICUTIN:
			s_icutin(dic);
			break;
		case ICUTOUT:
			s_icutout();
			break;
		case EFEEDINW:
			// フェードマスクを外す
			feed_mask_w_in(dic);
			break;
		case IFEEDMASKON:
			s_ifeedmaskon();
			break;
		case LOAD_VOICE:
			// ボイスファイル名の読込
			s_iLoadSound(dic);
			break;
		case EFEEDMASKWOUT:
			// フェードマスク（白）
			feed_mask_w_out(dic);
			break;
		case EFEEDMASKOUT:
			// フェードマスク（黒）
			feed_mask_out(dic);
			break;
		case EFFECT_MODE:
			// スクワットエフェクトを有効にする
			s_effect_mode();
			break;
		case SETCOSTUME:
			// コスチュームの付与
			s_set_costume(dic);
			break;
		case TRANING_TWITTER:
			// ツイート画面
			s_show_traning_twitter();
			break;
		// Whether reached in normal play or by a skip, this turns skip mode off; after that,
		// check_traning_point always returns -1.
		case TRANING_POINT:
			// スキップの到達点
			g_skip_mode = false;
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			break;
		case iChangeCharaPower:
			// キャラの拡大率の変更
			s_ichange_chara_power(dic);
			break;
		case FINISH_EX:
			s_finish_ex();
			break;
		case NOT_MULTI_LANGUAGE:
			// 複数言語の切り替え
			s_not_multi_language(dic);
			break;
		// In alarm modes s_menu_on_off returns early, so s_alarm_play makes the menu button
		// visible itself.
		case ALARMPlAY:
			// アラームの開始
			s_menu_on_off(true);
			s_alarm_play();
			break;
		case ALARMCLOSE:
			// アラームの停止
			s_alarm_close();
			break;
		case ALARMFINISH:
			// アラームの終了
			s_alarm_finish();
			break;
		default:
			MyLog.show(this, "NOT SUPPORT!!!!!  :  " + command_word);
			break;
		}
	}

	// キャラクターの名前を設定する
	private void s_set_character_name(Map dic) {
		// Language 3 always reads kr_name and language 1 reads sub_name. Language 2 reads name in
		// scenario mode but sub_name in other modes.
		if (g_scenario_mode.equals("scenario")) {
			if (g_language_no == 3) {
				g_chara_name = A_Plist.getString(dic, "kr_name");
			} else if (g_language_no == 1) {
				g_chara_name = A_Plist.getString(dic, "sub_name");
			} else {
				g_chara_name = A_Plist.getString(dic, "name");
			}
		} else {
			if (g_language_no == 3) {
				g_chara_name = A_Plist.getString(dic, "kr_name");
			} else if (g_language_no == 1 || g_language_no == 2) {
				g_chara_name = A_Plist.getString(dic, "sub_name");
			} else {
				g_chara_name = A_Plist.getString(dic, "name");
			}
		}

		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// タイトルを読込：この時にすべての処理を削除する
	private void s_titlecall(Map dic) {
		// Shows the title line over the overlay and neither advances nor sets the wait flag, so a
		// tap or a later command moves on.
		s_menu_on_off(false);
		String words = (String) dic.get("words");

		try {
			if (g_language_no == 3) {
				words = (String) dic.get("kr");
			} else if (g_language_no == 0 || g_language_no == 2) {
				words = words;
			} else {
				words = (String) dic.get("sub");
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Falls back to the words key when the chosen language key is missing.
		if (words == null) {
			words = A_Plist.getString(dic, "words");
		}

		TextView title = (TextView) findViewById(R.id.appearview);
		// 実際ここに移動
		title.setVisibility(View.VISIBLE);
		textview_text(title, words);

		// フロントエンドをまっくらに
		g_story_scene.frontend_change(0, 0, 1, 1, false);
	}

	// タイトルを消す
	private void s_titleremove() {
		TextView title = (TextView) findViewById(R.id.appearview);
		title.setText("");
		title.setVisibility(View.INVISIBLE);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// g_text_runnable is the only typing task. Every new line cancels the old one first, so two
	// lines never type into views at once.
	private Handler g_text_handler = new Handler();
	private Runnable g_text_runnable;

	// キャラのセリフを代入
	private void textview_text(final TextView tmpview, String content_text) {
		// Cancels any line still typing before this one starts.
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;

		// The first frame runs 10 ms from now. g_skip_flg true marks typing in progress; a tap
		// clears it, and the next frame then prints the whole line.
		int resettime = 10;
		g_skip_flg = true;
		int startpoint = 0;
		// Placeholders: #### becomes the character name, %%%% a line break and $$$$ the user name.
		// The first frame already shows as many characters as the inserted name is long, e.g. a
		// 4-character name gives substring(0, 4). When both names appear, the user name's length
		// is used.
		if (content_text.contains("####")) {
			content_text = content_text.replace("####", g_chara_name);
			startpoint = g_chara_name.length();
		}
		if (content_text.contains("%%%%")) {
			content_text = content_text.replace("%%%%", "\n");
		}
		if (content_text.contains("$$$$")) {
			content_text = content_text.replace("$$$$", g_user_name);
			startpoint = g_user_name.length();
		}

		final String text;
		// Japanese only: dot runs become spaced bullets. Runs of two to five full stops are
		// shielded as ¥ before the '。」' rule and restored after it, so only a single full stop
		// before a closing bracket turns into a space.
		if (g_language_no == 0) {
			text = content_text.replace("」", "」").replace("・・・", " • • • ")
					.replace("…", " • • • ").replace("・", " •")
					.replace("•」", "• 」").replace("。。。。。", "¥¥¥¥¥")
					.replace("。。。。", "¥¥¥¥").replace("。。。", "¥¥¥")
					.replace("。。", "¥¥")
					.replace("。」", " 」").replace("¥¥¥¥¥", "。。。。。")
					.replace("¥¥¥¥", "。。。。").replace("¥¥¥", "。。。")
					.replace("¥¥", "。。");
		} else {
			text = content_text;
		}

		// 日本語版は１文字ずつゆっくり表示
		int intervaltime;
		// At these rates a 20-character line takes about 2 s in Japanese and 1 s otherwise.
		if (g_language_no == 0) {
			intervaltime = 100;
		} else {
			intervaltime = 50;
		}
		final int startpoint1 = startpoint;
		g_text_runnable = new Runnable() {
			private int count = startpoint1;

			// Shows one more character per frame until count passes the length or a tap clears the
			// flag. The last frame prints the full text, scrolls down and clears the flag, and it
			// stops the mouth and the talk effect if no voice is playing.
			public void run() {
				if (text.length() > count - 1 && g_skip_flg) {
					// 流し止め
					tmpview.setText(text.substring(0, count));
					count++;
					g_text_handler.postDelayed(g_text_runnable, intervaltime);
				} else {
					tmpview.setText(text);
					scroll_bottom();
					g_skip_flg = false;
					g_text_handler.removeCallbacks(g_text_runnable);

					if (g_voice_player != null) {
						if (!g_voice_player.isPlaying()) {
							g_story_scene.stop_mouth();
							s_se_stop();
						}
					}
				}
			}
		};

		g_text_handler.postDelayed(g_text_runnable, resettime);

	}

	// Scrolls by the text view's height so the end of a long message is in view.
	public void scroll_bottom() {
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
		TextView main_text = (TextView) findViewById(R.id.textview);
		scroll.smoothScrollTo(0, main_text.getHeight());
	}

	// 通常の会話（画面に張り付き,サムネ・ボイス付き）
	private void s_dialog(Map dic) {
		// The menu button comes back with every dialog.
		s_menu_on_off(true);
		// かたを取得：通常のダイアログは0
		int type = A_Plist.getInteger(dic, "speaktype", 0);

		//
		TextView main_text = (TextView) findViewById(R.id.textview);

		// speaktype 5 clears the text and advances at once without showing the window.
		if (type == 5) {
			main_text.setText("");
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			return;
		}

		// 多言語化計算するか？
		String words = A_Plist.getString(dic, "words");
		try {
			if (g_language_no == 3) {
				words = A_Plist.getString(dic, "kr");
			} else if (g_language_no == 0 || g_language_no == 2) {
				words = A_Plist.getString(dic, "words");
			} else {
				words = A_Plist.getString(dic, "sub");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (words == null) {
			words = A_Plist.getString(dic, "words");
		}

		textview_text(main_text, words);

		// The window is shown only for non-empty text.
		if (words.length() > 0) {
			dialog_show();
		}
		// A voicename on the entry wins. Otherwise the name staged by iLoadSound is used once and
		// then cleared, so it applies to this dialog only.
		String voice_name = A_Plist.getString(dic, "voicename");
		if (voice_name == null || voice_name.equals("")) {
			voice_name = g_voice_name;
			g_voice_name = "";
		}

		// Without a voice, types 1 and 6 loop the mouth and the talk sound; the typing task stops
		// both when it finishes and no voice is playing.
		if (voice_name == null || voice_name.equals("")) {
			// 通常メッセージ表示
			if (type == 1 || type == 6) {
				g_story_scene.startMouthAnimatingLoop();
				s_se_play("talk", 0.5f, true);
			}
		} else {
			// Types 6 and 3 advance when the voice ends, via DEF_DIALOG_NEXT; types 1 and 4 wait
			// for a tap, and other types play nothing. None of these sets the wait flag, so a tap
			// can also move on early.
			switch (type) {
			case 1:
				// ボイス（口パチ）自動
				startVisualizer(true);
				speak_voice(g_voice_player, g_voice_format + voice_name, false);
				break;
			case 6:
				// ボイス（口パチ）　コールバックあり
				startVisualizer(true);
				speak_voice(g_voice_player, g_voice_format + voice_name, true,
						DEF_DIALOG_NEXT);
				break;
			case 3:
				// ボイス（口パチない）　コールバックあり
				startVisualizer(false);
				speak_voice(g_voice_player, g_voice_format + voice_name, true,
						DEF_DIALOG_NEXT);
				break;
			case 4:
				// ボイス（アニメーションで口が動く）
				startVisualizer(false);
				speak_voice(g_voice_player, g_voice_format + voice_name, false);
				break;
			}
		}
	}

	// Stages a lower-cased, space-free name for the next dialog, e.g. "Voice 01" becomes
	// "voice01". A missing key gives an empty string, which s_dialog treats as no voice.
	private void s_iLoadSound(Map dic) {
		// 文字のボイスファイル名を取得
		String voice_name = A_Plist.getString(dic, "voicename", "");

		if (voice_name != null) {
			voice_name = voice_name.toLowerCase();
			voice_name = voice_name.replace(" ", "");
		}

		g_voice_name = voice_name;
		// 次の画面へ
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// メッセージを消す
	private void s_remove_dialog() {
		// Lets the typing task end at its next frame instead of continuing into the hidden window.
		g_skip_flg = false;
		// ダイアログを消す
		remove_dialog();

		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// ダイアログを消す
	private void remove_dialog() {
		// Hides the menu, then on the UI thread sets the window's alpha to 0, which leaves it in
		// the layout, and empties its text.
		s_menu_on_off(false);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
				view_disappear_now(scroll);
				TextView text = (TextView) findViewById(R.id.textview);
				text.setText("");
			}
		});

	}

	// ダイアログを表示
	private void dialog_show() {
		// メインスレッド以外から UI を操作する。
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Alpha-only showing matches remove_dialog, so the window's layout space never
				// changes.
				ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
				view_appear(scroll, 0);
			}
		});
	}

	// フロントエンドの変更
	private void frontend(Map dic) {
		// The frontend command ignores its arguments and just advances.
		next_scenario();
	}

	// 画面にフェードマスクをかけた後、しばらく待機させる
	private void feed_mask_w_out(Map dic) {
		// time is in frames at 60 per second, so 30 gives 0.5 s. Zero changes the overlay at once
		// and advances; otherwise the wait flag is set and this method does not advance.
		float time_power = A_Plist.getFloat(dic, "time", 0);
		time_power = time_power / 60;

		if (time_power == 0.0f) {
			g_story_scene.frontend_change(1, 0, 1, 1, false);
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(1, time_power, 0, 1, true);
		}
	}

	// Same timing rule as feed_mask_w_out, with the two level arguments swapped (1 then 0 instead
	// of 0 then 1).
	private void feed_mask_w_in(Map dic) {
		float time_power = A_Plist.getFloat(dic, "time", 0);
		time_power = time_power / 60;

		if (time_power == 0.0f) {
			g_story_scene.frontend_change(1, 0, 0, 0, false);
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(1, time_power, 1, 0, true);
		}
	}

	// 画面にフェードマスクをかけた後、しばらく待機させる
	private void feed_mask_out(Map dic) {
		// Same as feed_mask_w_out except that the first argument is 0 rather than 1.
		float time_power = A_Plist.getFloat(dic, "time", 0);
		time_power = time_power / 60;

		if (time_power == 0.0f) {
			g_story_scene.frontend_change(0, 0, 1, 1, false);
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			set_wait_flg(true);
			g_story_scene.frontend_change(0, time_power, 0, 1, true);
		}
	}

	// 背景アニメーションの開始
	private void s_background(Map dic) {
		// Sets the wait flag and does not advance. A path loads one still image. Otherwise the
		// first anime name has _a replaced by .jpg (room_a gives room.jpg) and is shown as a
		// looping two-frame animation. Paths are lower-cased under bg/.
		set_wait_flg(true);
		String bg = A_Plist.getString(dic, "path");
		ArrayList style = A_Plist.getArray(dic, "style");
		ArrayList anime = null;
		int count = 1;
		int interval = 1;
		boolean loop_flg = false;
		if (bg != null && !bg.equals("")) {
			// ここに移動
			g_story_scene.set_background("bg/" + bg.toLowerCase(), style, count, interval, loop_flg);
		} else {
			anime = A_Plist.getArray(dic, "anime");
			if (anime != null) {
				bg = ((String) anime.get(0)).replace("_a", ".jpg");
				count = 2;
				loop_flg = true;
				g_story_scene.set_background("bg/" + bg.toLowerCase(), style, count, interval, loop_flg);
			}
		}

	}

	// 2枚目背景の設定
	private void s_background_second(Map dic) {
		// Same rules as s_background, except that animations use .png and read the front flag, and
		// a missing style becomes 640, 1136, 0, 0.
		set_wait_flg(true);
		String bg = A_Plist.getString(dic, "path");
		ArrayList style = A_Plist.getArray(dic, "style");
		boolean front = false;
		ArrayList anime = null;
		int count = 1;
		int interval = 1;
		boolean loop_flg = false;
		if (style == null) {
			style = new ArrayList();
			style.add("640");
			style.add("1136");
			style.add("0");
			style.add("0");
		}
		if (bg != null && !bg.equals("")) {
			//　ここに移動
			g_story_scene.set_background_second("bg/" + bg.toLowerCase(),
					style, front, count, interval, loop_flg);
		} else {
			front = A_Plist.getBoolean(dic, "front");
			anime = A_Plist.getArray(dic, "anime");
			if (anime != null) {
				bg = ((String) anime.get(0)).replace("_a", ".png");
				count = 2;
				loop_flg = true;
				g_story_scene.set_background_second("bg/" + bg.toLowerCase(),
						style, front, count, interval, loop_flg);
			}
		}

	}

	// 背景の停止
	private void s_disable_background() {
		g_story_scene.stop_background();
	}

	// 2枚目背景の停止
	private void s_disable_background_second() {
		g_story_scene.stop_background_second();
	}

	// イベントイメージの表示
	private void s_iimg(Map dic) {
		// Event images are lower-cased under event/, so the plist may use any case; the path key
		// is required. Unlike most image commands, this one advances at once.
		s_menu_on_off(false);
		String path = A_Plist.getString(dic, "path");
		ArrayList style = A_Plist.getArray(dic, "style");

		g_story_scene.set_event("event/" + path.toLowerCase(), style);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// イベント画像の非表示
	private void s_hideimg() {
		g_story_scene.remove_event();
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// 画像を移動する
	private void s_move_iImg(Map dic) {
		// Hands the whole entry to the scene and waits.
		set_wait_flg(true);
		g_story_scene.move_iImg(dic);
	}

	// スクワットでエフェクトを有効にする
	private boolean g_effect_mode = false;
	// Listing of gfx/chara, filled by the first checkIfInAssets call and reused afterwards.
	private List<String> mapList = null;
	private AssetManager assetManager;
	protected KeyguardManager.KeyguardLock keyguardlock;
	protected KeyguardManager keyguardmanager;
	protected PowerManager.WakeLock wakelock;

	// Turns on the squat heartbeat effect and the type 1 pose change at a count of zero; nothing
	// in this activity turns it off again.
	private void s_effect_mode() {
		g_effect_mode = true;
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// Reads charadata/<plist> for the part frames and file names, then draws the body with
	// eyebrow, eye, cheek and mouth overlays. The body prefers .png and falls back to .jpg when
	// that PNG is not listed in gfx/chara. Eye animation stops first, and the wait flag stays set.
	private void s_character(Map dic) {
		set_wait_flg(true);
		g_story_scene.stop_eye();
		String path = A_Plist.getString(dic, "plist");
		Map plist = A_Plist.read_plist_xml(this, "charadata", path,
				false);
		Map style = A_Plist.getDic(plist, "style");
		ArrayList body_frame = A_Plist.getArray(style, "body");
		ArrayList mayu_frame = A_Plist.getArray(style, "mayu");
		ArrayList eye_frame = A_Plist.getArray(style, "eye");
		ArrayList cheek_frame = A_Plist.getArray(style, "cheek");
		ArrayList mouth_frame = A_Plist.getArray(style, "mouth");
		String body = A_Plist.getString(plist, "body");
		String mayu = A_Plist.getString(plist, "eyebrow");
		String eye = A_Plist.getString(plist, "eye");
		String cheek = A_Plist.getString(plist, "cheek");
		String mouth = A_Plist.getString(plist, "mouth");

		// 画像読み込み（pngがなければjpg）
		String body_name = body + ".png";

		if (!checkIfInAssets(this, body_name, "gfx/chara/")) {
			body_name = body + ".jpg";
		}

		g_story_scene.set_chara_frame(body_frame, body_name, mayu_frame,
				mayu + ".png", eye_frame, eye + ".png", cheek_frame, cheek
						+ ".png", mouth_frame, mouth + ".png");
	}

	// Lists gfx/chara once, logging each name, and answers by exact file-name match against that
	// cached list, e.g. body01.png.
	public boolean checkIfInAssets(Context context, String fileNameWithExt,
			String folder) {

		if (mapList == null) {
			assetManager = context.getApplicationContext().getAssets();
			try {
				mapList = Arrays.asList(assetManager.list("gfx/chara"));

				for (String file : mapList) {
					MyLog.show(context, "file:" + file);
				}

			} catch (IOException e) {
			}
		} else {
			return mapList.contains(fileNameWithExt);
		}
		return mapList.contains(fileNameWithExt);
	}

	// キャラクター削除
	private void s_character_remove() {
		// Clears transparency before removing the character; does not advance.
		g_story_scene.transparent(false);
		g_story_scene.remove_chara();
	}

	// Each expression command sets the wait flag, then set_now_* applies the index and advances,
	// which clears the flag again. The indices match the ones face_set uses.
	private void iExpEyeNormal() {
		set_wait_flg(true);
		set_now_eye(0, true);
	}

	private void iExpEyeSmile() {
		set_wait_flg(true);
		set_now_eye(3, true);
	}

	private void iExpEyeCharm() {
		set_wait_flg(true);
		set_now_eye(4, true);
	}

	private void iExpEyeFuel() {
		set_wait_flg(true);
		set_now_eye(1, true);
	}

	private void iExpEyeSurprise() {
		set_wait_flg(true);
		set_now_eye(5, true);
	}

	private void iExpEyeSleep() {
		set_wait_flg(true);
		set_now_eye(2, true);
	}

	private void iExpEyeFear() {
		set_wait_flg(true);
		set_now_eye(8, true);
	}

	private void iExpEyeFFear() {
		set_wait_flg(true);
		set_now_eye(11, true);
	}

	private void iExpEyeCry() {
		set_wait_flg(true);
		set_now_eye(12, true);
	}

	// 口パチ
	private void iExpMouthNormal() {
		set_wait_flg(true);
		set_now_mouth(0, true);
	}

	private void iExpMouthShy() {
		set_wait_flg(true);
		set_now_mouth(2, true);
	}

	private void iExpMouthAnger() {
		set_wait_flg(true);
		set_now_mouth(4, true);
	}

	private void iExpMouthCry() {
		set_wait_flg(true);
		set_now_mouth(6, true);
	}

	private void iExpCheekNormal() {
		set_wait_flg(true);
		set_now_cheek(0, true);
	}

	private void iExpCheekShy() {
		set_wait_flg(true);
		set_now_cheek(1, true);
	}

	private void iExpCheekCharm() {
		set_wait_flg(true);
		set_now_cheek(2, true);
	}

	private void iExpEyebrowNormal() {
		set_wait_flg(true);
		set_now_eyebrow(0, true);
	}

	private void iExpEyebrowShy() {
		set_wait_flg(true);
		set_now_eyebrow(1, true);
	}

	private void iExpEyebrowAnger() {
		set_wait_flg(true);
		set_now_eyebrow(2, true);
	}

	private void iExpEyebrowCharm() {
		set_wait_flg(true);
		set_now_eyebrow(3, true);
	}

	private void iExpEyebrowSurprise() {
		set_wait_flg(true);
		set_now_eyebrow(4, true);
	}

	private void iExpEyebrowCry() {
		set_wait_flg(true);
		set_now_eyebrow(5, true);
	}

	// 目パチ
	private void set_now_eye(int add_eye, boolean next) {
		// During dark training the normal eye (0) becomes 8. During angry training every eye
		// becomes 1, and this overrides the dark mapping because it runs second.
		if (traning_yami && add_eye == 0) {
			add_eye = 8;
		}
		if (traning_angry) {
			add_eye = 1;
		}
		g_story_scene.startEyeAnimating(add_eye);
		// next is true for script commands and false from training code, which must change the
		// face without moving the script.
		if (next) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	// 口パチ
	private void set_now_mouth(int add_mouth, boolean next) {
		g_story_scene.set_default_mouth(add_mouth);
		if (next) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private void set_now_eyebrow(int add_eyebrow, boolean next) {
		// Angry training forces eyebrow 2 whatever was asked.
		if (traning_angry) {
			add_eyebrow = 2;
		}
		g_story_scene.set_eyebrow(add_eyebrow);
		if (next) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private void set_now_cheek(int add_cheek, boolean next) {
		g_story_scene.set_cheek(add_cheek);
		if (next) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	// 指定秒すぎたら次のシナリオへ進む
	private void s_wait_timer(Map dic) {
		// time is in milliseconds, so 1500 becomes 1.5 s for the scene's wait. Zero or a missing
		// value advances at once.
		set_wait_flg(true);
		float time = A_Plist.getFloat(dic, "time", 0);

		time *= 0.001f;
		if (time > 0) {
			g_story_scene.s_wait(time);
		} else {
			next_scenario();
		}
	}

	private void s_tutlial(Map dic) {
		//　チュートリアル画面はフラグメントで記述
		set_wait_flg(true);
		// Adds the tutorial fragment over the content view with fades and a back-stack entry; a
		// tutlial_end broadcast later calls s_tutlial_end.
		int type = A_Plist.getInteger(dic, "type");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TutlialFragment f = new TutlialFragment();
		f.g_type = type;
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
		ft.addToBackStack(null);
		ft.add(android.R.id.content, f, "tutlial_fragment");
		ft.commit();
	}

	// Only starts the overlay change; it neither clears the wait flag nor advances.
	public void s_tutlial_end() {
		// ここでチュートリアルを暗転する
		g_story_scene.frontend_change(1, 1, 1, 0, true);
	}

	//　次のシナリオを教えるタイトル情報を表示
	private void s_next_scenario_title(Map dic) {
		// Looks for the next episode (scene + 1) that is still at enabled = -1. If found, it is
		// enabled (set to 0) and its title is shown, and OK opens the share flow; if not, the
		// share flow starts at once. The cursor and database close before any dialog opens.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String[] columns = new String[] { "clear",
				getString(R.string.tb_title) };

		Cursor cursor = db.query("episode", columns, "enabled = -1"
				+ " and total_index = " + (g_scene + 1), null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String title = cursor.getString(1);
			cursor.close();
			db.close();
			A_NenshoUtil.save_episode(this, "enabled", "" + (g_scene + 1), "0");
			A_NenshoUtil.update_episode(this, "" + (g_scene + 1));
			// 解放メッセージ表示
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");

			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this, getString(R.string.add_episode), title, getString(R.string.ok),
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							s_show_traning_twitter();
						}
					}, null, option);
			int release = A_Plist.getInteger(dic, "release", 0);
		} else {
			cursor.close();
			db.close();
			s_show_traning_twitter();
		}
	}

	// Handles one rep: the count moves by g_tap_add and points grow from the idle ticks since the
	// last rep, counted twice with the AU_PASSPORT flag. Then a line or the count is spoken, the
	// scene animates by training type, and a countdown that drops below 1 ends the round.
	private void s_push_traning(boolean is_touch) {
		MyLog.show(this, "s_push_traning(" + is_touch + ")");
		// Reps are ignored while the scene reports not_ready_haikin.
		if (g_story_scene.not_ready_haikin()) {
			return;
		}
		g_tap_count += g_tap_add;
		g_free_count += g_tap_add;
		// The free count is capped at 999.
		if (g_free_count > 999) {
			g_free_count = 999;
		}

		g_count += 1;
		// 1回ごとで加算
		g_traning_point += A_PointSystem.calc_point(g_interval);
		// パスポートがあれば2倍
		if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
			g_traning_point += A_PointSystem.calc_point(g_interval);
		}

		// The clamp keeps the total at 0 or more whatever calc_point returns.
		if (g_traning_point < 0) {
			g_traning_point = 0;
		}

		MyLog.show(this, "g_interval" + g_interval + "  " + g_traning_point);
		// Resetting the idle ticks restarts the 15 s wait-line timer in the training tick.
		g_interval = 0;
		// ランダムでボイスが出る？
		random_voice();
		g_story_scene.set_count(g_tap_count);

		// Type 0 zooms. Type 1 uses the udetate zoom, with the effect pose at a count of zero.
		// Type 2 pushes the squat pose only for real taps, since sensor reps move it in
		// squatHandler. Type 3 pushes haikin with whether taps remain.
		switch (traning_type) {
		case 1:
			if (g_effect_mode) {
				if (g_tap_count == 0) {
					g_story_scene.stop_eye();
					g_story_scene.stop_mouth();
					set_now_eyebrow(1, false);
					set_now_eye(3, false);
					set_now_cheek(2, false);
					set_now_mouth(6, false);
					g_story_scene.push_udetate_zoom(true);
				} else {
					g_story_scene.push_udetate_zoom(false);
				}
			} else {
				g_story_scene.push_udetate_zoom(false);
			}
			break;
		case 0:
			g_story_scene.push_zoom();
			break;
		case 2:
			if (is_touch) {
				g_story_scene.push_squat(g_traning_sync, true);
			}
			// スクワットのエフェクト
			squat_nensho_effect();
			break;
		case 3:
			g_story_scene.push_haikin(g_tap_count > 0);
			break;
		}
		// 終了判定
		if (g_tap_add < 0) {
			// Countdown end: time used is start minus remaining, e.g. 3000 start and 1200 left
			// gives 1800 hundredths (18 s). Time and reps are added to the merged totals reported
			// in scenario mode, then the tick stops and the script advances.
			if (g_tap_count < 1) {
				// 終了
				g_total_time -= g_clock_time;
				// 合計秒数
				MyLog.show(this, "g_total_time:" + g_total_time
						+ " g_clock_time:" + g_clock_time);
				g_merge_time += g_total_time;
				g_merge_count += g_count;

				g_clock_time = 0;
				g_tap_count = 0;
				g_count = 0;
				remove_traning_timer();
				set_wait_flg(true);
				g_now_traning = false;
				MyLog.show(this,
						new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			}
		} else {
			// Counting up, the spoken count runs 1 to 200 and then restarts at 1, because g_count
			// wraps only after it has been spoken.
			if (g_count == 200) {
				g_count = 0;
			}
		}
	}

	// モバイルでのタイマーを最初に戻す
	private void remove_traning_timer() {
		// Stops the 100 ms training tick and zeroes the idle ticks; removing when nothing is
		// posted does nothing.
		g_main_handler.removeCallbacks(g_main_runnable);
		g_main_runnable = null;
		g_interval = 0;
	}

	// スクワットの場合の特殊演出
	private int g_effect_mode_no = 0;
	// g_effect_mode_no is the squat effect stage: 0 not started, 1 heartbeat rising, 99 done.
	// squat_bgm_volume is the heartbeat track's current volume.
	private float squat_bgm_volume = 0.5f;

	private void squat_nensho_effect() {

		// At 50 or fewer taps left, the effect and a looping heart_roop track on channel 0 start
		// at volume 0.5. Each rep above 10 adds 0.0125, so by 11 left the volume reaches 0.5 + 40
		// × 0.0125 = 1.0. At 10 or fewer it is set to full and the effect ends.
		if (g_tap_count <= 50 && g_effect_mode) {

			if (g_effect_mode_no == 0) {
				g_story_scene.set_squat_effect();
				g_effect_mode_no++;
				bgm_play("heart_roop", squat_bgm_volume, true, 0);
			}
		}

		if (g_tap_count <= 10 && g_effect_mode) {
			if (g_effect_mode_no == 1) {
				g_bgm_player[0].setVolume(1, 1);
				g_effect_mode_no = 99;
			}
		} else if (g_effect_mode) {
			if (g_effect_mode_no == 1) {
				squat_bgm_volume += 0.0125f;
				g_bgm_player[0].setVolume(squat_bgm_volume, squat_bgm_volume);
			}
		}
	}

	// タッチボタンを押下した場合の特殊オペレーション
	private void speak_count() {

		// Free mode decides by g_count, other modes by taps left. A face preset is applied first:
		// nervous, angry, or neutral with mouth sync. Then the count line and voice
		// traning/<mode>/<head>_<prefix><count> play, e.g. mode 0, head ja, prefix c and count 12
		// give traning/0/ja_c12.
		int use_count = g_tap_count;
		if (g_scenario_mode.equals("free")) {
			use_count = g_count;
		}
		if (traning_nervous) {
			g_story_scene.stop_eye();
			set_now_eyebrow(0, false);
			set_now_eye(1, false);
			set_now_cheek(0, false);
			set_now_mouth(2, false);
		} else if (traning_angry) {
			g_story_scene.stop_eye();
			set_now_eyebrow(2, false);
			set_now_eye(1, false);
			set_now_cheek(0, false);
			set_now_mouth(2, false);
		} else {
			if (g_story_scene.get_default_eye() != 0) {
				g_story_scene.stop_eye();
			}
			set_now_eyebrow(0, false);
			set_now_eye(0, false);
			set_now_cheek(0, false);
			if (g_story_scene.get_default_mouth() != 0) {
				set_now_mouth(0, false);
			}
			startVisualizer(true);
		}

		TextView main_text = (TextView) findViewById(R.id.textview);
		String mark = A_NenshoUtil.use_mark(this);

		String text = g_chara_name + mark + getText(R.string.kakko1) + g_count
				+ getText(R.string.kakko2);
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;

		// With no taps left nothing is shown or spoken, though any typing line has already been
		// cancelled.
		if (use_count > 0) {
			main_text.setText(text);
			speak_voice(g_voice_player, "traning/" + traning_voice_mode + "/" + g_language_head + "_"
					+ g_count_voice + String.format("%d", g_count), false);
		}
	}

	// BGMの再生開始
	private void s_bgm_start(Map dic) {
		// リピート再生
		String bgm = A_Plist.getString(dic, "bgmname").toLowerCase();
		// Volume defaults to 0.03.
		float volume = A_Plist.getFloat(dic, "volume", 0.03f);

		String repeart = A_Plist.getString(dic, "repeart");

		// 終了検知を設けるかどうか
		String completion = A_Plist.getString(dic, "completion", null);

		int channel = A_Plist.getInteger(dic, "channel", 0);

		// Looping is on unless repeart is exactly "0". Any completion value makes the track's end
		// call onCustomCompletion, which advances. bgmname is required.
		bgm_play(bgm, volume, (repeart != null ? !repeart.equals("0") : true),
				channel, (completion != null ? true : false));
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void bgm_play(String bgm, float volume, boolean roop, int channel) {
		bgm_play(bgm, volume, roop, channel, false);
	}

	// BGMを再生
	private void bgm_play(String bgm, float volume, boolean roop, int channel,
			boolean listen_callback) {
		// Resets and reloads the channel from assets bgm/<name>.ogg on each call, so a new track
		// replaces the old one. If the file cannot be opened, the error is logged and the channel
		// stays reset and silent.
		try {
			g_bgm_player[channel].reset();

			AssetFileDescriptor fd = getAssets()
					.openFd("bgm/" + bgm + ".ogg");
			g_bgm_player[channel].setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			g_bgm_player[channel].prepare();
			g_bgm_player[channel].seekTo(0);
			g_bgm_player[channel].setVolume(volume, volume);
			g_bgm_player[channel].setLooping(roop);
			if (listen_callback) {
				g_bgm_player[channel].setListener(this);
			}

			g_bgm_player[channel].start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// channel indexes g_bgm_player, so 0 and 1 are the valid values.
	private void s_bgm_stop(Map dic) {
		int channel = A_Plist.getInteger(dic, "channel", 0);
		g_bgm_player[channel].stop();
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// Same reload pattern as bgm_play, but on the effect player; dialogs use it for the talk loop.
	private void s_se_play(String name, float volume, boolean roop) {
		try {
			g_se_player.reset();

			AssetFileDescriptor fd = getAssets().openFd("se/" + name + ".ogg");
			g_se_player.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			g_se_player.prepare();
			g_se_player.seekTo(0);
			g_se_player.setVolume(volume, volume);
			g_se_player.setLooping(roop);
			g_se_player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void s_se_stop() {
		if (g_se_player.isPlaying()) {
			g_se_player.stop();
		}
	}

	private boolean speak_voice(A_CustomPlayer play, String voice_name,
			boolean listen_callback) {
		return speak_voice(play, voice_name, listen_callback, 0, 0, true,
				1.0f, false);
	}

	// Tagged form: no delay, starts now at full volume, no loop.
	private boolean speak_voice(A_CustomPlayer play, String voice_name,
			boolean listen_callback, int tag) {
		return speak_voice(play, voice_name, listen_callback, 0, tag,
				true, 1.0f, false);
	}

	// Plays files/voice/<head>/<name>.ogg when that saved file exists, else assets
	// voice/<head>/<name>.m4a, with the name lower-cased first. Returns true on success and also
	// when the file cannot be opened, and false only on argument or state errors.
	private boolean speak_voice(A_CustomPlayer play, String voice_name,
			boolean listen_callback, int delay_time, int tag,
			boolean is_start, float volume, boolean is_loop) {
		String filename = voice_name;
		try {
			filename = voice_name.toLowerCase();
			//ルートを返す
			String file_root = getFilesDir().getPath() + "/voice/" + g_language_head
					+ "/";

			play.reset();
			if (A_File.returnFile(file_root + filename + ".ogg")) {
				// 保存済みのボイスファイルを再生
				FileInputStream stream = new FileInputStream(file_root
						+ filename + ".ogg");
				play.reset();
				play.setDataSource(stream.getFD());
				play.prepare();
				stream.close();
			} else {
				MyLog.show(this, "voice/" + g_language_head + "/" + filename
						+ ".m4a" + is_start);
				AssetFileDescriptor fd = getAssets().openFd(
						"voice/" + g_language_head + "/" + filename + ".m4a");
				play.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
				fd.close();
				play.prepare();
			}

			play.seekTo(0);
			play.setVolume(volume, volume);
			play.setLooping(is_loop);
			// The tag and delay stay on the player; onCustomCompletion reads the tag to decide
			// whether to advance.
			play.setTag(tag);
			play.setDelayTime(delay_time);
			// Clearing the listener for untagged clips keeps a listener left by an earlier clip on
			// this reused player from advancing the script.
			if (listen_callback) {
				play.setListener(this);
			} else {
				play.setListener(null);
			}


			if (is_start) {
				play.start();
			}

			// With mouth sync on, the mouth loops at 160 ms frames and a task stops it after the
			// clip's duration. An older task is cancelled first so it cannot close the mouth
			// during this clip.
			if (is_mouth_start) {
				if (mouth_runnable != null) {
					mouth_handler.removeCallbacks(mouth_runnable);
					mouth_runnable = null;
				}
				g_story_scene.startMouthAnimatingLoop(new long[] { 160, 160 });
				mouth_runnable = new Runnable() {
					@Override
					public void run() {
						if (mouth_runnable != null) {
							mouth_handler.removeCallbacks(mouth_runnable);
							mouth_runnable = null;
						}
						g_story_scene.stop_mouth();
					}
				};
				mouth_handler.postDelayed(mouth_runnable, play.getDuration());
			}

			return true;
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			MyLog.show(this, "Nothing:" + filename);
			return true;
		}
		return false;
	}

	// ボイスストップ
	private void stop_voice() {
		// Pauses rather than stops, then cancels the mouth timer and closes the mouth.
		if (g_voice_player != null) {
			g_voice_player.pause();
		}
		if (mouth_runnable != null) {
			mouth_handler.removeCallbacks(mouth_runnable);
			mouth_runnable = null;
		}
		g_story_scene.stop_mouth();
	}

	// Advances when a player ends with DF_TR_VOICE_END or DEF_DIALOG_NEXT. Otherwise, the end of
	// either BGM channel ends the staff roll and advances. Other completions are ignored.
	@Override
	public void onCustomCompletion(A_CustomPlayer player, int tag) {

		// コールバックが設定されているのが再生している場合だけ
		if (tag == DF_TR_VOICE_END || tag == DEF_DIALOG_NEXT) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else if (player == g_bgm_player[0]
				|| player == g_bgm_player[1]) {
			g_story_scene.staff_roll_end();
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	// Enables mouth animation in speak_voice; once set, it stays on until releaseVisualizer runs
	// in onPause.
	boolean is_mouth_start = false;

	private void startVisualizer(boolean mouth) {
		is_mouth_start = true;
	}

	private void releaseVisualizer() {
		is_mouth_start = false;
	}

	// チェックポイントまで飛ばす
	private int check_traning_point() {
		// スキップフラグがオフの時は流れない
		if (!g_skip_mode) {
			// Returns -1 once a traning_point entry has run, so skipping only reaches checkpoints
			// not yet passed.
			return -1;
		}

		// 現在のシナリオ位置から次に移る
		for (int i = g_scenario_count; i < g_scenario.size() - 1; i++) {
			// Scans forward from the current entry for traning_point and returns that entry's
			// index, or -1 when none is found. When channel 0 is silent it also starts the entry's
			// bgm, at volume 0.03 unless one is given.
			Map dic = (Map) g_scenario.get(i);
			// 実行コマンドを設定
			if (((String) dic.get("command")).equals("traning_point")) {

				// bgm
				String bgm = (String) dic.get("bgm");

				// volume
				String vol = (String) dic.get("volume");
				float volume = 0.03f;
				if (vol != null) {
					volume = Float.parseFloat(vol);
				}

				if (bgm != null) {
					if (!g_bgm_player[0].isPlaying()) {
						bgm_play(bgm, volume, true, 0);
					}
				}

				return i;
			}
		}

		return -1;
	}

	// Becomes false when a traning_point entry runs.
	private Boolean g_skip_mode = true; // ゲーム開始時は流れる
	private int g_tap_count = 0;
	// -1 counts taps down to zero to finish a round; free mode sets +1 to count up with no finish.
	private int g_tap_add = -1;
	// Clock in hundredths of a second; 120 is 1.2 s.
	private int g_clock_time = 120; // タイマー
	private int g_clock_add = -10; // 0.1秒
	private int g_count = 0;
	private float g_traning_point = 0f; // 獲得ポイント
	private String g_count_voice = ""; // カウント用ボイスの接頭辞
	private int traning_voice_mode = 0; // トレーニングボイスの種類

	// Start values saved when a round begins; reports and share text subtract what is left from
	// them.
	private int g_total_time = 0; // 合計時間(最後の確認用)
	private int g_total_count = 0; // 合計回数（最後の確認用）
	private int g_merge_time = 0; // 合計のタイム（スクロールの場合）
	private int g_merge_count = 0; // 合計のカウント(スクロールの場合）
	private int g_free_count = 0; // フリーモードのカウント

	// 0 push_zoom, 1 push_udetate_zoom, 2 squats from the accelerometer, 3 push_haikin; set by
	// traning_init.
	private int traning_type = 0;
	private boolean traning_sync_background_second = false;
	// Once false, the skip button stays hidden for the rest of this activity.
	private boolean can_traning_skip = true;

	private Handler g_alarm_handler = new Handler();
	private Runnable g_alarm_runnable;
	// Set by alarm_play. It makes onPause close the alarm and return to the title, lets the menu
	// open while waiting, and changes the menu's finish button.
	private boolean g_alarm_mode = false;
	private int g_medal_count = 0;
	private int g_medal_all = 0;

	// mode free counts up from zero taps and zero time; any other mode value counts down; a
	// missing mode keeps the previous direction.
	private void s_traning_init(Map dic) {
		String type = A_Plist.getString(dic, "mode");
		if (type != null) {
			if (type.equals("free")) {
				// 自分で決める
				g_clock_add = 10;
				g_tap_add = 1;
				g_tap_count = 0;
				g_clock_time = 0;
				g_story_scene.set_count(0);
				g_story_scene.set_timer(g_clock_time);
				g_total_time = g_clock_time;
				g_total_count = g_tap_count;
			} else {
				g_clock_add = -10;
				g_tap_add = -1;
			}
		}
		// The same sync flag feeds both g_traning_sync and traning_sync_background_second.
		g_traning_sync = A_Plist.getBoolean(dic, "sync_background_second");
		traning_type = A_Plist.getInteger(dic, "traning_type", 0);
		traning_sync_background_second = A_Plist.getBoolean(dic,
				"sync_background_second");

		g_story_scene.remove_event();

		if (g_scenario_mode.equals("free")) {
			g_story_scene.free_mode(true);
		} else {
			g_story_scene.free_mode(false);
		}
		g_story_scene.set_medal_count(g_medal_all);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	//　トレーニング時のセリフを設定（難易度によって変わる）
	private void s_traning_dialog(Map dic) {

		// Reads entry index from this scene's list in the soft table (difficulty 1) or the hard
		// table of the difficulty file, taking element 1 wherever a field is an array.
		int index = A_Plist.getInteger(dic, "index");
		int difficult = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"dificult_level", "0"));
		MyLog.show(this, "difficult" + difficult);
		String hard = (difficult == 1) ? "soft" : "hard";

		String plist = g_language_head + "_" + "p_difficultyinformation";
		Map dic2 = A_Plist.read_plist_xml(this, g_language_head, plist + ".plist", false);
		ArrayList inner_dic_array = A_Plist.getArray(dic2, hard);
		inner_dic_array = (ArrayList) inner_dic_array.get(g_scene);
		Map inner_dic = (Map) inner_dic_array.get(index);
		String words = arr_or_str(inner_dic, "msg", 1);
		if (g_language_no == 3) {
			words = arr_or_str(inner_dic, "kr", 1);
		} else if (g_language_no == 1) {
			words = arr_or_str(inner_dic, "sub", 1);
		}

		words = change_tag(words);
		String path = A_Plist.getString(inner_dic, "path", "");

		// 定数が設定されている場合には上書きする
		g_clock_time = Integer.parseInt(arr_or_str(inner_dic, "time", 1)) * 100;
		// The time field is in seconds and is stored as hundredths (30 becomes 3000), and count
		// becomes the taps to do. Both are kept as the round's start totals.
		g_tap_count = Integer.parseInt(arr_or_str(inner_dic, "count", 1));
		g_total_time = g_clock_time;
		g_total_count = g_tap_count;

		// keep defaults to 3.
		String keep = A_Plist.getString(inner_dic, "keep", null);
		if (keep != null) {
			g_keep = Float.parseFloat(keep);
		} else {
			g_keep = 3;
		}

		String visible = A_Plist.getString(inner_dic, "visible", null);
		// Counters are updated on screen unless visible is exactly "false".
		if (visible == null || !visible.equals("false")) {
			g_story_scene.set_count(g_tap_count);
			g_story_scene.set_timer(g_clock_time);
		}

		// Missing or empty text advances at once; otherwise the line types and waits for a tap.
		if (words == null) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			return;
		}

		if (words.length() < 1) {
			MyLog.show(this,
					new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			return;
		}

		TextView main_text = (TextView) findViewById(R.id.textview);
		textview_text(main_text, words);

		// An optional path plays as a voice under the scenario's voice prefix.
		if (!path.equals("")) {
			startVisualizer(true);
			speak_voice(g_voice_player, g_voice_format + path, false);
		}
	}

	// A String value is returned as it is; anything else is treated as a list, e.g. ["20", "30"]
	// with index 1 gives "30".
	private String arr_or_str(Map dic, String key, int index) {
		Object obj = dic.get(key);
		if (obj == null) {
			return null;
		}
		MyLog.show(this, obj.getClass().getSimpleName());
		if (obj.getClass().getSimpleName().equals("String")) {
			return (String) obj;
		} else {
			ArrayList arr = (ArrayList) obj;
			return (String) arr.get(index);
		}
	}

	// Idle 100 ms ticks since the last rep; proximity taps count only after 7, and wait lines
	// start after 150.
	private int g_interval = 0;
	private Handler g_main_handler = new Handler();
	private Runnable g_main_runnable;
	private String g_costume_addon = null;
	// Share bonus ratio; push_twitter_cancel sets it to 0 in non-scenario modes.
	private float g_twitter_point = 0.5f; // 半分
	private boolean g_traning_sync = false; // スクワットとのキャラの同期

	// Prepares the type 3 and type 2 state, registers sensors, shows the training display and
	// starts the 100 ms tick. The script does not advance until the round ends in s_push_traning
	// or traning_failed.
	private void s_traning_start(Map dic) {
		if (traning_type == 3) {
			// 拾い上げ状態
			g_story_scene.push_haikin_back();
		}
		if (traning_type == 2) {
			start_squat_counting();
		}
		init_sensor();
		// タイマーを設定

		g_story_scene.appear_traning(true);
		
		g_main_runnable = new Runnable() {
			public void run() {
				// After 150 ticks (15 s) without a rep, each tick tries a wait line;
				// voice_wait_message resets the count only when it speaks.
				if (g_interval < 150) {
					g_interval++;
				} else {
					voice_wait_message();
				}
				update_clock();
				g_main_handler.postDelayed(g_main_runnable, 100);
			}
		};
		g_main_handler.postDelayed(g_main_runnable, 100);
	}

	// Unregisters sensors, stops squat detection, hides the training display, and clears the
	// round, dark and angry flags before advancing.
	private void s_traning_end() {
		if (g_sensor_manager != null) {
			g_sensor_manager.unregisterListener(this);
			g_sensor_manager = null;
		}
		if (traning_type == 2) {
			stop_squat_counting();
			g_story_scene.squat_init();
		}
		// トレーニング表示を消す
		g_story_scene.appear_traning(false);
		g_now_traning = false;
		traning_yami = false;
		traning_angry = false;
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_down_camera() {
		g_story_scene.push_haikin_back();
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_up_camera() {
		g_story_scene.push_haikin(false);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// Item and cut-in commands set the wait flag and do not advance here.
	private void s_set_item(Map dic) {
		set_wait_flg(true);
		String path = A_Plist.getString(dic, "path");
		g_story_scene.set_item(path);
	}

	private void s_remove_item() {
		set_wait_flg(true);
		g_story_scene.remove_item();
	}

	private void s_icutin(Map dic) {
		set_wait_flg(true);
		String path = A_Plist.getString(dic, "path");
		g_story_scene.set_icutin("event/" + path.toLowerCase());
	}

	private void s_icutout() {
		set_wait_flg(true);
		g_story_scene.remove_icutin();
	}

	// Shows the title view, empties the dialog text, sets the overlay at once and advances.
	private void s_ifeedmaskon() {
		TextView appearview = (TextView) findViewById(R.id.appearview);
		appearview.setVisibility(View.VISIBLE);
		TextView textview = (TextView) findViewById(R.id.textview);
		textview.setText("");
		g_story_scene.frontend_change(0, 0, 1, 1, false);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// A costume name makes traning_message prefer rows typed <costume>_<mode> when any exist.
	private void s_set_costume(Map dic) {
		g_costume_addon = A_Plist.getString(dic, "costume_name", null);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// Dark face mode for training, set by set_traning_yami and cleared by traning_end.
	private boolean traning_yami = false;

	private void s_set_traning_yami() {
		traning_yami = true;
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// Adds g_clock_add on each tick. A countdown below zero is clamped to 0 and fails the round,
	// and the clock is capped at 356400 hundredths, that is 3564 s.
	private void update_clock() {
		g_clock_time += g_clock_add;
		if (g_clock_add < 0 && g_clock_time < 0) {
			g_clock_time = 0;
			traning_failed();
		}
		if (g_clock_time > 356400) {
			g_clock_time = 356400;
		}
		g_story_scene.set_timer(g_clock_time);
	}

	// Stops the tick and replaces the script with traning_failed_<mode> from the base plist (free
	// becomes free_mode), then runs it from index 0.
	private void traning_failed() {
		remove_traning_timer();
		Map dic = A_Plist.read_plist_xml(this, "ja", "ja_p_traning_base.plist",
				false);
		int count = 0;
		String add_type = g_scenario_mode;
		if (add_type.equals("free")) {
			add_type = "free_mode";
		}
		// A null read is retried up to 10 more times.
		while (dic == null && count < 10) {
			dic = A_Plist.read_plist_xml(this, "ja", "ja_p_traning_base.plist",
					false);
			count++;
		}
		g_scenario = (ArrayList) dic.get("traning_failed_" + add_type);
		g_scenario_count = 0;
		scenario();
	}

	private boolean traning_angry = false;
	private boolean traning_nervous = false;

	// Sets the wait flag. light_up lines are skipped with an advance unless this is type 3 with
	// face_sensor_flg.
	private void s_traning_message(Map dic) {
		set_wait_flg(true);
		String mode = A_Plist.getString(dic, "mode", "").trim();

		if (!(traning_type == 3 && A_Plist.getBoolean(dic, "face_sensor_flg"))
				&& mode.equals("light_up")) {
			MyLog.show(this, "Method:"+new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
			return;
		}

		// デフォルトについてはなにもしない
		if (mode == null) {
			return;
		}
		traning_message(mode);
	}

	// Time in ms of the last tap that on_click_screen stamped; used for its pacing and cheat
	// checks.
	private long g_tap_backup_time = 0;

	private void traning_message(String mode) {
		traning_message(mode, true);
	}

	// Picks one random enabled, switched-on row of this type or its sp_ variant from
	// voice_collection_<voice mode>_<head>, limited to the levels of cleared or level-0 episodes;
	// e.g. mode 0 with head ja reads voice_collection_0_ja. With a costume that has rows, the
	// first <costume>_<mode> row is used instead. When is_talk_end_callback is true, start,
	// success, traning_start, end and failed lines advance once their voice ends.
	private void traning_message(String mode, boolean is_talk_end_callback) {
		boolean use_talk_end_callback = false;
		if (mode.equals("start") || mode.equals("success")
				|| mode.equals("traning_start") || mode.equals("end") || mode
					.equals("failed")) {
			use_talk_end_callback = is_talk_end_callback;
		}

		// トレーニング中のセリフタイプ
		String select_sql = "select * from voice_collection_" + traning_voice_mode + "_"
				+ g_language_head + " where (type = '" + mode
				+ "' or type = 'sp_" + mode + "') and enabled = 0 "
				+ "and on_off = 0 and level in "
				+ "(select total_index from episode "
				+ " where clear = 0 or level = 0) "
				+ "ORDER BY RANDOM() LIMIT 1 ";
		// デフォルトのボイスを代入する

		if (g_costume_addon != null) {
			// コスチュームが設定されている場合は抜き取る
			String tmp_table_name = "voice_collection_" + traning_voice_mode + "_" + g_language_head;
			String tmp_type_condition = "type = '" + g_costume_addon + "_"
					+ mode + "'";
			String tmp_select_count = A_DB.return_sql_result(this,
					tmp_table_name, "count(*)",
					tmp_type_condition + " and on_off = 0 ");
			int count = Integer.parseInt(tmp_select_count);
			if (count > 0) {
				// 該当するコスチュームのボイスが一つでもあれば抜き取る
				select_sql = "select * from " + tmp_table_name + " where "
						+ tmp_type_condition + " and enabled = 0 and on_off = 0 "
						+ "ORDER BY type LIMIT 1 ";
			}
		}
		MyLog.show(this, "select_sql" + select_sql);
		g_text_handler.removeCallbacks(g_text_runnable);
		g_text_runnable = null;
		// ランダムに処理する
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(select_sql, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			String type_key = getString(R.string.tb_serifu);
			// Language 2 reads the serifu column; the others read the column named by the
			// tb_serifu string.
			if (g_language_no == 2) {
				type_key = "serifu";
			}

			String text = cursor.getString(cursor.getColumnIndex(type_key));
			String voice = cursor.getString(cursor.getColumnIndex("voice"));
			String mayu = cursor.getString(cursor.getColumnIndex("mayu"));
			String eye = cursor.getString(cursor.getColumnIndex("eye"));
			String cheek = cursor.getString(cursor.getColumnIndex("cheek"));
			String mouth = cursor.getString(cursor.getColumnIndex("mouth"));

			if (text != null) {
				face_set(mayu, eye, cheek, mouth);
				dialog_show();
				// The #### prefix puts the character name first, and because textview_text starts
				// typing after it, the name appears without typing.
				textview_text((TextView) findViewById(R.id.textview), "####"
						+ getString(R.string.quate_before) + text
						+ getString(R.string.quate_after));
				startVisualizer(true);

				// Advancing lines pass a 100 ms delay and the DF_TR_VOICE_END tag; other lines
				// play with no callback.
				if (use_talk_end_callback) {
					speak_voice(g_voice_player, "traning/" + traning_voice_mode + "/" + g_language_head + "_"
							+ voice, true, 100, DF_TR_VOICE_END, true, 1.0f,
							false);
				} else {
					speak_voice(g_voice_player, "traning/" + traning_voice_mode + "/" + g_language_head + "_"
							+ voice, false);

				}
			}
		}
		cursor.close();
		db.close();

	}

	// Maps stored part names to the same indices the iExp commands use; a name not listed leaves
	// that part as it was.
	private void face_set(String mayu, String eye, String cheek, String mouth) {
		if (mayu.equals("normal")) {
			set_now_eyebrow(0, false);
		}
		if (mayu.equals("shy")) {
			set_now_eyebrow(1, false);
		}
		if (mayu.equals("anger")) {
			set_now_eyebrow(2, false);
		}
		if (mayu.equals("charm")) {
			set_now_eyebrow(3, false);
		}
		if (mayu.equals("surprise")) {
			set_now_eyebrow(4, false);
		}
		if (mayu.equals("cry")) {
			set_now_eyebrow(5, false);
		}

		if (eye.equals("normal")) {
			set_now_eye(0, false);
		}
		if (eye.equals("smile")) {
			set_now_eye(3, false);
		}
		if (eye.equals("charm")) {
			set_now_eye(4, false);
		}
		if (eye.equals("fuel")) {
			set_now_eye(1, false);
		}
		if (eye.equals("surprise")) {
			set_now_eye(5, false);
		}
		if (eye.equals("sleep")) {
			set_now_eye(2, false);
		}
		if (eye.equals("fear")) {
			set_now_eye(8, false);
		}
		if (eye.equals("ffear")) {
			set_now_eye(11, false);
		}
		if (eye.equals("cry")) {
			set_now_eye(12, false);
		}

		if (mouth.equals("normal")) {
			set_now_mouth(0, false);
		}
		if (mouth.equals("shy")) {
			set_now_mouth(2, false);
		}
		if (mouth.equals("anger")) {
			set_now_mouth(4, false);
		}
		if (mouth.equals("cry")) {
			set_now_mouth(6, false);
		}

		if (cheek.equals("normal")) {
			set_now_cheek(0, false);
		}
		if (cheek.equals("shy")) {
			set_now_cheek(1, false);
		}
		if (cheek.equals("charm")) {
			set_now_cheek(2, false);
		}

	}

	// シナリオをクリアすると音声が開放されるかチェック
	private void s_clear_bonus() {
		// When this episode's clear is still -1, shows the voice bonus and advances on OK;
		// otherwise advances at once.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String[] columns = new String[] { "clear" };
		Cursor cursor = db.query("episode", columns, "clear=-1" + " and total_index = "
				+ g_scene, null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			// 解放メッセージ表示
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");

			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this,
					getString(R.string.voice_bonus_title),
					getString(R.string.voice_bonus), getString(R.string.ok),
					null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (g_dialog != null) {
								g_dialog.dismiss();
							}
							MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
							next_scenario();
						}
					}, null, option);
			cursor.close();
			db.close();

		} else {
			cursor.close();
			db.close();
			MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	//　シナリオチェック(購入状態を確認
	private void s_check_lock() {
		// Key: 1 when the type is 0 and the active scenario is 8, else 0. Type n above 0 gives n +
		// 1, and voice modes 4 and 5 give 1000 and 1100.
		int active_no_2 = A_PointSystem
				.get_active_senario_no(this, 0);
		MyLog.show(this, "active" + active_no_2);

		int system_key = (traning_type == 0 && active_no_2 == 8) ? 1 : 0;

		if (traning_type != 0) {
			system_key = traning_type + 1;
		}
		if (traning_voice_mode == 4) {
			system_key = 1000;
		} else if (traning_voice_mode == 5) {
			system_key = 1100;
		}
		int active_no = A_PointSystem.get_active_senario_no(this, system_key);
		MyLog.show(this, "active" + active_no + " " + system_key);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String[] columns = new String[] { "point", "point_lock" };
		Cursor cursor = db.query("episode", columns, "total_index = "
				+ active_no + " and point > 0 ", null, null, null, null);
		cursor.moveToFirst();
		// With no priced episode, point stays at Integer.MAX_VALUE and lock at 0, so the lock
		// branch runs.
		int point = Integer.MAX_VALUE;
		int lock = 0;
		if (!cursor.isAfterLast()) {
			point = cursor.getInt(0);
			lock = cursor.getInt(1);
		}

		cursor.close();

		// Key 1 reads point_system row 0, the same row as type 0.
		int key = (system_key == 1) ? 0 : system_key;
		columns = new String[] { "point" };

		cursor = db.query("point_system", columns, "point_system = " + key,
				null, null, null, null);
		cursor.moveToFirst();
		int now_point = 0;

		if (!cursor.isAfterLast()) {
			now_point = cursor.getInt(0);
		}
		cursor.close();

		db.close();

		// A lock other than -1 moves on one entry without clearing the wait flag, and too few
		// points advance normally. Otherwise the episode's lock is lifted and a notice is shown,
		// with no advance.
		if (lock != -1) {
			g_scenario_count++;
			scenario();
		} else if (now_point < point) {
			MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			String title = A_PointSystem.get_title(this, active_no);
			// 解放メッセージ表示
			Map<String, String> option = new HashMap<String, String>();
			option.put("type", "0.5");
			option.put("message_text_align", "center");

			g_dialog = new A_DialogAlert(this);
			g_dialog.dialog_message(this,
					getString(R.string.lock_free_title), title,
					getString(R.string.ok), null, null, null, option);
			A_NenshoUtil.save_episode(this, "point_lock", "" + active_no, "0");
			A_NenshoUtil.update_episode(this, "" + active_no);
		}
	}

	// 結果画面へ
	private void s_result(Map dic) {
		// Stops the engine, sends scene, type, whole points and training type to ResultActivity,
		// and finishes.
		mRenderSurfaceView.onPause();
		if (!isGamePaused()) {
			onPauseGame();
		}
		Intent intent = new Intent(this, ResultActivity.class);

		intent.putExtra("g_scene", g_scene);
		intent.putExtra("g_type", g_scenario_mode + "_" + g_scene);
		intent.putExtra("g_point", (int) g_traning_point);
		intent.putExtra("g_traning_type", traning_type);

		// A count-up round reports the free count and clock, and scenario mode reports the merged
		// round totals. Others report done = start minus left, e.g. 100 taps set with 30 left
		// gives 70; times are in whole seconds.
		if (g_tap_add > 0) {
			intent.putExtra("g_count", g_free_count);
			intent.putExtra("g_time", g_clock_time / 100);
		} else if (g_scenario_mode.equals("scenario")) {
			MyLog.show(this, "count:" + g_merge_count + " clock"
					+ (g_merge_time / 100));
			intent.putExtra("g_count", g_merge_count);
			intent.putExtra("g_time", g_merge_time / 100);
		} else {
			MyLog.show(this, "count:" + g_total_count + "/" + g_tap_count
					+ " clock" + (g_total_time / 100) + "/" + g_clock_time);
			intent.putExtra("g_count", g_total_count - g_tap_count);
			intent.putExtra("g_time", (g_total_time - g_clock_time) / 100);
		}

		startActivity(intent);
		this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		this.finish();
	}

	private void s_saved_traning_val_set() {
		// Saved time is in seconds and is stored as hundredths.
		g_clock_time = A_Data.loadIntData(this, "traning_time") * 100;
		g_tap_count = A_Data.loadIntData(this, "traning_count");
		// Zero values become 120 taps and 180 s (18000 hundredths).
		if (g_tap_count == 0) {
			g_tap_count = 120;
		}
		if (g_clock_time == 0) {
			g_clock_time = 180 * 100;
		}
		g_story_scene.set_count(g_tap_count);
		g_story_scene.set_timer(g_clock_time);
		g_total_time = g_clock_time;
		g_total_count = g_tap_count;

		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	//　トレーニングの最後でツイート内容を選択させる画面
	private void s_show_traning_twitter() {
		// Waits while the share or point flow runs.
		set_wait_flg(true);
		float traning_point = A_PointSystem.get_day_traning_point(this,
				"traning_day");
		// Total = floor(earned) + floor(earned × day ratio) + floor(earned × share ratio); e.g.
		// 100 earned with ratio 0.2 and share 0.5 gives 100 + 20 + 50 = 170.
		int tweet_point = (int) Math.floor(g_traning_point * g_twitter_point);
		int bonus_point = (int) Math.floor(g_traning_point * traning_point);
		int total_point = (int) Math.floor(g_traning_point + 0)
				+ (int) Math.floor(bonus_point + tweet_point);

		// The link appended to the text comes from the first stored flag that is set, checked in
		// this order, with the first string as the default.
		String add = this.getString(R.string.google_url);
		if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
			add = this.getString(R.string.au_pass_url);
		} else if (A_Data.loadBooleanData(this, "passport", false)) {
			add = this.getString(R.string.pass_url);
		} else if (A_Data.loadBooleanData(this, "amazon")) {
			add = this.getString(R.string.amazon_url);
		}

		String tweet_word;
		// The share dialog opens only when share_flg is "0"; otherwise the cancel path runs.
		if (A_NenshoUtil.load_profile(this, "share_flg", "-1").equals("0")) {
			if (g_scenario_mode.startsWith("free")) {
				tweet_word = A_PointSystem.use_twitter(this, g_clock_time / 100,
						g_free_count, traning_type * 100, g_scenario_mode + "_mode_" + g_scene,
						total_point)
						+ " " + add;
				// With AU_PASSPORT in free mode, the text is rebuilt from medals using the same
				// formula.
				if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
					int tweet_point_medal = (int) Math.floor(g_medal_count
							* g_twitter_point);
					int bonus_point_medal = (int) Math.floor(g_medal_count
							* traning_point);
					int total_point_medal = (int) Math.floor(g_medal_count)
							+ (int) Math.floor(bonus_point_medal
							+ tweet_point_medal);
					tweet_word = A_PointSystem.use_medal_twitter(this,
							g_clock_time / 100, g_free_count, traning_type * 100,
							g_scenario_mode + "_mode_" + g_scene, total_point_medal)
							+ " " + add;
				}
			} else {
				tweet_word = A_PointSystem.use_twitter(this,
						(g_total_time - g_clock_time) / 100,
						g_total_count - g_tap_count,
						g_scenario_mode.startsWith("scenario") ? g_scene : traning_type * 100, g_scenario_mode
								+ "_" + g_scene, total_point)
						+ " " + add;
			}
			show_twitter_dialog(tweet_word);
		} else {
			push_twitter_cancel();
		}
	}

	private EditText edit_text = null;
	private Random g_rnd = new Random();

	// 入力ダイアログ
	private void show_twitter_dialog(String tweet_word) {
		set_wait_flg(true);
		// ダイアログを作成
		View input_tweet_dialog = LayoutInflater.from(this).inflate(
				R.layout.twitter_dialog_edit, null);
		edit_text = (EditText) input_tweet_dialog
				.findViewById(R.id.twitter_edittext);

		// Without AU_PASSPORT the to_sns row is hidden; with it but without passport, to_softbank
		// is hidden.
		if (!A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
			input_tweet_dialog.findViewById(R.id.to_sns).setVisibility(
					View.GONE);
		} else if (!A_Data.loadBooleanData(this, "passport", false)) {
			input_tweet_dialog.findViewById(R.id.to_softbank).setVisibility(
					View.GONE);
		}

		edit_text.setText(tweet_word);

		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.8");
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.twitter_title),
				input_tweet_dialog, null, null, null, null, option);

	}

	// ツイートを押下時の処理
	public void push_twitter_send_button(View v) {
		// These layout button handlers post the edited text and lift the wait. Advancing happens
		// in onActivityResult when the post returns with PostMessageSNS.REQUEST_CODE.
		String message = edit_text.getText().toString().trim();

		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2Twitter(message, " ", this);
		set_wait_flg(false);
	}

	public void push_twitter_cancel_button(View v) {
		MyLog.show(this, "cancel");
		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		push_twitter_cancel();
	}

	public void push_facebook_send_button(View v) {
		String message = edit_text.getText().toString().trim();

		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2Facebook(" ", message, " ",
				"YOUR_FACEBOOK_APP_ID", this);
		set_wait_flg(false);
	}

	public void push_line_send_button(View v) {
		String message = edit_text.getText().toString().trim();
		if (g_dialog != null) {
			g_dialog.dismiss();
		}
		PostMessageSNS.message2LINE(message, " ", this);
		set_wait_flg(false);
	}

	// Scenario mode just advances; other modes drop the share ratio to 0 and show points.
	public void push_twitter_cancel() {
		if (g_scenario_mode.equals("scenario")) {
			set_wait_flg(false);
			MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		} else {
			g_twitter_point = 0.0f;
			s_show_point_dialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.show(this, "requestCode" + requestCode + "  resultCode:"
				+ resultCode);
		// Only the posting request is handled: scenario mode advances, and other modes show the
		// points dialog.
		switch (requestCode) {
		case PostMessageSNS.REQUEST_CODE:
			if (g_scenario_mode.equals("scenario")) {
				MyLog.show(this,new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			} else {
				s_show_point_dialog();
			}
			break;
		default:

		}
	}

	private void s_show_point_dialog() {

		// Free mode with AU_PASSPORT shows medals instead.
		if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)
				&& g_scenario_mode.startsWith("free")) {
			s_show_medal_dialog();
			return;
		}
		View point_dialog = LayoutInflater.from(this).inflate(
				R.layout.twitter_textview, null);
		TextView kakutoku = (TextView) point_dialog
				.findViewById(R.id.kakutoku_point);
		TextView tweet = (TextView) point_dialog
				.findViewById(R.id.tweet_point);
		TextView kinzoku = (TextView) point_dialog
				.findViewById(R.id.kinzoku_point);
		TextView total = (TextView) point_dialog
				.findViewById(R.id.total_point);
		TextView all_total = (TextView) point_dialog
				.findViewById(R.id.all_point);

		float traning_point = A_PointSystem.get_day_traning_point(this,
				"traning_day");

		// With AU_PASSPORT the day bonus ratio is four times larger, e.g. 0.2 becomes 0.8.
		if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
			traning_point = traning_point * 4;
		}

		int tweet_point = (int) Math.floor(g_traning_point * g_twitter_point);
		int bonus_point = (int) Math.floor(g_traning_point * traning_point);
		kakutoku.setText((int) g_traning_point + "Pt");
		tweet.setText(tweet_point + "Pt");
		kinzoku.setText(bonus_point + "Pt");

		TextView tweet_label = (TextView) point_dialog
				.findViewById(R.id.tweet_point_label);
		if (!A_NenshoUtil.load_profile(this, "share_flg", "-1").equals("0")) {
			tweet_label.setVisibility(View.INVISIBLE);
			tweet.setVisibility(View.INVISIBLE);
		}

		int total_point = (int) Math.floor(g_traning_point + 0)
				+ (int) Math.floor(bonus_point + tweet_point);

		// トレーニングの種類からポイントのキーを決める
		int system_key = (traning_type == 0) ? 0 : traning_type + 1;
		// Point key: type 0 is 0, type n is n + 1, and voice modes 4 and 5 use 1000 and 1100; e.g.
		// type 2 uses key 3.
		if (traning_voice_mode == 4) {
			system_key = 1000;
		} else if (traning_voice_mode == 5) {
			system_key = 1100;
		}
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String[] columns = new String[] { "point" };
		Cursor cursor = db.query("point_system", columns, "point_system = "
				+ system_key, null, null, null, null);
		cursor.moveToFirst();
		int old_point = 0;

		if (!cursor.isAfterLast()) {
			old_point = cursor.getInt(0);
		}
		cursor.close();

		db.close();
		// The stored total grows by this round and is saved at once, e.g. 500 stored plus 170
		// gives 670. OK then lifts the wait and advances.
		int now_total = old_point + total_point;
		total.setText(total_point + "Pt");
		all_total.setText(now_total + "Pt");

		A_NenshoUtil.save_point_system(this, "" + system_key, now_total + "");
		A_NenshoUtil.update_point_system(this);
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "1.0");
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.point_title),
				point_dialog, getString(R.string.ok), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (g_dialog != null) {
							g_dialog.dismiss();
						}
						set_wait_flg(false);
						MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
						next_scenario();
					}
				}, null, option);

	}

	private void s_show_medal_dialog() {
		// Returns at once when the first stored flag checked here is set, leaving the wait flag
		// set.
		if (A_Data.loadBooleanData(this, "amazon")) {
			return;
		}

		View medal_dialog = LayoutInflater.from(this).inflate(
				R.layout.twitter_medal_textview, null);
		TextView kakutoku = (TextView) medal_dialog
				.findViewById(R.id.kakutoku_point);
		TextView tweet = (TextView) medal_dialog
				.findViewById(R.id.tweet_point);
		TextView kinzoku = (TextView) medal_dialog
				.findViewById(R.id.kinzoku_point);
		TextView total = (TextView) medal_dialog
				.findViewById(R.id.total_point);
		TextView all_total = (TextView) medal_dialog
				.findViewById(R.id.all_point);

		float traning_point = A_PointSystem.get_day_traning_point(this,
				"traning_day");

		// Same formula as for points but using medals; the sum goes to the profile key medal.
		int tweet_point = (int) Math.floor(g_medal_count * g_twitter_point);
		int bonus_point = (int) Math.floor(g_medal_count * traning_point);
		kakutoku.setText(g_medal_count + "MP");
		tweet.setText(tweet_point + "MP");
		kinzoku.setText(bonus_point + "MP");

		int total_point = (int) Math.floor(g_medal_count)
				+ (int) Math.floor(bonus_point + tweet_point);
		int old_point = Integer.parseInt(A_NenshoUtil.load_profile(this,
				"medal", "0"));
		int now_total = old_point + total_point;
		total.setText(total_point + "MP");

		all_total.setText(now_total + "MP");
		A_NenshoUtil.save_profile(this, "medal", "" + now_total);

		TextView tweet_label = (TextView) medal_dialog
				.findViewById(R.id.tweet_point_label);

		if (!A_NenshoUtil.load_profile(this, "share_flg", "-1").equals("0")) {
			tweet_label.setVisibility(View.INVISIBLE);
			tweet.setVisibility(View.INVISIBLE);
		}

		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "1.0");
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.medal_title),
				medal_dialog, getString(R.string.ok), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK lifts the wait but does not advance.
						g_dialog.dismiss();
						set_wait_flg(false);
					}
				}, null, option);

	}

	// 振動を発生
	private void s_start_vibration(Map dic) {
		g_story_scene.s_start_vibration(dic);
	}

	// ランダムでセリフを再生し、それ以外は回数を読み上げる
	private void random_voice() {
		// check_bonus runs on every rep.
		check_bonus();
		// One rep in 8, when not nervous and with the tap count above 2, plays a random scenario
		// line instead of the count, plus a medal with AU_PASSPORT.
		if (g_rnd.nextInt(8) == 0 && !traning_nervous) {
			if (g_tap_count > 2 && (g_tap_add >= 0 || g_tap_count >= 2)) {
				traning_message("scenario");
				if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
					medal_count();
				}
				return;
			}
		}
		speak_count();
	}

	// トレーニングボイスの種類を設定
	private void s_traning_voice(Map dic) {
		// Also reloads the count voice prefix for the new mode.
		traning_voice_mode = A_Plist.getInteger(dic, "mode", 0);
		s_count_voice(traning_voice_mode);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// まれに特別ボイスを開放する
	private void check_bonus() {
		// About one rep in 200 picks a random row with enabled = 1 among the sp_ types and marks
		// it opened. It then shows the row's name with how many remain (rows − 1), or a complete
		// message.
		if (new Random().nextInt(200) == 1) {
			String table_key = traning_voice_mode + "_" + g_language_head;
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from voice_collection_" + table_key
					+ " where enabled = 1 and type in ( 'sp_start','sp_scenario','sp_wait','sp_success','sp_end') ORDER BY RANDOM();",
					null);
			cursor.moveToFirst();
			int count = cursor.getCount();
			if (count > 0) {
				String type_key = getString(R.string.tb_type_name);
				// Type name column: type_name_kr for language 3, type_name for other non-ja heads,
				// else the tb_type_name string.
				if (g_language_no == 3) {
					type_key = "type_name_kr";
				} else if (!g_language_head.equals("ja")) {
					type_key = "type_name";
				}
				String type_name = cursor.getString(cursor.getColumnIndex(type_key));
				int index = cursor.getInt(cursor.getColumnIndex("total_index"));
				String message = type_name
						+ getString(R.string.traning_sp_bonus_message).replace("#n", "\n");
				int rest = count - 1;
				if (rest > 0) {
					message = message
							+ String.format(getString(R.string.traning_sp_bonus_count), rest);
				} else {
					message = message + getString(R.string.traning_sp_bonus_complete);
				}
				A_NenshoUtil.save_voice_collection(this, table_key, "sp_open", "" + index, "0");
				A_NenshoUtil.update_voice_collection(this, table_key, "" + index);
				show_bonus(getString(R.string.nensho_bonus_title), message);
			}
			cursor.close();
			db.close();
		}
	}

	// ボーナスの表示
	private void show_bonus(String title, String message) {
		// Plays the chime and shows the panel.
		soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		View bonus_view = findViewById(R.id.traning_bonus);
		TextView bonus_title = (TextView) findViewById(R.id.bonus_title);
		TextView bonus_msg = (TextView) findViewById(R.id.bonus_msg);
		bonus_title.setText(title);
		bonus_msg.setText(message);
		bonus_view.setVisibility(View.VISIBLE);
		// A 1-to-1 alpha animation holds the panel opaque for 2 s, then a 200 ms fade runs and the
		// panel is hidden.
		AlphaAnimation anime = new AlphaAnimation(1.0f, 1.0f);
		anime.setDuration(2000);
		anime.setFillAfter(true);
		anime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				View view = findViewById(R.id.traning_bonus);
				AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
				fade.setDuration(200);
				fade.setFillAfter(true);
				view.startAnimation(fade);
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		bonus_view.startAnimation(anime);
	}

	// しばらく操作がない時のセリフ
	private void voice_wait_message() {
		// Wait lines are skipped while the clock is under 900 hundredths (9 s). The idle count
		// then stays high, so the next tick tries again.
		if (g_clock_time < 900) {
			return;
		}
		traning_message("wait");
		g_interval = 0;
	}

	// カウント用ボイスの接頭辞を読み込む
	private void s_count_voice(int mode) {
		// Keeps the previous prefix when no row has this mode.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String[] columns = new String[] { "voicename" };
		Cursor cursor = db.query("traning_count_voice", columns, "mode = " + mode,
				null, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			g_count_voice = cursor.getString(0);
		}
		db.close();
	}

	private void s_traning_angry() {
		traning_angry = true;
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_nervous(Map dic) {
		if (A_Plist.getBoolean(dic, "mode")) {
			traning_nervous = true;
		} else {
			traning_nervous = false;
		}
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_transparent_character() {
		g_story_scene.transparent(true);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_transparent_off() {
		g_story_scene.transparent(false);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_ichange_chara_view() {
		g_story_scene.transparent(false);
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// スタッフロールの開始
	private void s_staff_roll(Map dic) {
		// Waits; the roll ends through staff_roll_end or through a BGM completion that has a
		// listener, and both advance.
		set_wait_flg(true);
		s_menu_on_off(false);
		g_story_scene.s_staff_roll(dic);
	}

	public void staff_roll_end() {
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void view_appear(ScrollView view, int mode) {
		// Showing and hiding the text window only change its alpha.
		view.setAlpha(1.0f);
	}

	private void view_disappear_now(ScrollView view) {
		view.setAlpha(0.0f);
	}

	// 次の画面へ(関数変更用）
	private void next_scenario() {

		// The wait flag is cleared before dispatch, so any command that waits has to set it
		// itself.
		set_wait_flg(false);
		g_scenario_count += 1;
		scenario();
	}

	// Index of the command being run; taps are ignored while it is 0.
	private int g_scenario_count = 0; // ゲームの進行度

	private boolean g_skip_flg = false; // スキップはできるかフラッグ

	// トレーニング中のテンポ
	public void on_click_screen(View v) {
		// Taps are ignored at index 0 and while waiting.
		if (g_scenario_count == 0) {
			return;
		}
		if (g_wait_flg) {
			return;
		}
		// ms since the last stamped tap.
		long time = (System.currentTimeMillis() - g_tap_backup_time);

		if (g_scenario_mode.equals("traning")
				|| g_scenario_mode.equals("free")) {

			g_tap_backup_time = System.currentTimeMillis();
			if (g_story_scene.is_appear_zuru()) {
				return;
			}
			// In training and free modes every tap is stamped. During a round, a tap under 700 ms
			// after the last one shows the cheat marker and line instead of counting, and taps are
			// ignored while that marker shows.
			if (g_now_traning && time < 700) {
				g_story_scene.appear_zuru();
				traning_message("cheat");
				return;
			}

		} else if (g_now_traning) {
			// Other modes drop round taps that come under 500 ms apart.
			if (time < 500)
				return;
		}
		// A round tap counts one rep and never advances the script directly.
		if (g_now_traning) {
			g_tap_backup_time = System.currentTimeMillis();
			s_push_traning(true);
			return;
		}

		// A tap while text is typing only finishes the line.
		if (g_skip_flg) {
			g_skip_flg = false;
			return;
		}

		if (!g_now_traning) {
			// In scenario mode, outside a round, taps within 1 s of the last stamped tap are
			// ignored and do not restamp. For taps at 0.6 s and 1.1 s after an advance, the second
			// one advances.
			if (time < 1000) {
				return;
			}
		}
		// ここで処理するようにする
		g_tap_backup_time = System.currentTimeMillis();
		// ボイスを停止する
		stop_voice();
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// メール一覧
	private ArrayList<ArrayList> g_mail_list = new ArrayList<ArrayList>();
	// g_email is the list view, bound on first use; set_email_item rebuilds the adapter.
	private ListView g_email = null;
	private MailListItemAdapter adapter = null; // メールアダプター
	// True while taps count as reps. It is set by now_traning and cleared when a countdown round
	// ends or traning_end runs.
	private boolean g_now_traning = false;

	// メールのレイアウト設定
	private void s_email_layout() {
		// Shows the mail area and keeps the list above the text window with a bottom margin equal
		// to the window height. It then empties the list and binds an empty adapter, and
		// s_email_service_start advances.
		LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		layout.setVisibility(View.VISIBLE);
		// 下のマージンを消す
		ListView email = (ListView) findViewById(R.id.ListView01);
		LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) email
				.getLayoutParams();
		layoutparam.setMargins(0, 0, 0, (int) (camera_width * 0.3656f));
		email.setLayoutParams(layoutparam);

		g_mail_list.clear();
		s_email_service_start();
	}

	public void s_scenario_layout() {
		// Fades the mail area out over 1 s and hides it when the fade ends; the script advances at
		// once, not after the fade.
		final LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f); // Animationのインスタンス生成
																// アニメーションを設定
		anime.setDuration(1000); // 変化するまでの時間（1000 = 1秒）
		anime.setFillAfter(true); // 自然に終了するか。xmlでのandroid:fillAfterの値を上書き
		anime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				layout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		layout.startAnimation(anime); // anime の内容を layout におこなう
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private void s_email_show() {
		String recive_key;
		String sent_key;
		// On first show, when no list view is bound yet, the mail list is rebuilt from every
		// push_email entry before the current one, stopping at a traning_end entry.
		if (this.g_email == null) {
			if (g_language_no == 3) {
				recive_key = "kr_recive";
				sent_key = "kr_sent";
			} else if (g_language_no == 0 || g_language_no == 2) {
				recive_key = "recive";
				sent_key = "sent";
			} else {
				recive_key = "sub_recive";
				sent_key = "sub_sent";
			}
			g_mail_list.clear();
			for (int i = 0; i < g_scenario_count; i++) {
				Map temp_dic = (Map) g_scenario.get(i);
				String command_word = (String) temp_dic.get("command");
				if (command_word.equals("push_email")) {
					String recive_txt = A_Plist.getString(temp_dic,
							recive_key);
					recive_txt = change_tag(recive_txt);
					String sent_txt = A_Plist.getString(temp_dic, sent_key);
					sent_txt = change_tag(sent_txt);
					ArrayList temp_array = new ArrayList();
					temp_array.add(recive_txt);
					temp_array.add(sent_txt);
					g_mail_list.add(temp_array);
				} else if (command_word.equals("traning_end")) {
					break;
				}
			}

			// email のリスト化
			this.g_email = (ListView) findViewById(R.id.ListView01);
			this.g_email.setScrollingCacheEnabled(false);
			this.g_email.setCacheColorHint(0);

			// 下のマージンを消す
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) this.g_email
					.getLayoutParams();
			layoutparam.setMargins(0, 0, 0,
					(int) (camera_width * 0.3656f));
			this.g_email.setLayoutParams(layoutparam);

			//　メールをセット
			set_email_item();
			adapter.notifyDataSetChanged();
			// Scrolls to the newest mail.
			g_email.setSelection(g_mail_list.size() - 1);

		}

		final LinearLayout layout = (LinearLayout) findViewById(R.id.mail_layout_base);
		AlphaAnimation anime = new AlphaAnimation(0.0f, 1.0f); // Animationのインスタンス生成
																// アニメーションを設定
		anime.setDuration(1000); // 変化するまでの時間（1000 = 1秒）
		anime.setFillAfter(true); // 自然に終了するか。xmlでのandroid:fillAfterの値を上書き
		anime.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		// Fades the mail area in, visible from the fade's start, and advances at once.
		layout.startAnimation(anime); // anime の内容を layout におこなう

		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// メールリストを初期化する
	public void s_email_service_start() {
		// email のリスト化
		this.g_email = (ListView) findViewById(R.id.ListView01);

		this.g_email.setScrollingCacheEnabled(false);
		this.g_email.setCacheColorHint(0);

		//　メールをセット
		set_email_item();
		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private String change_tag(String input_txt) {
		// Same placeholders as textview_text plus #n for a newline; null stays null.
		if (input_txt == null) {
			return null;
		}
		String tmp_txt = input_txt;
		tmp_txt = tmp_txt.replace("#n", "\n");
		if (tmp_txt.contains("####")) {
			tmp_txt = tmp_txt.replace("####", g_chara_name);
		}
		if (tmp_txt.contains("%%%%")) {
			tmp_txt = tmp_txt.replace("%%%%", "\n");
		}
		if (tmp_txt.contains("$$$$")) {
			tmp_txt = tmp_txt.replace("$$$$", g_user_name);
		}
		return tmp_txt;
	}

	// email パラメータを設定
	public void s_push_email(Map dic) {
		if (g_mail_list == null) {
			this.g_mail_list.clear();

			// email のリスト化
			this.g_email = (ListView) findViewById(R.id.ListView01);

			this.g_email.setScrollingCacheEnabled(false);
			this.g_email.setCacheColorHint(0);
		}
		String recive_key;
		String sent_key;
		// Language keys match s_dialog: kr_ for 3, plain for 0 and 2, and sub_ otherwise.
		if (g_language_no == 3) {
			recive_key = "kr_recive";
			sent_key = "kr_sent";
		} else if (g_language_no == 0 || g_language_no == 2) {
			recive_key = "recive";
			sent_key = "sent";
		} else {
			recive_key = "sub_recive";
			sent_key = "sub_sent";
		}
		String recive_txt = A_Plist.getString(dic, recive_key);
		recive_txt = change_tag(recive_txt);

		String sent_txt = A_Plist.getString(dic, sent_key);
		sent_txt = change_tag(sent_txt);
		String skip_mode = A_Plist.getString(dic, "skip");
		ArrayList temp_array = new ArrayList();
		temp_array.add(recive_txt);
		temp_array.add(sent_txt);
		g_mail_list.add(temp_array);

		// Rebuilds the adapter from the whole list and scrolls to the newest mail.
		set_email_item();
		adapter.notifyDataSetChanged();
		g_email.setSelection(g_mail_list.size() - 1);

		// skip "true" moves on one entry without clearing the wait flag; anything else waits for a
		// tap. The skip key is required.
		if (skip_mode.equals("true")) {
			g_scenario_count++;
			scenario();
		}
	}

	// メールItemの設定
	public void set_email_item() {
		// Builds a fresh adapter on each call from every stored pair.
		List<MailListItem> lists = new ArrayList<MailListItem>();
		for (int i = 0; i < g_mail_list.size(); i++) {
			MailListItem item = new MailListItem();
			ArrayList temp_array = g_mail_list.get(i);
			item.recive = (String) temp_array.get(0);
			item.sent = (String) temp_array.get(1);
			lists.add(item);
		}
		adapter = new MailListItemAdapter(this, 0, lists);
		g_email.setAdapter(adapter);
	}

	//　効果音再生
	private void s_sound(Map dic) {
		// Plays the effect on the voice player, so it replaces any voice, and advances without
		// waiting for it.
		String filename = A_Plist.getString(dic, "filename");
		try {

			g_voice_player.reset();

			AssetFileDescriptor fd = getAssets().openFd(
					"se/" + filename + ".ogg");
			g_voice_player.setDataSource(fd.getFileDescriptor(),
					fd.getStartOffset(), fd.getLength());
			fd.close();
			g_voice_player.prepare();
			g_voice_player.seekTo(0);
			g_voice_player.setVolume(1.0f, 1.0f);
			startVisualizer(false);
			g_voice_player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}

		MyLog.show(this,
				new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	private boolean g_is_sensor; // センサーが使えるかフラグ

	@Override
	public void onStart() {
		super.onStart();
		// Now_Traning in stored data is true between onStart and onStop.
		A_Data.saveBooleanData(this, "Now_Traning", true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sensors are unregistered here as well as at traning_end; only traning_start registers
		// them.
		if (g_sensor_manager != null) {
			g_sensor_manager.unregisterListener(this);
			g_sensor_manager = null;
		}
		A_Data.saveBooleanData(this, "Now_Traning", false);
	}

	private SensorManager g_sensor_manager;
	private int g_sensor_level = 0;
	private Boolean g_start_flg = false;

	private void init_sensor() {
		// Returns at once when sensors are turned off in the profile.
		if (!g_sensor_flg) {
			return;
		}
		g_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);

		ArrayList sensors = new ArrayList();
		sensors.add(g_sensor_manager.getSensorList(Sensor.TYPE_ACCELEROMETER));
		sensors.add(g_sensor_manager.getSensorList(Sensor.TYPE_PROXIMITY));
		// センサーフラグ
		for (List list : (ArrayList<List>) sensors) {
			// The first accelerometer and the first proximity sensor, when present, are registered
			// at game rate; g_sensor and g_is_sensor keep the last one registered.
			if (list.size() > 0) {
				g_sensor = ((List<Sensor>) list).get(0);
				// センサーリスナーを登録
				g_is_sensor = g_sensor_manager.registerListener(this, g_sensor,
						SensorManager.SENSOR_DELAY_GAME);
			}

		}
	}

	private Sensor g_sensor = null;
	private boolean g_sensor_flg = true;

	private void start_squat_counting() {
		// Starts standing with g_is_first set, so the first detected motion only primes detection
		// without moving the pose or counting.
		isSitting = false;
		g_is_first = true;
		isDecelerationStarted = true;
	}

	private void stop_squat_counting() {
		// Cancels a pending posture check and ends the deceleration state.
		if (g_squat_runnable != null) {
			g_squat_handler.removeCallbacks(g_squat_runnable);
			g_squat_runnable = null;
		}
		isDecelerationStarted = false;
	}

	private void check_squat(SensorEvent event) {
		// member variableに格納
		currentOrientationValues[0] = 0.1f * event.values[0] + 0.9f
				* currentOrientationValues[0];
		// A 0.1-weight low-pass filter tracks gravity, and the rest of the reading is user motion.
		// After a steady 9.8 reading, a jump to 12.8 gives gravity 0.1 × 12.8 + 0.9 × 9.8 = 10.1
		// and motion 2.7.
		currentOrientationValues[1] = 0.1f * event.values[1] + 0.9f
				* currentOrientationValues[1];
		currentOrientationValues[2] = 0.1f * event.values[2] + 0.9f
				* currentOrientationValues[2];
		currentAccelerationValues[0] = event.values[0]
				- currentOrientationValues[0];
		currentAccelerationValues[1] = event.values[1]
				- currentOrientationValues[1];
		currentAccelerationValues[2] = event.values[2]
				- currentOrientationValues[2];
		// 加速度と重力の方向比較の結果
		double motionGravityAngle = gravityDirectionMagnitudeForMotion(
				currentAccelerationValues[0], currentAccelerationValues[1],
				currentAccelerationValues[2], currentOrientationValues[0],
				currentOrientationValues[1], currentOrientationValues[2]);

		// A positive magnitude is motion along gravity; a negative one is motion against it.
		validateGravityDirectionMagnitude(motionGravityAngle);
	
	}

	// Filter state persists across events and rounds.
	private float[] currentOrientationValues = { 0.0f, 0.0f, 0.0f };
	private float[] currentAccelerationValues = { 0.0f, 0.0f, 0.0f };

	private boolean isSitting = false;
	private boolean isDecelerationStarted = false;
	// Set in onCreate from the sensor level; levels 0 to 4 mod 5 give 1.5 to 3.5.
	private double kUserAccelerationThreshold;
	private Runnable g_squat_runnable;
	private boolean g_is_first = false;
	// 動いていないかを調べる時間(msec)
	private long kDecelerationTime = 200;

	private double gravityDirectionMagnitudeForMotion(double ax, double ay,
			double az, double bx, double by, double bz) {

		// Projects motion onto gravity: |a| × cos(angle) = a·b / |b|, rounded to two decimals. a =
		// (0, 0, 3) with b = (0, 0, 9.8) gives 3.0, and a = (0, 0, −3) gives −3.0. A zero vector
		// makes NaN, which Math.round turns into 0.
		double scale = ((ax * bx + ay * by + az * bz) / Math.sqrt((Math.pow(ax,
				2) + Math.pow(ay, 2) + Math.pow(az, 2))
				* (Math.pow(bx, 2) + Math.pow(by, 2) + Math.pow(bz, 2))));
		return (Math.round(Math.sqrt(Math.pow(ax, 2) + Math.pow(ay, 2)
				+ Math.pow(az, 2)) * scale * 100)) / 100.0;
	}

	private void validateGravityDirectionMagnitude(
			double motionGravityDirectionMagnitude) {
		
		// While a check is pending, it is cancelled when motion falls back: sitting and above
		// −threshold, or standing and below +threshold. So with threshold 2.0 and standing,
		// readings must stay at 2.0 or more until the 200 ms timer fires.
		if (g_squat_runnable != null) {
			if ((isSitting && isDecelerationStarted && motionGravityDirectionMagnitude > -kUserAccelerationThreshold)
					|| (!isSitting && isDecelerationStarted && motionGravityDirectionMagnitude < kUserAccelerationThreshold)) {
				g_squat_handler.removeCallbacks(g_squat_runnable);				
				g_squat_runnable = null;
			}			
		} else if (Math.abs(motionGravityDirectionMagnitude) < kUserAccelerationThreshold) {
			// With no check pending, motion within ±threshold is ignored; stronger motion in
			// either direction schedules squatHandler after kDecelerationTime.
			return;
		} else if (isSitting) {
			g_squat_runnable = new Runnable() {
				@Override
				public void run() {
					squatHandler();
				}
			};
			isDecelerationStarted = true;
			g_squat_handler.postDelayed(g_squat_runnable, kDecelerationTime);
		} else if (!isSitting) {
			g_squat_runnable = new Runnable() {
				@Override
				public void run() {
					squatHandler();
				}
			};
			isDecelerationStarted = true;
			g_squat_handler.postDelayed(g_squat_runnable, kDecelerationTime);
		}
	}

	private Handler g_squat_handler = new Handler();

	private void squatHandler() {
		// The first firing after start only clears g_is_first.
		if (g_is_first) {
			g_is_first = false;
		} else {
			// Sitting to standing counts a rep during a round and moves the pose back; standing to
			// sitting moves the pose down.
			if (isSitting) {
				isSitting = false;
				if (g_now_traning) {
					s_push_traning(false);
				}
				s_move_squat(-1);
			} else {
				isSitting = true;
				s_move_squat(1);
			}
			isDecelerationStarted = false;
			g_squat_handler.removeCallbacks(g_squat_runnable);
			g_squat_runnable = null;
		}
	}

	public void s_move_squat(int _action) {
		if (_action == -1) {
			g_story_scene.squat_back(g_traning_sync);
		} else {
			g_story_scene.push_squat(g_traning_sync, false);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Type 2 reads only the accelerometer; other types read only proximity.
		if (traning_type == 2) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				check_squat(event);
			}
		} else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// A proximity value below sensor level + 1 counts as a tap once more than 7 ticks (0.7
			// s) have passed since the last rep, e.g. level 1 needs a reading under 2.
			if (event.values[0] < g_sensor_level + 1 && g_interval > 7) {
				on_click_screen(null);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private A_DialogAlert g_dialog;

	// スクリーンメニュー
	public void menu_click(View v) {
		// Outside alarm mode, the menu opens only when not waiting.
		if (!g_alarm_mode) {
			if (g_wait_flg) {
				return;
			}
		}

		View menu_dialog = LayoutInflater.from(this).inflate(
				R.layout.story_menu_dialog, null);

		Button skip = (Button) menu_dialog
				.findViewById(R.id.skip_button);
		if (g_alarm_mode) {
			skip.setVisibility(View.GONE);
		} else {
			// Skip is offered in scenario mode after the first entry when multi-language is
			// allowed. Any other case hides it and turns skipping off for good, while alarm mode
			// only hides it.
			if (can_traning_skip) {
				if (g_scenario_count >= 1 && g_scenario_mode.equals("scenario")) {
					if (!g_not_multi_language) {
						skip.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (g_dialog != null) {
									g_dialog.dismiss();
								}
								g_bgm_player[0].stop();
								skip_story();
							}
						});
					} else {
						skip.setVisibility(View.GONE);
						can_traning_skip = false;
					}
				} else {
					skip.setVisibility(View.GONE);
					can_traning_skip = false;
				}
			} else {
				skip.setVisibility(View.GONE);
			}
		}

		Button finish = (Button) menu_dialog
				.findViewById(R.id.finish_button);
		Button cancel = (Button) menu_dialog
				.findViewById(R.id.cancel_button);

		// Alarm mode also turns skipping off and relabels the finish button.
		if (g_alarm_mode) {
			can_traning_skip = false;
			finish.setText(R.string.finish);
		}
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				// Finish advances in alarm mode and fails a live round; otherwise it asks before
				// returning to the title.
				if (g_alarm_mode) {
					next_scenario();
				} else if (g_now_traning) {
					traning_failed();
				} else {
					show_return_message();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (g_dialog != null) {
					g_dialog.dismiss();
				}
			}
		});

		Map<String, String> option = new HashMap<String, String>();
		// The dialog gets type 1.0 while skip is still offered, and 0.75 otherwise.
		option.put("type", (can_traning_skip ? "1.0" : "0.75") );
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.menu_option),
				menu_dialog, null, null, null, null, option);
	}

	// タイトルへ戻る
	private void show_return_message() {
		Map<String, String> option = new HashMap<String, String>();
		option.put("type", "0.5");
		option.put("message_text_align", "center");

		g_dialog = new A_DialogAlert(this);
		g_dialog.dialog_message(this, getString(R.string.dialog_kakunin),
				getString(R.string.dialog_title_return),
				getString(R.string.dialog_yes), getString(R.string.dialog_no),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (g_dialog != null) {
							g_dialog.dismiss();
						}
						return_title();
					}
				}, null, option);
	}

	// チェックポイントまで飛ばす
	private void skip_story() {

		// Skip works once. With a checkpoint, the overlay, event, item and cut-in are reset, and
		// the text window and an empty title are shown. The character name is set for languages
		// other than 0 and 2. Dispatch then resumes at the checkpoint entry itself, so its
		// TRANING_POINT case runs.
		can_traning_skip = false;
		int check_point = check_traning_point();

		if (check_point > -1) {

			// スキップ情報をもとに最初の状態に戻す
			g_story_scene.frontend_change(1, 0, 1, 1, false);
			g_story_scene.remove_event();
			g_story_scene.remove_item(false);
			g_story_scene.remove_icutin(false);

			ScrollView scroll = (ScrollView) findViewById(R.id.scroll_view);
			scroll.setVisibility(View.VISIBLE);
			view_appear(scroll, 0);

			textview_text((TextView) findViewById(R.id.appearview), "");
			if (g_language_no == 3) {
				g_chara_name = getString(R.string.mayu);
			} else if (g_language_no != 0 && g_language_no != 2) {
				g_chara_name = getString(R.string.sub_heroine);
			}

			// チェックポイント側に飛ばす
			g_scenario_count = check_point;
			scenario();
		}
	}

	// ウェイトフラグを設定
	private void set_wait_flg(boolean b) {
		g_wait_flg = b;
	}

	// タイトルに戻る：今から全部消す
	private void return_title() {
		// Players and timers are released before the title screen starts, so no sound or tick
		// outlives this activity.
		stopall();

		Intent intent = new Intent(this, TitleActivity.class);
		this.startActivity(intent);
		this.finish();

	}

	// タイトルに戻る：今から全部消す
	private void s_finish_ex() {
		stopall();
		// Marks this scene cleared (clear = 0) before returning to the title.
		A_NenshoUtil.save_episode(this, "clear", "" + g_scene, "0");
		A_NenshoUtil.update_episode(this, "" + g_scene);
		Intent intent = new Intent(this, TitleActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	// シナリオをクリアするとボイスが開放されるかチェック
	private void check_voice_release() {
		// idを取得

		String voice_level = A_DB.return_sql_result(this,
				"voice_collection_4_ja", "level", "level=" + g_scene);
		// Shows the voice bonus only when this episode still has clear = -1 and
		// voice_collection_4_ja has a row at this level. Every path advances; the dialog path
		// advances on OK.
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select clear from episode "
				+ "where clear = -1 and total_index = " + g_scene, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			cursor.close();
			db.close();

			if (voice_level != null && !voice_level.equals("")) {
				// voice開放メッセージ表示
				Map<String, String> option = new HashMap<String, String>();
				option.put("type", "0.5");
				option.put("message_text_align", "center");

				g_dialog = new A_DialogAlert(this);
				g_dialog.dialog_message(this,
						getString(R.string.voice_bonus_title),
						getString(R.string.voice_bonus),
						getString(R.string.ok), null,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								if (g_dialog != null) {
									g_dialog.dismiss();
								}
								MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
								next_scenario();
							}
						}, null, option);
			} else {
				MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
				next_scenario();
			}
		} else {
			MyLog.show(this, new Throwable().getStackTrace()[0].getMethodName());
			next_scenario();
		}
	}

	private float g_keep = 3;

	private void s_not_multi_language(Map dic) {
		// With the flag on, language 2 becomes 1 with the ja head for the rest of the activity.
		this.g_not_multi_language = A_Plist.getBoolean(dic, "flg");
		if (g_not_multi_language) {
			if (g_language_no == 2) {
				g_language_no = 1;
				g_language_head = "ja";
			}
		}
		MyLog.show(this,new Throwable().getStackTrace()[0].getMethodName());
		next_scenario();
	}

	// すべての再生を止める
	private void stopall() {
		// Players are released and both references nulled, so this must be the last use of audio;
		// both callers finish the activity right after.
		voice_stop();
		remove_traning_timer();

		if (g_bgm_player != null) {
			for (int i = 0; i < g_bgm_player.length; i++) {
				g_bgm_player[i].pause();
				g_bgm_player[i].setOnCompletionListener(null);
				g_bgm_player[i].release();
			}
		}

		if (g_voice_player != null) {
			g_voice_player.release();
		}

		g_voice_player = null;
		g_bgm_player = null;

		g_main_handler.removeCallbacks(g_main_runnable);

		g_text_handler.removeCallbacks(g_text_runnable);
	}

	// ボイスのストップ
	private void voice_stop() {
		if (g_voice_player != null) {
			if (g_voice_player.isPlaying()) {
				g_voice_player.stop();
				g_voice_player.setOnCompletionListener(null);
			}
		}
	}

	// BGMのストップ
	private void bgm_stop(int index) {
		g_bgm_player[index].pause();
		g_bgm_player[index].setOnCompletionListener(null);
	}

	// ボイスの制御
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();

	// A separate effect player, so the talk loop can run alongside a voice.
	private A_CustomPlayer g_se_player = new A_CustomPlayer();
	// Filled in onCreate and nulled by stopall.
	private A_CustomPlayer[] g_bgm_player = new A_CustomPlayer[2];

	// Runs the task that closes the mouth after a clip; stop_voice and the next speak_voice cancel
	// it.
	Handler mouth_handler = new Handler();
	Runnable mouth_runnable;

	// Voice staged by iLoadSound for the next dialog; s_dialog takes it and clears it.
	private String g_voice_name = null; //

	// Runs on every resume. It shows the window over the lock screen and acquires a new wake lock
	// that turns the screen on and keeps it at least dimmed; release_alarm_mode in onPause
	// releases the held lock.
	private void set_alarm_mode() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE,
				"disableLock");
		wakelock.acquire();
	}

	private void release_alarm_mode() {
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
		}

		if (keyguardlock != null) {
			keyguardlock.reenableKeyguard();
		}
	}

	private void s_alarm_play() {
		g_alarm_mode = true;

		g_wait_flg = true;
		final Random rnd = new Random();
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// メインスレッド以外から UI を操作する。
				ImageButton btn = (ImageButton) findViewById(R.id.menu_button);
				btn.setVisibility(View.VISIBLE);
			}
		});
		g_alarm_runnable = new Runnable() {
			public void run() {
				// Values 0, 1 and 2 pick wait, scenario and end; 3 falls through to success, so
				// each has a 1 in 4 chance.
				int rnd_no = rnd.nextInt(4);
				switch (rnd_no) {
				case 0:
					traning_message("wait", false);
					break;
				case 1:
					traning_message("scenario", false);
					break;
				case 2:
					traning_message("end", false);
					break;
				default:
					traning_message("success", false);
					break;
				}
				g_alarm_handler.postDelayed(g_alarm_runnable, 10000);
			}
		};
		g_alarm_handler.postDelayed(g_alarm_runnable, 1000);
	}

	// Also called from onPause in alarm mode.
	private void s_alarm_close() {
		g_alarm_handler.removeCallbacks(g_alarm_runnable);

		next_scenario();
	}

	private void s_menu_on_off(boolean is_on) {
		// In training and free modes the button changes only during a round; alarm modes never
		// change it here.
		if (g_scenario_mode.equals("traning")
				|| g_scenario_mode.equals("free")) {
			if (!g_now_traning) {
				return;
			}
		}

		if (g_scenario_mode.startsWith("alarm")) {
			return;
		}

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ImageButton btn = (ImageButton) findViewById(R.id.menu_button);

				int value = View.VISIBLE;
				if (!is_on) {
					value = View.INVISIBLE;
				}

				// Posted to the UI thread and skipped when the visibility already matches.
				if (btn.getVisibility() == value) {
					return;
				}
				btn.setVisibility(value);

			}
		});

	}

	// フリーモードでメダルを加算する
	private void medal_count() {
		// Free mode only: +1 medal, or +2 with AU_PASSPORT; the display shows g_medal_all plus
		// this session's count.
		if (!g_scenario_mode.startsWith("free")) {
			return;
		}

		g_medal_count++;
		if (A_Data.loadBooleanData(this, "AU_PASSPORT", false)) {
			g_medal_count++;
		}
		g_story_scene.set_medal_count(g_medal_all + g_medal_count);
		soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1f);

	}

	private void s_ichange_chara_power(Map dic) {
		// scale defaults to 1.0; advances at once.
		float scale = A_Plist.getFloat(dic, "scale", 1.0f);
		MyLog.show(this, "Scale:"+scale);
		g_story_scene.s_ichange_chara_power(scale);
		next_scenario();
	}

	private void s_alarm_finish() {
		finish();
	}

	// Chime id loaded in onCreate.
	int soundId;

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	// Maps script command strings to dispatch cases; matching is exact and case-sensitive, e.g.
	// iImg matches but iimg does not.
	public enum Command {
		TITLE_CALL("title_call"), TITLE_REMOVE("title_remove"), DIALOG("dialog"),
		BACKGROUND("background"), IIMG("iImg"), IHIDEIMG("iHideImg"),
		BACKGROUND_SECOND("background_second"), DISABLE_BACKGROUND("disable_background"),
		DISABLE_BACKGROUND_SECOND("disable_background_second"), BGM_START("bgm_start"),
		BGM_STOP("bgm_stop"), CHARACTER("character"), REMOVE_CHARA("remove_chara"), WAIT("wait"),
		TRANING_INIT("traning_init"), TRANING_START("traning_start"), TRANING_END("traning_end"),
		DIALOG_REMOVE("dialog_remove"), TUTLIAL("tutlial"), VIBRATION("start_vibration"),
		CHARA_VISIBLE("chara_visible_flg"), PAUSE("pause"),
		TRANSPARENT_CHARACTER("transparent_character"), TRANSPARENT_OFF("transparent_off"),
		RESULT("result"), FINISH("finish"), SAVED_TRANING_VAL_SET("saved_traning_val_set"),
		TRANING_MESSAGE("traning_message"), SET_CHARACTER_NAME("set_character_name"),
		SET_ATO_FLG("set_ato_flg"), STAFF_ROLL("staffroll"), TRANING_CLICK_START("traning_click_start"),
		EMAIL_LAYOUT("set_email_layout"), MAIN_LAYOUT("set_scenario_layout"),
		PUSH_EMAIL("push_email"), EMAIL_SHOW("email_show"), SOUND("sound"), ZOOM_INIT("zoom_init"),
		MOVE_CHARA("move_chara"), MOVE_MIDDLE("move_middle"), INIT_MIDDLE("init_middle"),
		CHANGE_SEPIA("change_sepia"), TRANING_DIALOG("traning_dialog"), TRANING_TWITTER("traning_twitter"),
		TRANING_SELECT("traning_select"), NEXT_SCENARIO_TITLE("next_scenario_title"),
		CLEAR_BONUS("clear_bonus"), CHECK_LOCK("check_lock"), TRANING_POINT("traning_point"),
		DESTROY("destroy"), TRANING_DEBUG_MESSAGE("traning_debug_message"),
		iExpEyeNormal("iExpEyeNormal"), iExpEyeSmile("iExpEyeSmile"), iExpEyeCharm("iExpEyeCharm"),
		iExpEyeFuel("iExpEyeFuel"), iExpEyeSurprise("iExpEyeSurprise"), iExpEyeSleep("iExpEyeSleep"),
		iExpEyeFear("iExpEyeFear"), iExpEyeFFear("iExpEyeFFear"), iExpEyeCry("iExpEyeCry"),
		iExpMouthNormal("iExpMouthNormal"), iExpMouthShy("iExpMouthShy"),
		iExpMouthAnger("iExpMouthAnger"), iExpMouthCry("iExpMouthCry"),
		iExpCheekNormal("iExpCheekNormal"), iExpCheekShy("iExpCheekShy"), iExpCheekCharm("iExpCheekCharm"),
		iExpEyebrowNormal("iExpEyebrowNormal"), iExpEyebrowShy("iExpEyebrowShy"),
		iExpEyebrowAnger("iExpEyebrowAnger"), iExpEyebrowCharm("iExpEyebrowCharm"),
		iExpEyebrowSurprise("iExpEyebrowSurprise"), iExpEyebrowCry("iExpEyebrowCry"),
		INIT_MIDDLE_ANIME("init_middle_anime"), START_MIDDLE_ANIME("start_middle_anime"),
		STOP_MIDDLE_ANIME("stop_middle_anime"),
		INIT_BACKGROUND_SECOND_ANIME("init_background_second_anime"),
		START_BACKGROUND_SECOND_ANIME("start_background_second_anime"),
		STOP_BACKGROUND_SECOND_ANIME("stop_background_second_anime"),
		INIT_BACKGROUND_ANIME("init_background_anime"),
		START_BACKGROUND_ANIME("start_background_anime"),
		STOP_BACKGROUND_ANIME("stop_background_anime"),
		EFFECT_MODE("effect_mode"), HIDE_KAI("hide_kai"),
		DISABLE_CLOCK_COUNT("disable_clock_count"), LOAD_VOICE("iLoadSound"),
		EFEEDMASKWOUT("eFeedMaskWOut"), EFEEDINW("eFeedInW"), EFEEDMASKOUT("eFeedMaskOut"),
		SHINE_START("shine_start"), SHINE_FIN("shine_finish"), NERVOUS("nervous"),
		TRANING_VOICE_MODE("traning_voice_mode"), STAFFROLLOFF("staff_roll_off"),
		NOWTRANING("now_traning"), ALARMPlAY("alarm_play"), ALARMCLOSE("alarm_close"),
		ALARMFINISH("alarm_finish"), BUBBLEON("bubble_on"),
		BUBBLEOFF("bubble_off"), TRANING_ANGRY("traning_angry"), MOVE_IIMG("move_iImg"),
		DOWN_CAMERA("down_camera"), UP_CAMERA("up_camera"), SET_ITEM("set_item"),
		REMOVE_ITEM("remove_item"), ICUTIN("iCutIn"), ICUTOUT("iCutOut"), IFEEDMASKON("iFeedMaskOn"),
		ICHANGECHARAVIEW("iChangeCharaView"), SETCOSTUME("set_costume"), SETTRANINGYAMI("set_traning_yami"),
		iChangeCharaPower("iChangeCharaPower"), FINISH_EX("finish_ex"),
		CHECK_VOICE_RELEASE("check_voice_release"),
		NOT_MULTI_LANGUAGE("not_multi_language"), FRONTEND("frontend"), NOT_COMMAND("");

		private final String name;

		private Command(String s) {
			name = s;
		}

		@Override
		public String toString() {
			return this.name;
		}

		/**
		 * Linear search over all values; null or unknown names give NOT_COMMAND.
		 */
		public static Command toCommand(final String searchName) {
			for (Command d : values()) {
				if (d.toString().equals(searchName)) {
					return d;
				}
			}
			return NOT_COMMAND;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main_layout;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}

	@Override
	public void refreshRunningScene(KeyListenScene scene) {

	}

	public void s_end_email_service() {
	}
}
