// Stand-in for AndEngine's Scene: not served; the root entity with a background.
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;

public class Scene extends Entity {

	/**
	 * Null until set here; AndEngine's Scene starts with a black background.
	 */
	private Background mBackground;
	private boolean mBackgroundEnabled = true;

	public Background getBackground() {
		return mBackground;
	}

	public void setBackground(Background pBackground) {
		mBackground = pBackground;
	}

	public void setBackgroundEnabled(boolean pEnabled) {
		mBackgroundEnabled = pEnabled;
	}
}
