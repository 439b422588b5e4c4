/*
 * Activity base for multi-scene games. It obtains the shared ResourceUtil in onCreateResources, so
 * getResourceUtil returns null before that. It hands its own scene list, not a copy, to
 * subclasses, which implement appending, reset and refresh.
 */
package jp.torbetra.nensho;

import java.util.ArrayList;

import org.andengine.ui.activity.SimpleLayoutGameActivity;

public abstract class MultiSceneActivity extends SimpleLayoutGameActivity {

	private ResourceUtil mResourceUtil;
	private ArrayList<KeyListenScene> mSceneArray = new ArrayList<KeyListenScene>();

	@Override
	protected void onCreateResources() {
		mResourceUtil = ResourceUtil.getInstance(this);
	}

	public ResourceUtil getResourceUtil() {
		return mResourceUtil;
	}

	public ArrayList<KeyListenScene> getSceneArray() {
		return mSceneArray;
	}

	public abstract void appendScene(KeyListenScene scene);

	public abstract void backToInitial();

	public abstract void refreshRunningScene(KeyListenScene scene);
}
