package jp.torbetra.nensho;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import jp.torbetra.addonserver.AddonServer;

/** The start command (README): the app from LogoActivity to the title screen, as the phone would run it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Test
	public void run() throws Exception {
		Host host = new Host();
		// the add-on download server of this machine
		A_Data.saveStringData(org.robolectric.RuntimeEnvironment.getApplication(), "download_server", AddonServer.start());
		// The server address is saved before the title flow starts, so any download on the way
		// reads it.
		host.toTitle();
		// 3000 is longer than the title's two 1000 ms animations, so the screenshot shows the
		// unlocked title.
		host.run(3000);
		System.out.println("Activities: " + String.join(" -> ", host.trail));
		File shot = new File("target/screens/title.png");
		host.screenshot(shot);
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}
}
