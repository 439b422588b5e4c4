// Stand-in for AndEngine's MoveByModifier: not served; adds its share of the distance on each update.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveByModifier extends EntityModifier {

	private final float mX, mY;
	private float mLastPercentage;

	public MoveByModifier(float pDuration, float pX, float pY) {
		this(pDuration, pX, pY, null);
	}

	public MoveByModifier(float pDuration, float pX, float pY, IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mX = pX;
		mY = pY;
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		float delta = pPercentage - mLastPercentage;
		mLastPercentage = pPercentage;
		pEntity.setPosition(pEntity.getX() + mX * delta, pEntity.getY() + mY * delta);
	}
}
