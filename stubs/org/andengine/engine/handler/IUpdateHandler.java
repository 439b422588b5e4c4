// Stand-in for AndEngine's IUpdateHandler: not served.
package org.andengine.engine.handler;

/**
 * Declares no reset(), which AndEngine's IUpdateHandler also declares.
 */
public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);
}
