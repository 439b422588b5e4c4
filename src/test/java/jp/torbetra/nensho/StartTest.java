/*
 * Starts the app from nothing through Host and checks what the start-up and title logic leave
 * behind. The first-play medals are granted once, and the database is built again when db_version
 * is missing. Other tests cover a reached goal adding its medals, debug edits reaching the
 * database, the inquiry mail carrying the rating, conversion of older installs' preferences, and a
 * stored crash offered as a mail at the next start. The count helper reads the first column of the
 * first row of a query straight from A_DB's helper.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context app = RuntimeEnvironment.getApplication();


	@Test
	public void freshStartGoesToTitleAndGivesFirstPlayMedalsOnce() {
		Host host = new Host();
		TitleActivity title = host.toTitle();
		// The trail records each activity reached, and the start passes through LogoActivity
		// first.
		assertEquals("LogoActivity", host.trail.get(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.get_medal100), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals("100", A_NenshoUtil.load_profile(app, "medal", "0"));
		// no profile yet: only start and profile
		assertEquals(View.VISIBLE, title.findViewById(R.id.start_button).getVisibility());
		// Training stays invisible until there is a profile.
		assertEquals(View.INVISIBLE, title.findViewById(R.id.traning_button).getVisibility());
		// The episode table is filled at the first start, so episode 1100 exists exactly once.
		assertEquals(1, count(host, "select count(*) from episode where total_index = 1100"));

		dialog.findViewById(R.id.positive_button).performClick();
		// A second start must not grant the 100 medals again, so the balance stays at 100.
		Host second = new Host();
		second.trail.clear();
		second.toTitle();
		assertEquals("100", A_NenshoUtil.load_profile(app, "medal", "0"));
	}

	@Test
	public void databaseWithoutItsVersionTableIsMadeAgainAtTheNextStart() {
		Host host = new Host();
		host.toTitle();
		// With db_version dropped, the next start builds the table again with a single row.
		A_DB.exec_sql(app, "drop table db_version");
		new Host().toTitle();
		assertEquals(1, count(host, "select count(*) from db_version"));
	}

	@Test
	public void reachedGoalShowsPopupAndAddsItsMedals() {
		Host host = new Host();
		// With present_medal stored as false the first-start 100 medals are not added, so the 10
		// asserted below come from the goal alone.
		A_Data.saveBooleanData(app, "present_medal", false);
		A_Data.saveStringData(app, "goal_count_0", "50");
		TitleActivity title = host.toTitle();
		TextView message = title.findViewById(R.id.messageLabel);
		assertEquals("Do 10 sit-ups", message.getText().toString());
		assertEquals("10", A_NenshoUtil.load_profile(app, "medal", "0"));
		// A goal count of 50 marks only the first sit-up goal (goal_type_0_0) as reached, and the
		// second stays empty.
		assertEquals("YES", A_Data.loadStringData(app, "goal_type_0_0", ""));
		assertEquals("", A_Data.loadStringData(app, "goal_type_0_1", ""));
	}

	@Test
	public void debugBranchOpensDebugFragmentWhoseEditsReachTheDatabase() {
		Host host = new Host();
		TitleActivity title = host.toTitle();
		// Any view tagged "debug" passed to onClick opens the debug fragment. The 500 ms run lets
		// it attach.
		View trigger = new View(title);
		trigger.setTag("debug");
		title.onClick(trigger);
		host.run(500);
		EditText points = title.findViewById(R.id.episode_0);
		points.setText("777");
		host.click(R.id.HomeReturn);
		assertEquals(777, count(host, "select point from point_system where point_system = 0"));

		// fields left empty count as 0
		title.onClick(trigger);
		host.run(500);
		// Emptied fields are stored as 0, both in point_system and in goal_count_0.
		for (int id : new int[] {R.id.episode_0, R.id.past_text0, R.id.medal_count}) ((EditText) title.findViewById(id)).setText("");
		host.click(R.id.HomeReturn);
		assertEquals(0, count(host, "select point from point_system where point_system = 0"));
		assertEquals("0", A_Data.loadStringData(app, "goal_count_0", ""));
		// the debug screen opens again, its 10000 medals added to none
		title.onClick(trigger);
		host.run(500);
		assertEquals("10000", ((EditText) title.findViewById(R.id.medal_count)).getText().toString());
	}

	@Test
	public void inquiryMailCarriesTheChosenRating() {
		Host host = new Host();
		TitleActivity title = host.toTitle();
		host.click(R.id.mail_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RatingBar) dialog.findViewById(R.id.mail_rate)).setRating(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, including starting the mail
		// intent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent mail = shadowOf(title).getNextStartedActivity();
		assertEquals(app.getString(R.string.mail_head) + app.getString(R.string.mail_review) + "[★★]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void olderInstallsPreferencesAreConverted() {
		// a pre-v3 install that had heard more than 10 scenario voices: scenarios 0-8 cleared, 4000 points
		app.getSharedPreferences("jp.torbetra.nensho_eng", 0).edit().putInt("senario_voice_max", 25)
				.putString("user_name", "Taro").putInt("user_age", 30).putFloat("user_weight", 60.5f).commit();
		Host host = new Host();
		TitleActivity title = host.toTitle();
		assertEquals("Taro", A_NenshoUtil.load_profile(app, "user_name", ""));
		assertEquals("30", A_NenshoUtil.load_profile(app, "user_age", ""));
		assertEquals("60.5", A_NenshoUtil.load_profile(app, "user_weight", ""));
		assertTrue(title.findViewById(R.id.start_button).isShown());
		assertEquals(9, count(host, "select count(*) from episode where clear = 0"));
		assertEquals(8, count(host, "select max(total_index) from episode where clear = 0"));
		assertEquals(4000, count(host, "select point from point_system where point_system = 0"));
	}

	@Test
	public void olderInstallWithFewScenarioVoicesKeepsItsClearedScenariosAndPoints() {
		// scenarios 0-2 cleared: the points that episode 3 asks for (ja/free_point.plist)
		app.getSharedPreferences("jp.torbetra.nensho_eng", 0).edit().putInt("senario_voice_max", 5).putInt("senario_no", 3).commit();
		Host host = new Host();
		host.toTitle();
		assertEquals(3, count(host, "select count(*) from episode where clear = 0"));
		assertEquals(2, count(host, "select max(total_index) from episode where clear = 0"));
		assertEquals(150, count(host, "select point from point_system where point_system = 0"));
	}

	@Test
	public void crashIsKeptAndOfferedAtTheNextStart() {
		Host host = new Host();
		A_Data.saveBooleanData(app, "present_medal", false);
		// The default handler is cleared, and the crash is passed to the handler directly instead
		// of being thrown.
		Thread.setDefaultUncaughtExceptionHandler(null);
		new MyUncaughtExceptionHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		TitleActivity title = host.toTitle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bug_report_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent mail = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		// Once the crash has been offered, its report file is gone.
		assertFalse(new File(app.getFilesDir(), "bug_report.txt").exists());
	}

	private int count(Host host, String sql) {
		// Assumes the query returns at least one row, since the result of moveToFirst is not
		// checked.
		android.database.Cursor c = A_DB.mDbHelper.getWritableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
