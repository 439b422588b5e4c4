// Stand-in for AndEngine's DelayModifier: not served.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends EntityModifier {

	public DelayModifier(float pDuration) {
		super(pDuration, null, null);
	}

	@Override
	protected void onSetValue(Entity pEntity, float pPercentage) {
	}
}
