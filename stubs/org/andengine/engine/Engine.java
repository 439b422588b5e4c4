// Stand-in for AndEngine's Engine: not served; ticks on the main Looper (~60/s) while started, running queued runnables and the scene's updates; nothing is drawn.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;

public class Engine {

	private final EngineOptions mEngineOptions;
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	/**
	 * Updates and the runnables queued through runOnUpdateThread run on the main thread in this
	 * stub, while AndEngine's Engine runs them on its own update thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float secondsElapsed = (now - mLastTick) / 1000f;
			mLastTick = now;
			onUpdate(secondsElapsed);
			if (mRunning) {
				mHandler.postDelayed(this, 1000 / 60);
			}
		}
	};

	public Engine(EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
	}

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, 1000 / 60);
		}
	}

	public synchronized void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void onUpdate(float pSecondsElapsed) {
		Runnable[] runnables;
		synchronized (mRunnables) {
			runnables = mRunnables.toArray(new Runnable[0]);
			mRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			runnable.run();
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		synchronized (mRunnables) {
			mRunnables.add(pRunnable);
		}
	}

	public Scene getScene() {
		return mScene;
	}

	public void setScene(Scene pScene) {
		mScene = pScene;
	}
}
