// Stand-in for AndEngine's SimpleLayoutGameActivity (with BaseGameActivity's part): not served; an androidx FragmentActivity that sets the layout, makes the Engine and, once resumed, creates the resources and the scene (as the GL surface would); nothing is drawn.
package org.andengine.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleLayoutGameActivity extends FragmentActivity {

	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private boolean mGamePaused;
	private boolean mCreateGameCalled;

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	protected abstract int getLayoutID();

	protected abstract int getRenderSurfaceViewID();

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mGamePaused = true;
		mEngine = new Engine(onCreateEngineOptions());
		setContentView(getLayoutID());
		mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRenderSurfaceView.onResume();
		if (!mCreateGameCalled) {
			mCreateGameCalled = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (isDestroyed()) {
						return;
					}
					onCreateResources();
					// Nothing in this stub calls onResumeGame, so the engine does not tick until a
					// subclass calls it; AndEngine resumes the game itself once the game has been
					// created.
					mEngine.setScene(onCreateScene());
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRenderSurfaceView.onPause();
		if (!mGamePaused) {
			onPauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stub only stops the engine, while AndEngine's activity also destroys the engine and
		// its resources here.
		mEngine.stop();
	}

	public synchronized void onResumeGame() {
		mEngine.start();
		mGamePaused = false;
	}

	public synchronized void onPauseGame() {
		mGamePaused = true;
		mEngine.stop();
	}

	public boolean isGamePaused() {
		return mGamePaused;
	}

	public Engine getEngine() {
		return mEngine;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return mVertexBufferObjectManager;
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}
}
