// Stand-in for AndEngine's RenderSurfaceView: not served; a plain View, nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RenderSurfaceView extends View {

	public RenderSurfaceView(Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	/**
	 * Empty here; AndEngine's view, a GLSurfaceView, resumes its GL thread.
	 */
	public void onResume() {
	}

	public void onPause() {
	}
}
