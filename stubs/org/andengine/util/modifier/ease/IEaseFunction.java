// Stand-in for AndEngine's IEaseFunction: not served.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	public float getPercentage(float pSecondsElapsed, float pDuration);
}
