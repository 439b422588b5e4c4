// Stand-in for AndEngine's EaseExponentialInOut: not served; the same curve.
package org.andengine.util.modifier.ease;

public class EaseExponentialInOut implements IEaseFunction {

	private static EaseExponentialInOut INSTANCE;

	public static EaseExponentialInOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseExponentialInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(float pSecondsElapsed, float pDuration) {
		float percentage = pSecondsElapsed / pDuration;
		if (percentage < 0.5f) {
			return percentage == 0 ? 0 : 0.5f * ((float) Math.pow(2, 10 * (2 * percentage - 1)) - 0.001f);
		}
		return percentage == 1 ? 1 : 0.5f + 0.5f * (1 - (float) Math.pow(2, -10 * (2 * percentage - 1)));
	}
}
