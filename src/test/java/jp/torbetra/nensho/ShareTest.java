/*
 * Exercises sharing under Robolectric. With sharing switched on, a run ends in a dialog prefilled
 * with the run's text. The Twitter button sends the edited text as a send intent started for a
 * result, and when that result comes back the point dialog and then the result screen follow.
 * Other tests cover the free-training wording, cancelling a story share, TwitterSetActivity
 * returning to the title, and stepping through the first episode's tutorial overlay. Each test
 * builds its own Host, which tracks the current activity and advances time by milliseconds, and
 * the dialog buttons are found by their label text.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Share (the dialog after a run, TwitterSetActivity) and the tutorial overlay in MainActivity. */
// the app's classes are instrumented so that MainActivity's tap guard (System.currentTimeMillis) follows the host's clock
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.torbetra.nensho")
public class ShareTest {
	/**
	 * The Robolectric application context, used for profile and data storage and to resolve the
	 * string resources that expected texts are built from.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void runIsSharedToTwitterThenThePointDialogFollows() {
		Host host = new Host();
		TitleActivity title = title(host);

		// profile: the share switch on
		host.click(R.id.profile_button);
		// Only the visible rows exist as children, so child i stands for adapter position
		// getFirstVisiblePosition() + i, and only the row tagged "share" gets its switch clicked.
		ListView rows = (ListView) host.current.findViewById(R.id.profile_view);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if ("share".equals(((ProfileItem) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).tag)) {
				rows.getChildAt(i).findViewById(R.id.on_off).performClick();
			}
		}
		// "-1" is the default returned for an absent key, so this fails unless the switch click
		// actually stored "0".
		assertEquals("0", A_NenshoUtil.load_profile(app, "share_flg", "-1"));
		// The fragment on top is the profile screen here, and its HomeReturn button leads back
		// home; the 300 ms run lets that transaction finish before the next lookup.
		top(title).getView().findViewById(R.id.HomeReturn).performClick();
		host.run(300);

		// 3 sit-ups (the count kept from the last time)
		A_Data.saveIntData(app, "traning_count_0", 3);
		// Title, training, category 0, mode 0, start: each step runs 300 ms so that top() sees the
		// newly added fragment and not the previous one.
		host.click(R.id.traning_button);
		top(title).getView().findViewById(R.id.traning_category_button_0).performClick();
		host.run(300);
		top(title).getView().findViewById(R.id.traning_mode_button_0).performClick();
		host.run(300);
		top(title).getView().findViewById(R.id.start_button).performClick();
		// runUntil advances up to 1000 ms until a MainActivity is current and returns it, so a
		// null here would fail the later calls.
		MainActivity main = host.runUntil(MainActivity.class, 1000);
		host.started();
		// Because the app's classes are instrumented, the run(1000) between taps is enough to pass
		// MainActivity's tap guard. Three taps reach the three sit-ups stored above.
		for (int i = 0; i < 3; i++) {
			host.run(1000);
			main.findViewById(R.id.renderview).performClick();
		}
		// 1500 ms lets the run finish and the share dialog appear.
		host.run(1500);

		// the share dialog, prefilled with the run
		Dialog share = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) share.findViewById(R.id.twitter_edittext);
		assertNotNull("no share dialog", edit);
		assertTrue(button(share, "LINE").isShown());
		String text = edit.getText().toString();
		// The time and points in the middle depend on the run, so only the fixed start and end of
		// the text are checked.
		assertTrue(text, text.startsWith("I did 3 sit-ups in "));
		assertTrue(text, text.endsWith(" Pt earned! #Nensho " + app.getString(R.string.google_url)));

		// edited, sent to Twitter: the app hands the edited text over and waits
		edit.setText("Three sit-ups with Mayu!");
		button(share, "Twitter").performClick();
		// The shadow records every activity started for a result. This call takes the next one,
		// which must be the send intent.
		ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
		assertEquals("com.twitter.android", sent.intent.getPackage());
		assertEquals("Three sit-ups with Mayu!", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		// 1000 is the request code that receiveResult below answers.
		assertEquals(1000, sent.requestCode);
		// A second later MainActivity is still current, so the app waits for Twitter's result
		// instead of moving on.
		host.run(1000);
		assertTrue(host.current instanceof MainActivity);

		// Twitter returns: the point dialog with the share bonus (half the points)
		shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, null);
		host.run(100);
		Dialog points = ShadowDialog.getLatestDialog();
		// Three sit-ups give 3 points. Half of that is shown as 1, so the share bonus is rounded
		// down.
		assertEquals("3Pt", ((TextView) points.findViewById(R.id.kakutoku_point)).getText().toString());
		assertEquals("1Pt", ((TextView) points.findViewById(R.id.tweet_point)).getText().toString());
		assertEquals(View.VISIBLE, points.findViewById(R.id.tweet_point).getVisibility());
		// Confirming the point dialog leads on to ResultActivity.
		points.findViewById(R.id.positive_button).performClick();
		assertNotNull(host.runUntil(ResultActivity.class, 1000));
	}

	@Test
	public void freePushUpsShareNamesTheExerciseInTheFreeWording() {
		Host host = new Host();
		TitleActivity title = title(host);
		// Sharing is switched on straight in the profile, and traning_start(1) opens the training
		// without going through the menus.
		A_NenshoUtil.save_profile(app, "share_flg", "0");
		A_Data.saveStringData(app, "selected_traning", "1");
		title.traning_start(1);
		MainActivity main = host.runUntil(MainActivity.class, 1000);
		host.started();
		// Six taps make six push-ups. With no target to reach, the run is ended from the menu's
		// finish button below.
		for (int i = 0; i < 6; i++) {
			host.run(1000);
			main.findViewById(R.id.renderview).performClick();
		}
		host.click(R.id.menu_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.finish_button).performClick();
		host.run(1500);
		String text = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.twitter_edittext)).getText().toString();
		assertTrue(text, text.startsWith("Free training: 6 push-ups in "));
	}

	@Test
	public void storyShareCancelledSharesNothingAndGoesOnToTheResult() {
		Host.profile();
		A_NenshoUtil.save_profile(app, "language_mode", "1");
		A_NenshoUtil.save_profile(app, "share_flg", "0");
		Host host = new Host();
		// Scenario 3 is started directly through the intent extras; 5000 ms covers its opening
		// before the first tap.
		MainActivity main = host.start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("scenario_mode", "scenario").putExtra("scenario", 3));
		host.run(5000);
		host.click(R.id.textview);
		host.run(1500);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick(); // episode 4 announced

		// the episode's share text; cancel: nothing is handed over, the story goes on without a point dialog
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("I cleared the episode \"Rainy Day\" with Mayu! #Nensho " + app.getString(R.string.google_url),
				((EditText) share.findViewById(R.id.twitter_edittext)).getText().toString());
		// Earlier starts are cleared so that the loop below sees only what follows the cancel.
		shadowOf(main).clearNextStartedActivities();
		button(share, app.getString(R.string.dialog_no)).performClick();
		// Every start-for-result after the cancel must target ResultActivity, so no send intent
		// was handed over.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
			assertEquals(ResultActivity.class.getName(), r.intent.getComponent().getClassName());
		}
		assertNotNull(host.runUntil(ResultActivity.class, 2000));
		// No dialog was shown after the share dialog, so no point dialog appeared.
		assertTrue(ShadowDialog.getLatestDialog() == share);
	}

	@Test
	public void twitterSetActivitySharesAndReturnsToTheTitle() {
		Host host = new Host();
		title(host);

		// an episode to share: the dialog names it; sent to Twitter, the result leads to the Title
		TwitterSetActivity tw = host.start(TwitterSetActivity.class, new Intent(app, TwitterSetActivity.class).putExtra("scene", 3).putExtra("type", "scenario_3"));
		Dialog share = ShadowDialog.getLatestDialog();
		EditText edit = (EditText) share.findViewById(R.id.twitter_edittext);
		assertEquals("I cleared the episode \"Rainy Day\" with Mayu! #Nensho " + app.getString(R.string.google_url), edit.getText().toString());
		edit.setText("Rainy day sit-ups");
		button(share, "Twitter").performClick();
		ShadowActivity.IntentForResult sent = shadowOf(tw).getNextStartedActivityForResult();
		assertEquals("com.twitter.android", sent.intent.getPackage());
		assertEquals("Rainy day sit-ups", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
		// A RESULT_OK from Twitter makes the activity finish and brings the title back.
		shadowOf(tw).receiveResult(sent.intent, Activity.RESULT_OK, null);
		assertNotNull(host.runUntil(TitleActivity.class, 1000));
		assertTrue(tw.isFinishing());

		// scene 8: cancel shares nothing and asks for a review; back -> Title
		tw = host.start(TwitterSetActivity.class, new Intent(app, TwitterSetActivity.class).putExtra("scene", 8).putExtra("type", "scenario_8"));
		shadowOf(tw).clearNextStartedActivities();
		button(ShadowDialog.getLatestDialog(), app.getString(R.string.dialog_no)).performClick();
		// Cancelling starts nothing for a result. The review dialog follows instead.
		assertNull(shadowOf(tw).getNextStartedActivityForResult());
		android.app.AlertDialog review = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.review_title), shadowOf(review).getTitle().toString());
		// The review dialog's negative button still leads back to the title.
		review.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(host.runUntil(TitleActivity.class, 1000));
	}

	@Test
	public void tutorialOfTheFirstEpisodeStepsThroughAndCloses() {
		Host.profile();
		Host host = new Host();
		host.toTitle();
		host.run(3000);
		// start -> sit-up stories -> episode 0 -> OK
		host.click(R.id.start_button);
		host.click(R.id.button_0);
		ListView list = (ListView) host.current.findViewById(R.id.episode_view);
		// The row passed in is a fresh view built by the adapter for position 0, which is enough
		// for the click listener.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		MainActivity main = host.runUntil(MainActivity.class, 1000);
		assertNotNull(main);
		// 4000 ms covers the greeting, after which the tutorial fragment is added.
		host.run(4000);

		// after Mayu's greeting the sit-up tutorial lies over the scene
		TutlialFragment tutorial = (TutlialFragment) main.getSupportFragmentManager().findFragmentByTag("tutlial_fragment");
		assertNotNull("no tutorial", tutorial);
		View v = tutorial.getView();
		// The overlay's view is attached to the activity's content root, so it covers the whole
		// scene.
		assertEquals(main.findViewById(android.R.id.content), v.getParent());
		assertEquals(app.getString(R.string.tutlial_0), ((TextView) v.findViewById(R.id.tutlial)).getText().toString());
		// getCreatedFromResId gives the resource id the shown drawable was loaded from, and this
		// identifies the step's picture.
		assertEquals(R.drawable.h_004, shadowOf(((ImageView) v.findViewById(R.id.tran_view_over)).getDrawable()).getCreatedFromResId());
		v.findViewById(R.id.next_button).performClick();
		assertEquals(app.getString(R.string.tutlial_1), ((TextView) v.findViewById(R.id.tutlial)).getText().toString());
		v.findViewById(R.id.next_button).performClick();
		assertEquals(app.getString(R.string.tutlial_2), ((TextView) v.findViewById(R.id.tutlial)).getText().toString());
		assertEquals(R.drawable.h_006, shadowOf(((ImageView) v.findViewById(R.id.tran_view_over)).getDrawable()).getCreatedFromResId());
		// Two seconds pass and the fragment is still there: the tutorial has no timeout and moves
		// on only by the next button.
		host.run(2000);
		assertNotNull("waits for the user", main.getSupportFragmentManager().findFragmentByTag("tutlial_fragment"));

		// the third step closes it; the scene fades in and goes on
		v.findViewById(R.id.next_button).performClick();
		// After the third step the fragment is removed, and 3000 ms later the scene has reached
		// its next line.
		host.run(3000);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("tutlial_fragment"));
		assertEquals("Mayu: “That's all for today. Good work!”", ((TextView) main.findViewById(R.id.textview)).getText().toString());
	}

	// ---- helpers ----

	// a returning user (past the profile's first start) who has cleared the first episode
	private TitleActivity title(Host host) {
		// With first_start stored as "false", sitUpsAtTitle reaches the title as a returning user.
		A_NenshoUtil.save_profile(app, "first_start", "false");
		return host.sitUpsAtTitle();
	}

	/**
	 * The last fragment in the manager's list is the one added most recently. An empty list would
	 * throw here.
	 */
	private static Fragment top(TitleActivity title) {
		List<Fragment> list = title.getSupportFragmentManager().getFragments();
		return list.get(list.size() - 1);
	}

	// the dialog's buttons are known by their labels
	private static Button button(Dialog d, String label) {
		// Searching the whole decor view finds buttons in custom layouts as well as in AlertDialog
		// button bars.
		Button b = find(d.getWindow().getDecorView(), label);
		assertNotNull("no button " + label, b);
		return b;
	}

	private static Button find(View v, String label) {
		// A depth-first search that returns the first Button in child order whose text equals the
		// label, or null when none matches.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), label);
				if (b != null) return b;
			}
		}
		return null;
	}
}
