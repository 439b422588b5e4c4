/*
 * Drives the voice-pack download from start to finish under Robolectric. Each test saves a
 * comma-separated "download_server" list, then either walks to the training modes through Host or
 * builds a PopDLAlert on a bare activity. It then polls finish until the dialog closes and checks
 * the files left in filesDir and the last toast. The servers are the add-on server and a loopback
 * HttpServer that returns fixed junk. The junk field links junkServer and tearDown: tearDown stops
 * only the junk server created last.
 */
package jp.torbetra.nensho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import jp.torbetra.addonserver.AddonServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Downloads: a missing voice pack is fetched from the add-on server, unpacked into filesDir and used. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The ten voice names whose ogg files must be non-empty under voice/ja/traning/0 once the pack
	 * behind traning_mode_button_1 is downloaded.
	 */
	private static final String[] VOICES = {"cv_m_tv_1", "cv_m_tv_2", "cv_m_tv_19", "cv_m_tv_35", "cv_m_tv_36", "cv_m_tv_52", "cv_m_tv_34", "cv_m_tv_37", "cv_m_tv_29b", "cv_m_tv_20"};
	private Host host;
	private HttpServer junk;

	@After
	public void tearDown() {
		// junk is set only by junkServer, so it is null in tests that never call it; a delay of 0
		// frees the port at once.
		if (junk != null) junk.stop(0);
	}

	@Test
	public void missingPackIsDownloadedThenTheModeStarts() throws Exception {
		TitleActivity title = trainingModes(AddonServer.start());

		host.click(R.id.traning_mode_button_1);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The first tap on a mode whose pack is missing asks first, and the question shown is the
		// dlc_download text.
		assertEquals(title.getString(R.string.dlc_download), ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positive_button).performClick();
		// title.alert is the download dialog, and finish waits on it.
		assertTrue(title.alert.isShowing());
		finish(title.alert);

		for (String v : VOICES) {
			assertTrue(v, new File(title.getFilesDir(), "voice/ja/traning/0/ja_" + v + ".ogg").length() > 0);
		}
		// tmp_0.zip is where the download lands; its absence shows it was removed after unpacking.
		assertFalse(new File(title.getFilesDir(), "tmp_0.zip").exists());

		// the free mode now starts MainActivity without asking again (not followed: MainActivity's own job)
		title.findViewById(R.id.traning_mode_button_1).performClick();
		// The latest dialog is still the old download alert, so the second tap opened no new
		// prompt.
		assertSame(title.alert, ShadowDialog.getLatestDialog());
		Intent started = shadowOf(title).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("free", started.getStringExtra("scenario_mode"));
	}

	@Test
	public void serverStoppedShowsTheFailureAndAsksAgain() throws Exception {
		String servers = AddonServer.start();
		// Stopping right after starting leaves an address in the list that no longer listens, so
		// the download fails to connect.
		AddonServer.stop();
		TitleActivity title = trainingModes(servers);

		host.click(R.id.traning_mode_button_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		finish(title.alert);

		assertEquals(title.getString(R.string.dl_error), ShadowToast.getTextOfLatestToast());
		// Nothing under voice is created when the fetch fails.
		assertFalse(new File(title.getFilesDir(), "voice").exists());
		assertFalse(new File(title.getFilesDir(), "tmp_0.zip").exists());
		// still usable: the mode asks to download again, nothing started
		host.click(R.id.traning_mode_button_1);
		Dialog ask = ShadowDialog.getLatestDialog();
		// A new prompt, not the old alert, shows that the pack still counts as missing after the
		// failure.
		assertNotSame(title.alert, ask);
		assertTrue(ask.isShowing());
		assertNull(shadowOf(title).peekNextStartedActivity());
	}

	@Test
	public void failingServerFallsBackToTheNextOneAndABrokenZipIsReported() throws Exception {
		// The first entry answers 404 with no body, so the pack can only come from the second
		// entry; en_episode_1 must yield files for episodes 12 and 13.
		Activity activity = plainActivity(junkServer(404, 0) + "," + AddonServer.start());
		PopDLAlert alert = download(activity, "en_episode_1");
		finish(alert);
		for (String ep : new String[] {"12", "13"}) {
			assertTrue(ep, new File(activity.getFilesDir(), "voice/en/story/" + ep + "/en_cv_m_" + ep + "_001.ogg").exists());
		}

		// a zip that does not unpack: -200, the network error message, the download file removed
		junk.stop(0);
		// This replaces the whole list with the new junk server alone. The first junk server was
		// stopped above because this call overwrites the only field tearDown sees.
		A_Data.saveStringData(activity, "download_server", junkServer(200, 20000));
		// Clears earlier toasts so the check below sees only this download's message.
		ShadowToast.reset();
		alert = download(activity, "ja_traning_1");
		finish(alert);
		assertEquals(activity.getString(R.string.dl_networkerror), ShadowToast.getTextOfLatestToast());
		// No file from the broken download is kept under voice/ja.
		assertFalse(new File(activity.getFilesDir(), "voice/ja").exists());
		assertFalse(new File(activity.getFilesDir(), "tmp_0.zip").exists());
	}

	// Logo -> Title (profile made, first scenario cleared) -> training -> first category: the modes
	private TitleActivity trainingModes(String servers) {
		Application app = RuntimeEnvironment.getApplication();
		// The profile and the cleared episode 0 are written before Host builds the activities.
		Host.profile();
		A_NenshoUtil.save_episode(app, "clear", "0", "0");
		A_Data.saveStringData(app, "download_server", servers);
		host = new Host();
		TitleActivity title = host.toTitle();
		host.run(2000);
		host.click(R.id.traning_button);
		host.run(500);
		host.click(R.id.traning_category_button_0);
		host.run(500);
		return title;
	}

	private Activity plainActivity(String servers) {
		Application app = RuntimeEnvironment.getApplication();
		A_NenshoUtil.set_package_name(app);
		A_Data.saveStringData(app, "download_server", servers);
		host = new Host();
		// A bare Activity is enough to host PopDLAlert without passing through the title screen.
		return host.start(Activity.class, new Intent());
	}

	private PopDLAlert download(Activity activity, String pack) {
		PopDLAlert alert = new PopDLAlert(activity);
		// dl_file names the pack, and show_dialog shows the dialog that the download runs behind.
		alert.dl_file = pack;
		alert.show_dialog(activity);
		return alert;
	}

	// runs the app until the download dialog closes (the unzip runs on its own thread)
	private void finish(PopDLAlert alert) throws InterruptedException {
		// host.run only moves the looper's clock, so the real 20 ms sleep gives the unzip thread
		// time. The worst case is 300 rounds: 15 s of app clock and about 6 s of wall time.
		for (int i = 0; i < 300 && alert.isShowing(); i++) {
			host.run(50);
			Thread.sleep(20);
		}
		assertFalse("download dialog still open", alert.isShowing());
	}

	// a server that answers every request with code and size bytes of junk
	private String junkServer(int code, int size) throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 uses the default.
		junk = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		junk.createContext("/", ex -> {
			byte[] body = new byte[size];
			Arrays.fill(body, (byte) 'x');
			// A length of -1 sends no body for size 0 (a 0 would mean chunked). Any other size is
			// sent as a fixed Content-Length, for example 20000.
			ex.sendResponseHeaders(code, size == 0 ? -1 : size);
			if (size > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
			ex.close();
		});
		junk.start();
		// Returns one list entry; the real port is read back after binding.
		return "http://127.0.0.1:" + junk.getAddress().getPort() + "/";
	}
}
