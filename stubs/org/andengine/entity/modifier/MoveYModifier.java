// Stand-in for AndEngine's MoveYModifier: not served.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class MoveYModifier extends EntityModifier {

	private final float mFromY, mToY;

	public MoveYModifier(float pDuration, float pFromY, float pToY) {
		this(pDuration, pFromY, pToY, null);
	}

	public MoveYModifier(float pDuration, float pFromY, float pToY, IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
		mFromY = pFromY;
		mToY = pToY;
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
		pEntity.setY(mFromY + (mToY - mFromY) * pPercentage);
	}
}
