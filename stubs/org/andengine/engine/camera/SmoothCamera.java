// Stand-in for AndEngine's SmoothCamera: not served; nothing is drawn, so the bounds are not kept.
package org.andengine.engine.camera;

public class SmoothCamera extends Camera {

	/**
	 * Max velocities and zoom change are ignored; AndEngine's SmoothCamera moves toward its
	 * targets at these rates.
	 */
	public SmoothCamera(float pX, float pY, float pWidth, float pHeight, float pMaxVelocityX, float pMaxVelocityY, float pMaxZoomFactorChange) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setBoundsEnabled(boolean pBoundsEnabled) {
	}

	public void setBounds(float pBoundsXMin, float pBoundsYMin, float pBoundsXMax, float pBoundsYMax) {
	}
}
