// Stand-in for AndEngine's ScreenOrientation: not served.
package org.andengine.engine.options;

public enum ScreenOrientation {
	/**
	 * Only PORTRAIT_FIXED here; AndEngine also has landscape and sensor orientations.
	 */
	PORTRAIT_FIXED
}
