package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The phone's part under Robolectric: starts activities, follows those the app starts, runs the clock, plays media. */
public class Host {
	/**
	 * Simple names of every activity opened, in order, the first one included.
	 */
	public final List<String> trail = new ArrayList<>();
	public Activity current;
	private ActivityController<? extends Activity> controller;

	public Host() {
		// every sound "plays" for 300 ms, so that completion listeners fire
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// AsyncTasks run at once on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// a fresh install: the app's statics point at this run's files
		A_DB.mDbHelper = null;
		// Both utility classes take this run's application, so nothing from an earlier test's
		// application is kept.
		A_NenshoUtil.set_package_name(RuntimeEnvironment.getApplication());
		A_NenshoUtil2.set_package_name(RuntimeEnvironment.getApplication());
	}

	/** The user's part: a profile is made (Taro, 30 years, 60). */
	public static void profile() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		A_NenshoUtil.set_package_name(app);
		A_NenshoUtil.save_profile(app, "user_name", "Taro");
		A_NenshoUtil.save_profile(app, "user_age", "30");
		A_NenshoUtil.save_profile(app, "user_weight", "60");
	}

	/** Starts the app from LogoActivity and runs it until the title screen shows. */
	public TitleActivity toTitle() {
		start(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
		TitleActivity title = runUntil(TitleActivity.class, 20000);
		assertNotNull("the title screen shows", title);
		return title;
	}

	/** A user with a profile who has cleared the first episode, at the title screen; the sit-up voice pack is in place. */
	public TitleActivity sitUpsAtTitle() {
		profile();
		A_NenshoUtil.save_episode(RuntimeEnvironment.getApplication(), "clear", "0", "0");
		TitleActivity title = toTitle();
		run(2000);
		// placeVoices reads through A_DB.mDbHelper, which the constructor cleared. It can only run
		// once the app has opened the database again, hence the 2 s of running first.
		placeVoices("ja_traning_0");
		return title;
	}

	public <T extends Activity> T start(Class<T> cls, Intent intent) {
		open(Robolectric.buildActivity(cls, intent));
		return cls.cast(current);
	}

	private void open(ActivityController<? extends Activity> next) {
		// The previous controller is kept until the next activity is set up, so it can be torn
		// down after.
		ActivityController<? extends Activity> before = controller;
		controller = next;
		current = next.setup().get();
		trail.add(current.getClass().getSimpleName());
		// Only an activity that called finish() is torn down; any other stays created behind the
		// new one.
		if (before != null && before.get().isFinishing()) before.pause().stop().destroy();
	}

	/** Starts the activity the current one asked for, if any. */
	public boolean follow() {
		Intent next = shadowOf(current).getNextStartedActivity();
		// An activity started from the application context shows up on the application's shadow,
		// not the activity's.
		if (next == null) next = shadowOf(current.getApplication()).getNextStartedActivity();
		// An intent with no component, such as a send intent, is left unfollowed.
		if (next == null || next.getComponent() == null) return false;
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			open(Robolectric.buildActivity(cls, next));
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/** Runs the clock for ms, following each activity the app starts. */
	public void run(long ms) {
		// Steps are 50 ms, so a time that is not a multiple of 50 rounds up: run(120) runs 150 ms.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
		}
	}

	/** Runs until an activity of cls shows, at most maxMs. */
	public <T extends Activity> T runUntil(Class<T> cls, long maxMs) {
		// The check comes before each step, so an activity that is already current is returned at
		// once.
		for (long t = 0; t < maxMs && !cls.isInstance(current); t += 50) run(50);
		return cls.isInstance(current) ? cls.cast(current) : null;
	}

	public void click(int id) {
		View v = current.findViewById(id);
		// The tap is forced even on a view the layout leaves unclickable.
		v.setClickable(true);
		v.performClick();
		// 100 ms lets the click's posted work run and any activity it started be followed.
		run(100);
	}

	/** Waits until training has begun: the menu button shows. */
	public void started() {
		// 1 tap in 200 unlocks a locked special voice with a 2.2 s banner, whose frames move the host's clock on
		// between two taps; with none left locked the taps keep their intervals
		android.database.Cursor tables = A_DB.mDbHelper.getWritableDatabase().rawQuery("select name from sqlite_master where name like 'voice_collection_%'", null);
		while (tables.moveToNext()) A_DB.mDbHelper.getWritableDatabase().execSQL("delete from " + tables.getString(0) + " where enabled = 1 and type like 'sp_%'");
		tables.close();
		for (int t = 0; t < 5000 && current.findViewById(R.id.menu_button).getVisibility() != View.VISIBLE; t += 50) run(50);
		assertEquals(View.VISIBLE, current.findViewById(R.id.menu_button).getVisibility());
		// traning_start follows now_traning on the next steps of the scenario
		run(200);
	}

	/** The phone's part: the voice files a pack lists are on the phone, where a download puts them. */
	public void placeVoices(String pack) {
		android.database.Cursor c = A_DB.mDbHelper.getWritableDatabase().rawQuery("select file from " + pack, null);
		while (c.moveToNext()) {
			File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), c.getString(0));
			f.getParentFile().mkdirs();
			try {
				// Each file is made empty; the pack's file column is a path under filesDir.
				new FileOutputStream(f).close();
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
		c.close();
	}

	public void screenshot(File file) throws Exception {
		View root = current.getWindow().getDecorView();
		// A view not yet laid out has size 0, and createBitmap refuses 0, so the bitmap is at
		// least 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
