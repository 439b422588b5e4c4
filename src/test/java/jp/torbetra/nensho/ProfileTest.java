/*
 * Tests the profile list, the language switch, alarm scheduling and delivery, the training
 * calendar and the graph. Most tests go through the UI with Host; a few call A_Alarm,
 * AlarmReceiver and GraphView directly. Helpers find profile rows by their ProfileItem tag, open
 * each row's dialog and fill it in. train writes each record twice, through save_traning_timestamp
 * and as a traning_timestamp SQL row. Native graphics mode gives the graph bitmap real pixels to
 * sample, and each UI test builds its own Host.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Profile, calendar and alarm: the user's way from the title screen, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@Test
	public void profileEditAndLanguage() {
		Host host = titleScreen();

		// first start: the start button leads to the profile, whose start button waits for the data
		host.click(R.id.start_button);
		// On the profile screen reached at first start, HomeReturn carries the profile_start label
		// and starts disabled.
		Button start = (Button) host.current.findViewById(R.id.HomeReturn);
		assertEquals(host.current.getString(R.string.profile_start), start.getText().toString());
		assertFalse(start.isEnabled());

		// an empty name is refused
		editRow(host, "user_name", "  ");
		// A blank name is not saved, so the stored name stays at the default "".
		assertEquals("", A_NenshoUtil.load_profile(host.current, "user_name", ""));
		editRow(host, "user_name", "Taro");
		editRow(host, "user_age", "30");
		editRow(host, "user_weight", "60.5");
		assertEquals("Taro", label(host, "user_name"));
		assertEquals("30", label(host, "user_age"));
		assertEquals("60.5", label(host, "user_weight"));
		// The button is enabled only once name, age and weight all hold values.
		assertTrue(start.isEnabled());

		// start runs scenario 0
		Activity title = host.current;
		start.performClick();
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("scenario", next.getStringExtra("scenario_mode"));
		assertEquals(0, next.getIntExtra("scenario", -1));
		// The title screen finishes as MainActivity takes over for scenario 0.
		assertTrue(title.isFinishing());

		// later: the profile button, language -> 日本語, the title comes back in Japanese
		host.start(TitleActivity.class, new Intent());
		host.run(3000);
		host.click(R.id.profile_button);
		clickRow(host, "language_mode");
		Dialog d = ShadowDialog.getLatestDialog();
		ListView items = (ListView) d.findViewById(R.id.list_view);
		// Item 0 of the language list is the Japanese choice the assertions below expect.
		items.performItemClick(null, 0, 0);
		host.run(500);
		// The language change brings up a new title activity, so host.current is no longer the old
		// one.
		assertTrue(host.current != title);
		assertEquals("プロフィール", ((TextView) host.current.findViewById(R.id.profile_button)).getText().toString());
		assertEquals("スタート", ((TextView) host.current.findViewById(R.id.start_button)).getText().toString());
	}

	@Test
	public void alarmSetAndFired() {
		Host host = titleScreen();
		host.click(R.id.profile_button);

		// the alarm switch on, then a time and a character in the alarm dialog
		toggle(host, "alarm_person");
		// Switching on stores "0" in place of the "-1" default; the receiver test treats "-1" as
		// off.
		assertEquals("0", A_NenshoUtil.load_profile(host.current, "alarm_flg", "-1"));
		clickRow(host, "alarm_person");
		Dialog d = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) d.findViewById(R.id.dialog_timer);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(30);
		((RadioButton) d.findViewById(R.id.radio0)).performClick();
		d.findViewById(R.id.positive_button).performClick();
		host.run(100);
		// The label begins with the time padded as HH:mm.
		assertTrue(label(host, "alarm_person").startsWith("07:30"));

		AlarmManager am = (AlarmManager) host.current.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull("no alarm scheduled", alarm);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		// the alarm fires: AlarmReceiver starts the alarm scenario
		Activity title = host.current;
		try {
			// The alarm's PendingIntent goes to AlarmReceiver, and idling the main looper delivers
			// the broadcast.
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts the scene from the application, so the start is recorded on the
		// application's shadow.
		Intent next = shadowOf(title.getApplication()).peekNextStartedActivity();
		assertNotNull("alarm started nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alarm", next.getStringExtra("scenario_mode"));
		assertEquals(0, next.getIntExtra("scenario", -1));

		// the wake-up scene plays until the user ends it from the menu
		host.run(3000);
		assertTrue(host.current instanceof MainActivity);
		assertEquals(View.VISIBLE, host.current.findViewById(R.id.menu_button).getVisibility());
		host.click(R.id.menu_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.finish_button).performClick();
		host.run(500);
		// Ending from the menu finishes the alarm scene.
		assertTrue(host.current.isFinishing());
	}

	@Test
	@Config(instrumentedPackages = "jp.torbetra.nensho") // the app's clock reads follow the host's clock
	public void nextAlarmTime() {
		Context app = RuntimeEnvironment.getApplication();
		A_NenshoUtil.set_package_name(app);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Fixes now at 08:00 on 29 February 2024. Then 09:15 is still ahead, 07:30 is past and
		// rolls to 1 March, and 08:00 equals now.
		SystemClock.setCurrentTimeMillis(time(2024, Calendar.FEBRUARY, 29, 8, 0));

		// a time still ahead today rings today, one already past rings tomorrow (a leap day here), now counts as today
		A_NenshoUtil.save_profile(app, "alarm_time", "09:15");
		A_Alarm.timer_set(app);
		assertEquals(time(2024, Calendar.FEBRUARY, 29, 9, 15), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
		A_NenshoUtil.save_profile(app, "alarm_time", "07:30");
		A_Alarm.timer_set(app);
		// Only one alarm after two timer_set calls: each call replaces the earlier alarm.
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		assertEquals(time(2024, Calendar.MARCH, 1, 7, 30), shadowOf(am).getNextScheduledAlarm().triggerAtTime);
		A_NenshoUtil.save_profile(app, "alarm_time", "08:00");
		A_Alarm.timer_set(app);
		assertEquals(time(2024, Calendar.FEBRUARY, 29, 8, 0), shadowOf(am).getNextScheduledAlarm().triggerAtTime);

		// switched off, or no time given: nothing rings
		A_Alarm.cancel_alerm(app);
		assertNull(shadowOf(am).getNextScheduledAlarm());
		// An empty time schedules nothing, even after timer_set.
		A_NenshoUtil.save_profile(app, "alarm_time", "");
		A_Alarm.timer_set(app);
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void alarmReceiverStartsSceneOnlyWhenOnAndIdle() {
		Context app = RuntimeEnvironment.getApplication();
		AlarmReceiver receiver = new AlarmReceiver();
		A_NenshoUtil.set_package_name(app);
		// alarm_person 3 becomes the scenario extra checked at the end.
		A_Data.saveIntData(app, "alarm_person", 3);

		A_NenshoUtil.save_profile(app, "alarm_flg", "-1");
		receiver.onReceive(app, new Intent());
		// getNextStartedActivity consumes the intent it returns, so each check sees only starts
		// since the last one.
		assertNull(shadowOf((Application) app).getNextStartedActivity());

		// a training run on screen holds the alarm back; once it has ended the alarm rings
		A_NenshoUtil.save_profile(app, "alarm_flg", "0");
		// setup brings a training run to the resumed state, which is the case that holds the alarm
		// back.
		ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("scenario_mode", "traning").putExtra("scenario", 0)).setup();
		receiver.onReceive(app, new Intent());
		assertNull(shadowOf((Application) app).getNextStartedActivity());

		// Once paused and stopped, the run no longer holds the alarm.
		run.pause().stop();
		receiver.onReceive(app, new Intent());
		Intent next = shadowOf((Application) app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alarm", next.getStringExtra("scenario_mode"));
		assertEquals(3, next.getIntExtra("scenario", -1));
	}

	@Test
	public void calendarMarksTrainingDaysAndGraphTotals() {
		Host host = titleScreen();
		Calendar today = Calendar.getInstance();
		train(host.current, today, 0, 10, 3.5f);
		// Both rows fall today: 10 + 20 = 30 reps and 3.5 + 4.0 = 7.5 kcal, shown with the day_5
		// unit.
		train(host.current, today, 2, 20, 4.0f);

		host.click(R.id.profile_button);
		host.click(R.id.calendar_button);
		HanaButton day = calendarDay(host, today.get(Calendar.DAY_OF_MONTH));
		assertTrue(marked(day));
		assertEquals("30" + host.current.getString(R.string.kaisu) + "/" + host.current.getString(R.string.day_5), text(host, R.id.shosai_kaisu));
		assertEquals("7.5" + host.current.getString(R.string.kcal) + "/" + host.current.getString(R.string.day_5), text(host, R.id.shosai_cal));

		// the graph's last point (today, the highest) is drawn in the reps colour at the top line, for 5 days and for 30
		for (int period : new int[] {R.id.day0, R.id.day2}) {
			host.click(period);
			Bitmap graph = ((BitmapDrawable) ((ImageView) host.current.findViewById(R.id.graph_image)).getDrawable()).getBitmap();
			// The graph scales from a 640-wide layout, so k maps the layout point (565, 86) onto
			// the bitmap's real size.
			float k = graph.getWidth() / 640f;
			int px = graph.getPixel(Math.round(565 * k), Math.round(86 * k));
			// A loose colour test: low red with high green and blue, with the hex value in the
			// failure message.
			assertTrue(Integer.toHexString(px), Color.red(px) < 60 && Color.green(px) > 120 && Color.blue(px) > 110);
		}
	}

	@Test
	public void graphAxisLabelsFollowThePlottedScale() {
		List<String> labels = new ArrayList<>();
		// This Canvas records each drawText instead of drawing, so labels holds the texts in draw
		// order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 440, Bitmap.Config.RGB_565)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text.trim());
			}
		};
		String[] days = {"20240101", "20240102", "20240103", "20240104", "20240105"};
		// Only the last day has values: 10 kcal and 20 reps.
		new GraphView(RuntimeEnvironment.getApplication(), 0, 0, 640, 440, 1f).draw_graph(canvas, new Paint(), days, new int[] {0, 0, 0, 0, 10}, new int[] {0, 0, 0, 0, 20}, 0);
		// a third of the highest value per grid line: 10 kcal and 20 reps at the top
		assertEquals(Arrays.asList("10", "7", "3", "0"), labels.subList(1, 5));
		// Entries 6 to 9 are the reps axis. 20 / 3 = 6.67 shows as "7" and 40 / 3 = 13.33 as "13",
		// and entries 1 to 4 round the same way.
		assertEquals(Arrays.asList("20", "13", "7", "0"), labels.subList(6, 10));
	}

	@Test
	public void calendarGroupsRowsByDay() {
		Host host = titleScreen();
		// Rows: 29 February 10 + 20, 26 February 5, 20 February 7 (mode 1), 1 March 9.
		train(host.current, date(2024, Calendar.FEBRUARY, 29), 0, 10, 2.5f);
		train(host.current, date(2024, Calendar.FEBRUARY, 29), 2, 20, 4.0f);
		train(host.current, date(2024, Calendar.FEBRUARY, 26), 0, 5, 1.0f);
		train(host.current, date(2024, Calendar.FEBRUARY, 20), 1, 7, 1.5f);
		train(host.current, date(2024, Calendar.MARCH, 1), 0, 9, 2.0f);
		host.click(R.id.profile_button);
		host.click(R.id.calendar_button);
		ProfileCalendarFragment cal = (ProfileCalendarFragment) ((TitleActivity) host.current)
				.getSupportFragmentManager().findFragmentByTag("calendar_fragment");

		// February 2024 starts on a Thursday: Monday-first grid, 29 days, only trained days marked
		cal.make_calendar("202402");
		// Cells run cal0 to cal41. With Monday first, Thursday is index 3, so the 29th sits at 3 +
		// 28 = 31.
		assertEquals("", cell(host, 2).getText().toString());
		assertEquals("1", cell(host, 3).getText().toString());
		assertEquals("29", cell(host, 31).getText().toString());
		assertEquals("", cell(host, 32).getText().toString());
		// Cells 31, 28 and 22 are the 29th, 26th and 20th, the days with rows.
		assertTrue(marked(cell(host, 31)) && marked(cell(host, 28)) && marked(cell(host, 22)));
		assertFalse(marked(cell(host, 3)) || marked(cell(host, 30)) || marked(cell(host, 32)));

		// a tapped day ends the period: the rows of each day are summed, the period bounds them
		cell(host, 31).performClick();
		// 35 = 30 on the 29th + 5 on the 26th. The default period ending on the 29th leaves out
		// the 20th, and 1 March lies after it.
		assertTrue(text(host, R.id.shosai_kaisu).startsWith("35" + host.current.getString(R.string.kaisu)));
		host.click(R.id.day1);
		// The day1 period reaches the 20th, adding its 7: 35 + 7 = 42.
		assertTrue(text(host, R.id.shosai_kaisu).startsWith("42" + host.current.getString(R.string.kaisu)));
		// one exercise only (sit-ups, mode 0)
		host.click(R.id.type_one);
		// Only mode 0 rows count: 10 + 5 = 15 reps and 2.5 + 1.0 = 3.5 kcal; the mode 1 row on the
		// 20th drops out.
		assertTrue(text(host, R.id.shosai_kaisu).startsWith("15" + host.current.getString(R.string.kaisu)));
		assertTrue(text(host, R.id.shosai_cal).startsWith("3.5" + host.current.getString(R.string.kcal)));

		// next month: 1 March 2024 is a Friday
		host.click(R.id.right_click);
		// The Friday start puts 1 March at index 4, and its row marks it.
		assertEquals("1", cell(host, 4).getText().toString());
		assertTrue(marked(cell(host, 4)));

		// back in February, the blank cell where March showed the 29th is no day
		cell(host, 4).performClick();
		// shown holds the 1 March totals; tapping February's blank cal32 must leave them
		// unchanged.
		String shown = text(host, R.id.shosai_kaisu);
		host.click(R.id.left_click);
		cell(host, 32).performClick();
		assertEquals(shown, text(host, R.id.shosai_kaisu));
	}

	// --- helpers

	// --- helpers: the profile list as the user sees it

	private static Host titleScreen() {
		Host host = new Host();
		host.toTitle();
		// Gives the title screen time to settle after it appears.
		host.run(3000);
		return host;
	}

	private static void toggle(Host host, String tag) {
		ListView lv = list(host);
		int i = row(host, tag);
		// setSelection scrolls the row into view. The ListView keeps child views only for visible
		// rows, so the index is offset by the first visible position.
		lv.setSelection(i);
		host.run(100);
		View item = lv.getChildAt(i - lv.getFirstVisiblePosition());
		item.findViewById(R.id.on_off).performClick();
		host.run(100);
	}

	/** a training row as ResultActivity writes it */
	private static void train(Context c, Calendar day, int mode, int count, float kcal) {
		// The stamp is the 14-digit time plus the mode digit, for example 202402291200000 for mode
		// 0 at noon on 29 February, so modes at the same moment get distinct keys.
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(day.getTime()) + mode;
		// The same comma list serves as the stored record and as the SQL values: day, stamp, mode,
		// a fixed traning_time of 60, count and kcal, all numeric text left unquoted.
		String condition = new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "," + stamp + "," + mode + ",60," + count + "," + kcal;
		A_NenshoUtil.save_traning_timestamp(c, stamp, condition);
		A_DB.execute_sql(c, "insert or replace into traning_timestamp(time_group,timestamp,traning_mode,traning_time,traning_count,traning_cal) values(" + condition + ");");
	}

	private static Calendar date(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		// clear resets every field first, so only the date and noon are set and repeated calls
		// give equal times.
		c.clear();
		c.set(y, m, d, 12, 0);
		return c;
	}

	private static long time(int y, int m, int d, int h, int min) {
		Calendar c = date(y, m, d);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, min);
		return c.getTimeInMillis();
	}

	private static HanaButton cell(Host host, int i) {
		// Cells are looked up by resource name, cal0 to cal41, at run time.
		return (HanaButton) host.current.findViewById(host.current.getResources().getIdentifier("cal" + i, "id", host.current.getPackageName()));
	}

	private static HanaButton calendarDay(Host host, int day) {
		// 42 cells make six weeks of seven days.
		for (int i = 0; i < 42; i++) {
			if (("" + day).equals(cell(host, i).getText().toString())) return cell(host, i);
		}
		throw new AssertionError("no day " + day);
	}

	private static boolean marked(HanaButton b) {
		try {
			// The mark is read from the hanamaru_flag field by reflection.
			Field f = HanaButton.class.getDeclaredField("hanamaru_flag");
			f.setAccessible(true);
			return f.getBoolean(b);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Host host, int id) {
		return ((TextView) host.current.findViewById(id)).getText().toString();
	}

	private static ListView list(Host host) {
		return (ListView) host.current.findViewById(R.id.profile_view);
	}

	private static int row(Host host, String tag) {
		ListView lv = list(host);
		for (int i = 0; i < lv.getCount(); i++) {
			// Rows are matched by tag, so the tests do not depend on row order.
			if (tag.equals(((ProfileItem) lv.getItemAtPosition(i)).tag)) return i;
		}
		throw new AssertionError("no row " + tag);
	}

	private static void clickRow(Host host, String tag) {
		int i = row(host, tag);
		// A click at the row's position opens that row's dialog.
		list(host).performItemClick(null, i, i);
		host.run(100);
	}

	private static String label(Host host, String tag) {
		return ((ProfileItem) list(host).getItemAtPosition(row(host, tag))).label_data;
	}

	private static void editRow(Host host, String tag, String text) {
		clickRow(host, tag);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_edittext)).setText(text);
		// Confirming saves the text through the row's own check, as the blank-name case shows.
		d.findViewById(R.id.positive_button).performClick();
		host.run(100);
	}
}
