// Stand-in for AndEngine's IModifier: not served.
package org.andengine.util.modifier;

public interface IModifier<T> {

	public float onUpdate(float pSecondsElapsed, T pItem);

	public boolean isFinished();

	public static interface IModifierListener<T> {

		public void onModifierStarted(IModifier<T> pModifier, T pItem);

		public void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
