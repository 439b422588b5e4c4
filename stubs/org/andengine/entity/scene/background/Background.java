// Stand-in for AndEngine's Background: not served; nothing is drawn, so the colour is not kept.
package org.andengine.entity.scene.background;

public class Background {

	public Background(float pRed, float pGreen, float pBlue, float pAlpha) {
	}
}
