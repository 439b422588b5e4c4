/*
 * Base scene that stores its owning activity, then calls prepareSoundAndMusic and then init from
 * the constructor. Both run before subclass field initializers, so a value they store in an
 * initialized field is overwritten afterwards.
 */
package jp.torbetra.nensho;

import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

public abstract class KeyListenScene extends Scene {

	private MultiSceneActivity baseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		prepareSoundAndMusic();
		init();
	}

	public MultiSceneActivity getBaseActivity() {
		return baseActivity;
	}

	public abstract void init();

	public abstract void prepareSoundAndMusic();

	public abstract boolean dispatchKeyEvent(KeyEvent e);
}
