/*
 * Robolectric tests of the collection screens reached from the title: voice lines, goals, gallery
 * stills, stamps and the side buttons that move between them. Most tests build state with title(),
 * then drive screens with go. go clicks a button through host and checks which activity is
 * current. Rows are read through row, which lays the list out so its child views exist. The voice
 * player is read by reflection.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.torbetra.addonserver.AddonServer;
import LanvaVan.KZIndicatorView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A user with a profile who cleared the first scenario: the title shows the collection button. */
	private Host title() {
		Host host = new Host();
		Host.profile();
		A_NenshoUtil.save_episode(app, "clear", "0", "0");
		// stamp images come from the local stand-in of the add-on server
		try {
			// Stamp images and voice downloads use the server address saved under download_server.
			A_Data.saveStringData(app, "download_server", AddonServer.start());
		} catch (java.io.IOException e) {
			// Tests that declare no checked exceptions call title(), so the failure is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		host.toTitle();
		return host;
	}

	private <T extends Activity> T go(Host host, int button, Class<T> cls) {
		host.click(button);
		// The message names both the expected and the actual activity, so a wrong turn shows in
		// the failure text alone.
		assertTrue("shows " + cls.getSimpleName() + " (is " + host.current.getClass().getSimpleName() + ")", cls.isInstance(host.current));
		return cls.cast(host.current);
	}

	private View row(ListView list, int position) {
		// A ListView has no child views until it is measured and laid out. The tall 4000 px pass
		// lets rows as far down as position 9 exist. Tests call row again after each change to
		// read the rebound view.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private MediaPlayer player(CollectionActivity activity) throws Exception {
		// g_voice_player is private, so it is read by reflection; renaming that field breaks these
		// tests.
		Field f = CollectionActivity.class.getDeclaredField("g_voice_player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(activity);
	}

	@Test
	public void voiceLinePlaysAndStaysSwitchedOff() throws Exception {
		Host host = title();
		// Without placeVoices the screen asks to download the pack instead of listing lines, as
		// voiceListRules checks.
		host.placeVoices("ja_traning_0");
		CollectionActivity voices = go(host, R.id.collection_button, CollectionActivity.class);
		ListView list = voices.findViewById(R.id.collection_view);
		assertEquals(10, list.getCount());
		// A disabled character button marks the list being shown.
		assertFalse("Mayu's list is the one shown", ((Button) voices.findViewById(R.id.voice0)).isEnabled());

		// a line played: the player starts it, its new mark goes
		View line = row(list, 1);
		assertEquals("Ready? Go!", ((TextView) line.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, line.findViewById(R.id.collection_new).getVisibility());
		list.performItemClick(line, 1, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(voices)).getState());
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.collection_new).getVisibility());

		// switched off
		ToggleButton toggle = row(list, 1).findViewById(R.id.on_off);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(((ToggleButton) row(list, 1).findViewById(R.id.on_off)).isChecked());

		// leave and come back: still off
		go(host, R.id.HomeReturn, TitleActivity.class);
		voices = go(host, R.id.collection_button, CollectionActivity.class);
		list = voices.findViewById(R.id.collection_view);
		// Row 1 is still off on a fresh screen while row 2 is still on, so the switch is saved per
		// line.
		assertFalse(((ToggleButton) row(list, 1).findViewById(R.id.on_off)).isChecked());
		assertTrue(((ToggleButton) row(list, 2).findViewById(R.id.on_off)).isChecked());
	}

	@Test
	public void voicePlayerIsReleasedWhenRemadeOrDestroyed() throws Exception {
		title().placeVoices("ja_traning_0");
		// Built directly rather than from the title, so the test controls each lifecycle step;
		// title() only prepares the data.
		ActivityController<CollectionActivity> voices = Robolectric.buildActivity(CollectionActivity.class).setup();
		MediaPlayer first = player(voices.get());
		voices.pause().resume();
		// A released ShadowMediaPlayer reports END, so pause and resume must release the first
		// player and make a new one.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		MediaPlayer second = player(voices.get());
		voices.pause().stop().destroy();
		// Destroy releases the second player as well.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
	}

	@Test
	public void voiceListRules() throws Exception {
		Host host = title();
		// without the pack's files the list asks to download them
		CollectionActivity voices = go(host, R.id.collection_button, CollectionActivity.class);
		// The download prompt is the latest dialog, and its message is compared with the
		// dlc_download string.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.dlc_download), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.dismiss();

		host.placeVoices("ja_traning_0");
		go(host, R.id.HomeReturn, TitleActivity.class);
		voices = go(host, R.id.collection_button, CollectionActivity.class);
		ListView list = voices.findViewById(R.id.collection_view);
		// a character not bought is locked
		Button yuki = voices.findViewById(R.id.voice1);
		assertEquals("---", yuki.getText().toString());
		// With no click listener, the locked button cannot open that character's list.
		assertFalse(yuki.hasOnClickListeners());
		// a line of an episode not cleared yet, and a special line not opened, are hidden and not played
		View locked = row(list, 9);
		assertEquals("？？？？", ((TextView) locked.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, locked.findViewById(R.id.on_off).getVisibility());
		list.performItemClick(locked, 9, 9);
		// IDLE means the locked line was never prepared or started.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player(voices)).getState());
		assertEquals("？？？？", ((TextView) row(list, 8).findViewById(R.id.title)).getText().toString());
		// the first line has no switch
		assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.on_off).getVisibility());
		// the special line, once opened, greets the user by the profile's name
		A_DB.exec_sql(app, "update voice_collection_0_ja set enabled = 0 where total_index = 8");
		// After enabled is set to 0 for total_index 8, the list reads it again only on a fresh
		// visit, hence the leave and return.
		go(host, R.id.HomeReturn, TitleActivity.class);
		voices = go(host, R.id.collection_button, CollectionActivity.class);
		list = voices.findViewById(R.id.collection_view);
		assertEquals("Taro, today is a special day!", ((TextView) row(list, 8).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void pastListsGoalsWithReachedOneMarked() {
		Host host = title();
		// goal_type_0_0 "YES" marks the first goal reached, and goal_count_0 "40" is the count
		// shown for open goals.
		A_Data.saveStringData(app, "goal_type_0_0", "YES");
		A_Data.saveStringData(app, "goal_count_0", "40");
		go(host, R.id.collection_button, CollectionActivity.class);
		PastActivity past = go(host, R.id.past, PastActivity.class);
		ListView list = past.findViewById(R.id.past_view);
		assertEquals(6 + 18, list.getCount());
		assertEquals(app.getString(R.string.situp), ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
		View reached = row(list, 1);
		assertEquals("Do 10 sit-ups", ((TextView) reached.findViewById(R.id.title)).getText().toString());
		// The reached goal shows 10, its own target, even though 40 was saved, plus the d_002
		// mark.
		assertEquals("10", ((TextView) reached.findViewById(R.id.count)).getText().toString());
		assertEquals(R.drawable.d_002, shadowOf(((ImageView) reached.findViewById(R.id.comp)).getDrawable()).getCreatedFromResId());
		View open = row(list, 2);
		assertEquals("40", ((TextView) open.findViewById(R.id.count)).getText().toString());
		assertEquals("100", ((TextView) open.findViewById(R.id.goal)).getText().toString());
		// The next goal shows the saved 40 against 100, with a transparent mark.
		assertEquals(R.drawable.trans, shadowOf(((ImageView) open.findViewById(R.id.comp)).getDrawable()).getCreatedFromResId());
		go(host, R.id.HomeReturn, TitleActivity.class);
	}

	@Test
	public void galleryShowsClearedEpisodesStillAndOpensItFullScreen() {
		Host host = title();
		go(host, R.id.collection_button, CollectionActivity.class);
		GallaryActivity gallery = go(host, R.id.gallary, GallaryActivity.class);
		ListView list = gallery.findViewById(R.id.gallary_view);
		// Only episode 0 is cleared at first, and its still sits in slot 0.
		assertEquals(1, list.getCount());
		View stills = row(list, 0);
		// a still of a episode not cleared does not open
		stills.findViewById(R.id.image1).performClick();
		// run lets queued fragment transactions and posted work finish before the check.
		host.run(500);
		assertNull(gallery.getSupportFragmentManager().findFragmentByTag("gallary_page_fragment"));
		// the cleared episode's still opens full screen
		stills.findViewById(R.id.image0).performClick();
		host.run(500);
		androidx.fragment.app.Fragment page = gallery.getSupportFragmentManager().findFragmentByTag("gallary_page_fragment");
		assertNotNull(page);
		ViewPager pager = page.getView().findViewById(R.id.pager);
		// image_arr is static, so the test can read which path the pager is showing.
		assertEquals("gfx/event/ev_001.jpg", GallaryActivity.image_arr.get(pager.getCurrentItem()));
		page.getView().findViewById(R.id.HomeReturn).performClick();
		host.run(500);
		// The page's return button removes the fragment and leaves the gallery activity in place.
		assertFalse(page.isAdded());
		go(host, R.id.HomeReturn, TitleActivity.class);

		// episode 4 cleared (as ResultActivity records it) in the same run: its still opens on the next visit
		A_NenshoUtil.save_episode(app, "clear", "4", "0");
		A_NenshoUtil.update_episode(app, "4");
		go(host, R.id.collection_button, CollectionActivity.class);
		gallery = go(host, R.id.gallary, GallaryActivity.class);
		// Slot 1 now opens and shows ev_002, read from a freshly built gallery.
		row(gallery.findViewById(R.id.gallary_view), 0).findViewById(R.id.image1).performClick();
		host.run(500);
		pager = gallery.getSupportFragmentManager().findFragmentByTag("gallary_page_fragment").getView().findViewById(R.id.pager);
		assertEquals("gfx/event/ev_002.jpg", GallaryActivity.image_arr.get(pager.getCurrentItem()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageDotsOfASinglePageShowItsDot() {
		KZIndicatorView dots = new KZIndicatorView(app);
		dots.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		dots.init_inidicatior(1, 10, Color.BLACK, Color.WHITE, 0);
		// With a single page, the pixel at 6,6 of the drawn bitmap must be WHITE, the second color
		// passed. NATIVE graphics mode renders real pixels for this check.
		assertEquals(Color.WHITE, ((BitmapDrawable) dots.getDrawable()).getBitmap().getPixel(6, 6));
	}

	@Test
	public void stampsShowTheEarnedStamp() throws Exception {
		Host host = title();
		// A true boolean stored under a stamp's file name marks that stamp earned.
		A_Data.saveBooleanData(app, "nensho_1_stamp_sp_01.png", true);
		go(host, R.id.collection_button, CollectionActivity.class);
		StampActivity stamps = go(host, R.id.stamp, StampActivity.class);
		ListView list = stamps.findViewById(R.id.stamp_view);
		// Six stamps at three per row give 2 rows.
		assertEquals(2, list.getCount());
		ImageView earned = row(list, 0).findViewById(R.id.image0);
		assertEquals(1.0f, earned.getAlpha(), 0);
		// Earned stamps are fully opaque and the others half transparent.
		assertEquals(0.5f, ((ImageView) row(list, 0).findViewById(R.id.image1)).getAlpha(), 0);
		// the image arrives from the server
		for (int i = 0; i < 100 && !(earned.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
			// Each pass sleeps 50 ms and lets host run 50 ms, so up to 100 passes give the
			// download about 10 s.
			Thread.sleep(50);
			host.run(50);
		}
		assertTrue(earned.getDrawable() + "", earned.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		go(host, R.id.HomeReturn, TitleActivity.class);
	}

	@Test
	public void sideButtonsLeadWhereTheySay() throws Exception {
		Host host = title();
		host.placeVoices("ja_traning_0");
		go(host, R.id.collection_button, CollectionActivity.class);
		// Pressing the current screen's own button is checked too: Past leads to Past again.
		go(host, R.id.past, PastActivity.class);
		go(host, R.id.past, PastActivity.class);
		go(host, R.id.gallary, GallaryActivity.class);
		go(host, R.id.past, PastActivity.class);
		go(host, R.id.stamp, StampActivity.class);
		go(host, R.id.past, PastActivity.class);
		go(host, R.id.voice, CollectionActivity.class);
		go(host, R.id.gallary, GallaryActivity.class);
		go(host, R.id.stamp, StampActivity.class);
		go(host, R.id.gallary, GallaryActivity.class);
		go(host, R.id.voice, CollectionActivity.class);
		go(host, R.id.stamp, StampActivity.class);
		CollectionActivity voices = go(host, R.id.voice, CollectionActivity.class);
		// After the whole walk, the first character's list is still the one shown.
		assertFalse("Mayu's list", ((Button) voices.findViewById(R.id.voice0)).isEnabled());
	}
}
