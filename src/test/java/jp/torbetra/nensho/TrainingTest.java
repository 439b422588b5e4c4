/*
 * Robolectric tests that drive training runs and check their results. A run can start from the
 * title screen's training button and its category, mode and setting fragments, from traning_start
 * or replace_setting_fragment, or by starting an activity directly. Each run then goes through
 * MainActivity's taps or sensor events, then the points dialog, to ResultActivity. The helpers
 * find the fragment on top, press views and idle the main looper, tap the render view after
 * letting host time pass, and feed sensor readings through the shadow SensorManager. Outcomes are
 * read from the screen text, from the drawables' resource names, from the latest dialog, and from
 * the app database through A_DB.mDbHelper. Each test builds its own Host, while saved data and the
 * database are reached through the one application context.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

// the app's own classes are instrumented so that System.currentTimeMillis (the tap guard) follows the host's clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.torbetra.nensho")
public class TrainingTest {
	/**
	 * The Robolectric application context; every A_Data, A_NenshoUtil and A_DB call here uses it,
	 * so values saved by a test are the ones the activities read.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void sitUpsInCountModeFromTitleToResult() throws Exception {
		Host host = new Host();
		TitleActivity title = title(host);
		// Read before the run so the later check is on the increase of 10 rather than on a fixed
		// total; "0" stands in when nothing is saved yet.
		int goal_before = Integer.parseInt(A_Data.loadStringData(app, "goal_count_0", "0"));

		host.click(R.id.traning_button);
		click(top(title, TraningCategoryFragment.class), R.id.traning_category_button_0);
		click(top(title, TraningFragment.class), R.id.traning_mode_button_0);
		TraningSetFragment set = top(title, TraningSetFragment.class);
		// The hold helper stops after at most 1000 steps of 20 ms, so a count that never reaches
		// 10 ends the loop and fails at the next assert instead of hanging.
		hold(set, R.id.count_right, () -> set.g_count == 10);
		assertEquals(10, set.g_count);
		assertDigits(set.getView(), "t_004_010", R.id.count_2, "t_004_001", R.id.count_1, "t_004_000", R.id.count_0);
		click(set, R.id.start_button);

		MainActivity main = host.runUntil(MainActivity.class, 1000);
		assertEquals("traning", main.getIntent().getStringExtra("scenario_mode"));
		assertEquals(0, main.getIntent().getIntExtra("scenario", -1));
		host.started();
		// Nine taps 1 s apart are one short of the target of 10, so the run must still be in
		// MainActivity; the tenth tap is what ends it.
		for (int i = 0; i < 9; i++) tap(host, 1000);
		assertTrue(host.current instanceof MainActivity);
		tap(host, 1000);
		host.run(1500);
		assertEquals("Mayu“Well done!”", text(main));
		pointDialog(host, "10Pt");

		ResultActivity result = host.runUntil(ResultActivity.class, 1000);
		assertDigits(result.getWindow().getDecorView(), "t_009_011", R.id.kaisu_0, "t_009_001", R.id.kaisu_1, "t_009_000", R.id.kaisu_2);
		// One row is expected for this single run, holding mode, reps, seconds and calories.
		Cursor c = query("select traning_mode, traning_count, traning_time, traning_cal from traning_timestamp");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		assertEquals(10, c.getInt(1));
		assertEquals(10, c.getInt(2));
		// 60 lb (English locale) at 30 years: 60 * 0.4536 * 0.96 * 0.1485 * 10 s / 60 = 0.6466 kcal, shown as "0.6"
		assertEquals(0.6466f, c.getFloat(3), 0.001f);
		c.close();
		assertDigits(result.getWindow().getDecorView(), "t_009_011", R.id.cal_0, "t_009_011", R.id.cal_1, "t_009_000", R.id.cal_2, "t_009_006", R.id.cal_3);
		assertEquals(goal_before + 10, Integer.parseInt(A_Data.loadStringData(app, "goal_count_0", "0")));
		// the target is kept for the next time
		assertEquals(10, A_Data.loadIntData(app, "traning_count_0"));
	}

	@Test
	public void caloriesShowTheirDigitsWhereTheDecimalSeparatorIsAComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Host host = new Host();
			Host.profile();
			// ResultActivity gets the extras of a finished run directly (type traning_0, 10 reps
			// in 10 s), so only the calorie display under the German locale is tested.
			ResultActivity result = host.start(ResultActivity.class, new Intent().putExtra("g_type", "traning_0").putExtra("g_count", 10).putExtra("g_time", 10));
			// 60 kg at 30 years: 60 * 0.96 * 0.1485 * 10 s / 60 = 1.4256 kcal, shown as "1.4"
			assertDigits(result.getWindow().getDecorView(), "t_009_011", R.id.cal_0, "t_009_011", R.id.cal_1, "t_009_001", R.id.cal_2, "t_009_004", R.id.cal_3);
		} finally {
			// Restored in finally so the changed default locale does not reach other tests when an
			// assert fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void freeModeCountsUpUntilFinished() throws Exception {
		Host host = new Host();
		TitleActivity title = title(host);
		// the profile lets the sensors count (off after a fresh install)
		A_NenshoUtil.save_profile(app, "sensor_flg", "0");
		host.click(R.id.traning_button);
		click(top(title, TraningCategoryFragment.class), R.id.traning_category_button_0);
		click(top(title, TraningFragment.class), R.id.traning_mode_button_1);

		MainActivity main = host.runUntil(MainActivity.class, 1000);
		assertEquals("free", main.getIntent().getStringExtra("scenario_mode"));
		// the phone has a proximity sensor
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		host.started();
		// Ten taps plus two proximity readings make 12 reps, matched below by the 12Pt dialog and
		// the stored count; free mode keeps going until it is finished from the menu.
		for (int i = 0; i < 10; i++) tap(host, 1000);
		// two more reps by coming near the phone
		for (int i = 0; i < 2; i++) {
			host.run(1000);
			// A reading of 0 is sent to every listener of the proximity sensor, as a near value.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {0}).build());
		}
		assertTrue(host.current instanceof MainActivity);
		host.click(R.id.menu_button);
		// The finish button lives in the menu dialog, so it is looked up on the latest dialog, not
		// on the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.finish_button).performClick();
		host.run(1500);
		assertEquals("Mayu“That is all for today.”", text(main));
		pointDialog(host, "12Pt");

		host.runUntil(ResultActivity.class, 1000);
		Cursor c = query("select traning_count, traning_time from traning_timestamp");
		c.moveToFirst();
		assertEquals(12, c.getInt(0));
		// 12 reps, each 1000 ms after the one before, give a stored time of 12 s.
		assertEquals(12, c.getInt(1));
		c.close();
	}

	@Test
	public void squatsCountMovesMeasuredToTheHundredth() {
		Host host = new Host();
		title(host);
		// level 0: a move of 1.5 m/s² or more along gravity
		Sensor accelerometer = squatRun(host, "0");
		// the first move only starts the count; then down, up, down, up
		for (int i = 0; i < 5; i++) squat(host, accelerometer, 1.8f);
		host.run(1500);
		assertEquals("Mayu“Well done!”", text((MainActivity) host.current));
	}

	@Test
	public void squatsFollowTheSensorLevelOfTheProfile() {
		Host host = new Host();
		title(host);
		// level 3: a move of 3 m/s² or more
		Sensor accelerometer = squatRun(host, "3");
		// 2.5 is below the level 3 threshold of 3, so five such moves must not finish the run; in
		// the same run, moves of 3.5 then finish it.
		for (int i = 0; i < 5; i++) squat(host, accelerometer, 2.5f);
		host.run(1500);
		assertNotEquals("Mayu“Well done!”", text((MainActivity) host.current));
		for (int i = 0; i < 5; i++) squat(host, accelerometer, 3.5f);
		host.run(1500);
		assertEquals("Mayu“Well done!”", text((MainActivity) host.current));
	}

	@Test
	public void lockedExerciseLeadsToTheShop() {
		Host host = new Host();
		TitleActivity title = title(host);
		host.click(R.id.traning_button);
		TraningCategoryFragment category = top(title, TraningCategoryFragment.class);
		// key_0 is hidden and key_1 shown: the first category is open and the second is locked.
		assertEquals(View.GONE, category.getView().findViewById(R.id.traning_category_key_0).getVisibility());
		assertEquals(View.VISIBLE, category.getView().findViewById(R.id.traning_category_key_1).getVisibility());
		click(category, R.id.traning_category_button_1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.goto_addon), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positive_button).performClick();
		host.run(300);
		top(title, ShopFragment.class);
		// the locked exercise is not chosen
		assertEquals("none", A_Data.loadStringData(app, "selected_traning", "none"));
	}

	@Test
	public void runningOutOfTimeGivesTheFailureLines() throws Exception {
		Host host = new Host();
		TitleActivity title = title(host);
		host.click(R.id.traning_button);
		click(top(title, TraningCategoryFragment.class), R.id.traning_category_button_0);
		click(top(title, TraningFragment.class), R.id.traning_mode_button_0);
		TraningSetFragment set = top(title, TraningSetFragment.class);
		hold(set, R.id.time_right, () -> set.g_time == 5);
		assertDigits(set.getView(), "t_004_010", R.id.time_3, "t_004_010", R.id.time_2, "t_004_010", R.id.time_1, "t_004_005", R.id.time_0);
		click(set, R.id.start_button);

		MainActivity main = host.runUntil(MainActivity.class, 1000);
		host.started();
		// Only two reps come before the 5 s limit; runUntil is given 5000 ms for the result screen
		// to appear.
		tap(host, 1000);
		tap(host, 1000);
		host.runUntil(ResultActivity.class, 5000);
		host.run(1500);
		assertEquals("Mayu“Let us try again.”", text(main));
		Cursor c = query("select traning_count, traning_time from traning_timestamp");
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		// The stored time is the 5 s limit, not a rep count, so running out of time records the
		// full limit.
		assertEquals(5, c.getInt(1));
		c.close();
	}

	@Test
	public void aCancelledHoldStopsChangingTheCount() {
		Host host = new Host();
		TitleActivity title = title(host);
		title.replace_setting_fragment(0);
		host.run(300);
		TraningSetFragment set = top(title, TraningSetFragment.class);
		int first = set.g_count;
		View v = set.getView().findViewById(R.id.count_right);
		touch(v, MotionEvent.ACTION_DOWN);
		// Waits in 20 ms steps (up to 1000) until the held button has changed the count at least
		// once, so a repeat is known to be running.
		for (int i = 0; i < 1000 && set.g_count == first; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// the system takes the touch back (the screen is left or the view removed)
		touch(v, MotionEvent.ACTION_CANCEL);
		int held = set.g_count;
		// A further second with no UP event: any repeat still scheduled would change g_count here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(held, set.g_count);
	}

	@Test
	public void countAndTimeLimitsComeFromTheDifficultyPlist() {
		Host host = new Host();
		TitleActivity title = title(host);
		A_NenshoUtil.save_profile(app, "dificult_level", "1");
		// a target kept from before, above the limits
		A_Data.saveIntData(app, "traning_count_0", 100);
		A_Data.saveIntData(app, "traning_time_0", 1000);
		// cleared episode 0: level 1 of the "soft" list (count 25, time 190)
		title.replace_setting_fragment(0);
		host.run(300);
		TraningSetFragment set = top(title, TraningSetFragment.class);
		assertEquals(25, set.g_count);
		assertEquals(190, set.g_time);
		// One second on each left button leaves both values at the list's 25 and 190.
		hold(set, R.id.count_left, 1000);
		hold(set, R.id.time_left, 1000);
		assertEquals(25, set.g_count);
		assertEquals(190, set.g_time);
		// Cancel closes the setting fragment before the setting for scenario 0 is opened again
		// with the other difficulty.
		click(set, R.id.cancel_button);

		// "hard": level 1 gives count 35, time 130
		A_NenshoUtil.save_profile(app, "dificult_level", "0");
		title.replace_setting_fragment(0);
		host.run(300);
		set = top(title, TraningSetFragment.class);
		assertEquals(35, set.g_count);
		assertEquals(130, set.g_time);
	}

	@Test
	public void pointsPerTapFollowTheTapInterval() {
		Host host = new Host();
		TitleActivity title = title(host);
		// A target of 10 under traning_count, saved before scenario 0 is started directly from the
		// title activity.
		A_Data.saveIntData(app, "traning_count", 10);
		title.traning_start(0);
		host.runUntil(MainActivity.class, 1000);
		host.started();
		for (int i = 0; i < 10; i++) tap(host, 1000);
		host.run(400);
		// 1 s between taps: 1 point a tap
		pointDialog(host, "10Pt");
		backToTitle(host);

		host.runUntil(TitleActivity.class, 1000).traning_start(0);
		host.runUntil(MainActivity.class, 1000);
		host.started();
		for (int i = 0; i < 10; i++) tap(host, 700);
		host.run(400);
		// 0.7 s: 0.85 a tap
		pointDialog(host, "8Pt");
		// Both runs add up in point_system: 10 + 8 = 18.
		assertEquals("18", A_DB.return_sql_result(app, "point_system", "point", "point_system = 0"));
	}

	@Test
	public void tapsCloserThan700msDoNotCount() {
		Host host = new Host();
		TitleActivity title = title(host);
		A_Data.saveIntData(app, "traning_count", 2);
		title.traning_start(0);
		MainActivity main = host.runUntil(MainActivity.class, 1000);
		host.started();
		tap(host, 1000);
		// 300 ms after the counted tap, under the 700 ms guard, so this tap is refused.
		tap(host, 300);
		// 950 ms after the counted tap, but the guard counts from the last tap, also a refused one
		tap(host, 650);
		host.run(1000);
		assertEquals("Mayu“No cheating!”", text(main));
		// run(1000) just above puts 1000 ms between the refused tap and this one, so it counts as
		// rep 2 of 2.
		tap(host, 0);
		host.run(400);
		pointDialog(host, "2Pt");
		host.runUntil(ResultActivity.class, 1000);
		Cursor c = query("select traning_count from traning_timestamp");
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		c.close();
	}

	// ---- helpers ----

	private TitleActivity title(Host host) {
		// Saved before sitUpsAtTitle so the title screen and the setting fragments it opens find
		// episode 0 enabled.
		A_NenshoUtil.save_episode(app, "enabled", "1", "0");
		return host.sitUpsAtTitle();
	}

	private <T extends Fragment> T top(TitleActivity title, Class<T> cls) {
		// The last fragment in the manager's list is taken as the one on top; the failure message
		// names the fragment that was found.
		List<Fragment> list = title.getSupportFragmentManager().getFragments();
		Fragment f = list.get(list.size() - 1);
		assertTrue("shown: " + f, cls.isInstance(f));
		return cls.cast(f);
	}

	// ids such as start_button are also on the title screen: click the fragment's own view
	private void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
		// The 300 ms idle lets the work posted by the click (fragment transactions, activity
		// starts) run before the next lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private void hold(Fragment f, int id, BooleanSupplier until) {
		View v = f.getView().findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN);
		// At most 1000 steps of 20 ms (20 s of looper time), ending early once until is true; UP
		// is sent either way.
		for (int i = 0; i < 1000 && !until.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		touch(v, MotionEvent.ACTION_UP);
	}

	private void hold(Fragment f, int id, long ms) {
		View v = f.getView().findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		touch(v, MotionEvent.ACTION_UP);
	}

	private void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// The down time and the event time are both the current uptime, at position 0,0 with no
		// meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
	}

	private void tap(Host host, long after) {
		host.run(after);
		// The tap is a performClick on the render view, so MainActivity's click handling counts
		// it, not touch events.
		host.current.findViewById(R.id.renderview).performClick();
	}

	// a squat run (scenario 2) of two reps, the sensors on at the given level; the phone lies still until the first move
	private Sensor squatRun(Host host, String level) {
		A_NenshoUtil.save_profile(app, "sensor_flg", "0");
		A_NenshoUtil.save_profile(app, "sensor_level", level);
		A_Data.saveIntData(app, "traning_count", 2);
		host.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("scenario_mode", "traning").putExtra("scenario", 2));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) host.current.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		host.started();
		// 200 readings of 9.8 m/s² on z alone, gravity only, before any move is made.
		for (int i = 0; i < 200; i++) accelerate(host, accelerometer, 9.8f);
		return accelerometer;
	}

	// the phone moves along gravity by what the app's filter reads as magnitude (m/s²), for 300 ms, then lies still
	private void squat(Host host, Sensor accelerometer, float magnitude) {
		// z = 9.8 + magnitude / 0.9; for 1.8 that is 9.8 + 2.0 = 11.8.
		accelerate(host, accelerometer, 9.8f + magnitude / 0.9f);
		host.run(300);
		// Thirty still readings after the 300 ms move bring the phone back to rest before the next
		// squat.
		for (int i = 0; i < 30; i++) accelerate(host, accelerometer, 9.8f);
	}

	private void accelerate(Host host, Sensor accelerometer, float z) {
		SensorManager sensors = (SensorManager) host.current.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, z}).build());
	}

	private String text(MainActivity main) {
		return ((TextView) main.findViewById(R.id.textview)).getText().toString();
	}

	private void pointDialog(Host host, String earned) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(earned, ((TextView) dialog.findViewById(R.id.kakutoku_point)).getText().toString());
		dialog.findViewById(R.id.positive_button).performClick();
		host.run(100);
	}

	private void assertDigits(View root, Object... nameAndId) {
		// The arguments come in pairs of resource entry name then view id; each view's drawable
		// must come from the named resource.
		for (int i = 0; i < nameAndId.length; i += 2) {
			ImageView v = root.findViewById((Integer) nameAndId[i + 1]);
			// The id of the resource the drawable was created from, compared by its entry name,
			// not by the id itself.
			int res = shadowOf(v.getDrawable()).getCreatedFromResId();
			assertEquals(nameAndId[i], app.getResources().getResourceEntryName(res));
		}
	}

	// the result screen's tap asks to return to the title
	private void backToTitle(Host host) {
		host.runUntil(ResultActivity.class, 1000);
		// 3500 ms on the result screen before the tap on front, which opens the dialog asking to
		// go back.
		host.run(3500);
		host.click(R.id.front);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		host.run(100);
	}

	private Cursor query(String sql) {
		// A raw query on the app's own helper, so it sees what the run stored; the caller closes
		// the cursor.
		return A_DB.mDbHelper.getWritableDatabase().rawQuery(sql, null);
	}
}
