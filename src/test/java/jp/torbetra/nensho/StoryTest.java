package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Story: Title -> episode categories -> episodes -> a scenario in MainActivity/StoryScene -> Result -> Title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void episodePlaysFromTitleThroughResultBackToTitle() throws Exception {
		profile("1");
		Host host = new Host();
		host.toTitle();
		host.run(500);

		// start -> sit-up stories -> episode 0 -> OK
		host.click(R.id.start_button);
		host.click(R.id.button_0);
		ListView list = (ListView) host.current.findViewById(R.id.episode_view);
		// Nine sit-up episodes are listed.
		assertEquals(9, list.getAdapter().getCount());
		clickItem(list, 0);
		positive();
		assertNotNull(host.runUntil(MainActivity.class, 1000));

		// the voiced line ends with its voice; once the sit-up tutorial (ShareTest) is stepped through, the next line shows with no tap
		host.run(3500);
		// The three taps step through the sit-up tutorial.
		for (int i = 0; i < 3; i++) host.click(R.id.next_button);
		host.run(3000);
		assertEquals("Mayu: “That's all for today. Good work!”", text(host));
		host.screenshot(new File("target/screens/story.png"));
		host.run(2000);
		// After the last line the scene waits for a tap.
		assertTrue(host.current instanceof MainActivity);

		// a tap goes on: bgm stops, the wait runs, the next episode is announced
		tap(host);
		host.run(1500);
		assertEquals(app.getString(R.string.add_episode), ((TextView) latest().findViewById(R.id.title)).getText().toString());
		positive();
		ResultActivity result = host.runUntil(ResultActivity.class, 1000);
		assertNotNull(result);
		// Episode 0 is cleared ("0") and episode 1 unlocked ("0").
		assertEquals("scenario_0", result.g_type);
		assertEquals(R.drawable.t_009_000, shadowOf(((ImageView) result.findViewById(R.id.kaisu_2)).getDrawable()).getCreatedFromResId());
		assertEquals("0", A_NenshoUtil.loadStringData(app, "episode_clear.plist", "0"));
		assertEquals("0", episode(0, "clear"));
		assertEquals("0", episode(1, "enabled"));

		// after the fade a tap asks to go back; yes -> Title
		host.run(3500);
		result.findViewById(R.id.front).performClick();
		positive();
		assertNotNull(host.runUntil(TitleActivity.class, 1000));

		// episode 1 is now listed, but 50 points are lacking: refused with the app's message
		host.run(500);
		host.click(R.id.start_button);
		host.click(R.id.button_0);
		clickItem((ListView) host.current.findViewById(R.id.episode_view), 1);
		Dialog refusal = latest();
		assertEquals("You need 50 more points.", ((TextView) refusal.findViewById(R.id.episode_appendix2)).getText().toString());
		// The refusal has only OK.
		assertEquals(View.GONE, refusal.findViewById(R.id.cancel_button).getVisibility());
		positive();
		host.run(500);
		assertTrue(host.current instanceof TitleActivity);
	}

	@Test
	public void lineWithoutVoiceWaitsForTapsAndWaitForItsTime() {
		// Erika's special: its voices come by download, so the first line has no voice to end it
		Host host = erikaAtFirstLine();
		assertEquals("Erika: “Nice to meet you, Taro. Let's begin episode 1000.”", text(host));

		host.click(R.id.textview); // next line, shown letter by letter
		assertFalse(text(host).endsWith("Good work!”"));
		host.click(R.id.textview); // a tap while it runs shows the whole line
		assertEquals("Erika: “That's all for today. Good work!”", text(host));
		// The one-second guard reads the phone's clock, which host.run does not move, so this tap
		// is dropped.
		host.click(R.id.textview); // within a second (the phone's clock) of the last step: ignored
		host.run(3000);
		assertTrue(host.current instanceof MainActivity);

		tap(host); // bgm_stop, then wait 1000 ms
		// 400 ms is within the 1000 ms wait, so the scene is still showing.
		host.run(400);
		assertTrue(host.current instanceof MainActivity);
		// no episode 1001 to announce: straight to the result, which marks 1000 cleared
		ResultActivity result = host.runUntil(ResultActivity.class, 1000);
		assertNotNull(result);
		assertEquals(1000, result.g_scene);
		assertEquals("0", episode(1000, "clear"));
	}

	@Test
	public void waitWithoutTimeGoesOnAtOnce() throws Exception {
		Host host = erikaAtFirstLine();
		// a scenario whose wait after the first line gives no time
		insertAfterFirstLine(host, command("wait", null));
		host.click(R.id.textview);
		host.run(3000);
		assertEquals("Erika: “That's all for today. Good work!”", text(host));
	}

	@Test
	public void whiteMaskTakenOffAtOnceLeavesTheScreenClear() throws Exception {
		Host host = erikaAtFirstLine();
		// the white mask put on and taken off, both with no time
		insertAfterFirstLine(host, command("eFeedMaskWOut", "0"), command("eFeedInW", "0"));
		host.click(R.id.textview);
		host.run(3000);
		assertEquals("Erika: “That's all for today. Good work!”", text(host));
		// StoryScene's frontend mask (tag DF_FRONTEND)
		assertEquals(0f, ((MainActivity) host.current).getEngine().getScene().getChildByTag(10000).getAlpha(), 0f);
	}

	@Test
	public void englishReadsEnglishScenarioAndSpecialsFallBackToJapanese() {
		profile("2");
		Host host = new Host();
		host.start(MainActivity.class, scenario(0));
		host.run(4000);
		assertEquals("Mayu: “Nice to meet you, Taro. Let's begin episode 0.”", text(host));

		host.current.finish();
		host.start(MainActivity.class, scenario(1100));
		host.run(4000);
		// Specials such as 1100 have no English text and show the Japanese.
		assertEquals("サクラ「はじめまして、Taroさん。第1100話、はじめましょう。」", text(host));
	}

	@Test
	public void voiceCutShortByATapLetsTheNextLinesMouthStop() throws Exception {
		Host host = erikaAtFirstLine();
		// a voiced line, then a line with a talking mouth and no voice
		Map<String, String> voiced = command("dialog", null);
		voiced.put("speaktype", "6");
		voiced.put("voicename", "cv_m_00_001");
		voiced.put("sub", "Voiced.");
		Map<String, String> talking = command("dialog", null);
		talking.put("speaktype", "1");
		talking.put("sub", "Talking.");
		insertAfterFirstLine(host, voiced, talking);
		// its voice is episode 0's
		Field format = MainActivity.class.getDeclaredField("g_voice_format");
		format.setAccessible(true);
		// Points the voiced line at episode 0's voices, which exist here.
		format.set(host.current, "story/00/ja_");
		host.click(R.id.textview); // the voiced line starts
		host.click(R.id.textview); // shown whole
		tap(host); // on before its voice ends
		host.run(3000);
		assertEquals("Talking.", text(host));
		Field layer = StoryScene.class.getDeclaredField("chara_mouth_layer");
		layer.setAccessible(true);
		Sprite mouth = (Sprite) layer.get(((MainActivity) host.current).getEngine().getScene());
		// Tag 50005 is the mouth animation; it must stop when the tap cuts the voice short.
		assertFalse(((AnimatedSprite) mouth.getChildByTag(50005)).isAnimationRunning());
	}

	@Test
	public void mailRowReusedForAFullMailShowsBothTexts() {
		profile("1");
		List<MailListItem> mails = new ArrayList<>();
		for (String[] texts : new String[][] {{"", "sent"}, {"received", ""}, {"received", "sent"}}) {
			MailListItem mail = new MailListItem();
			mail.recive = texts[0];
			mail.sent = texts[1];
			mails.add(mail);
		}
		MailListItemAdapter adapter = new MailListItemAdapter(app, 0, mails);
		View row = adapter.getView(0, null, null);
		// One row view reused across all three mails: sent only, received only, then both.
		adapter.getView(1, row, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.recive).getVisibility());
		adapter.getView(2, row, null);
		// Each text hidden by an earlier mail must be shown again for the full one.
		assertEquals(View.VISIBLE, row.findViewById(R.id.sent).getVisibility());
	}

	private void profile(String language) {
		Host.profile();
		A_NenshoUtil.save_profile(app, "language_mode", language);
	}

	// Erika's special (1000) in English subtitles, its first line shown
	private Host erikaAtFirstLine() {
		profile("1");
		Host host = new Host();
		host.start(MainActivity.class, scenario(1000));
		host.run(6000);
		return host;
	}

	private Intent scenario(int index) {
		return new Intent(app, MainActivity.class).putExtra("scenario_mode", "scenario").putExtra("scenario", index);
	}

	// MainActivity lets a tap through only a second after the last one, by the wall clock
	private static void tap(Host host) {
		try {
			// 1100 ms clears the one-second guard; a real sleep because the guard reads the wall
			// clock.
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		host.click(R.id.textview);
	}

	private static Map<String, String> command(String name, String time) {
		Map<String, String> command = new HashMap<>();
		command.put("command", name);
		// With no time given, the map has no time key at all.
		if (time != null) command.put("time", time);
		return command;
	}

	// the scenario as MainActivity read it from its plist: the commands given come after its first line (index 4)
	@SuppressWarnings("unchecked")
	private static void insertAfterFirstLine(Host host, Map<String, String>... commands) throws Exception {
		Field f = MainActivity.class.getDeclaredField("g_scenario");
		f.setAccessible(true);
		((List<Object>) f.get(host.current)).addAll(5, Arrays.asList(commands));
	}

	private static String text(Host host) {
		return ((TextView) host.current.findViewById(R.id.textview)).getText().toString();
	}

	private static void clickItem(ListView list, int position) {
		// Position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Dialog latest() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void positive() {
		latest().findViewById(R.id.positive_button).performClick();
		// Runs the work the button posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String episode(int index, String column) {
		// The column name is both selected and used as the key to read the result.
		return A_DB.get_result_sql(app, "select " + column + " from episode where total_index = " + index, column);
	}
}
