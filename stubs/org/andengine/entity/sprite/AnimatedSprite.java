// Stand-in for AndEngine's AnimatedSprite: not served; a sprite whose tile index steps through the frames as update ticks add up.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {

	public static final int LOOP_CONTINUOUSLY = -1;

	private int mCurrentTileIndex;
	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mRemainingLoopCount;
	private int mFrameIndex;
	private float mFrameMillisElapsed;

	public AnimatedSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void setCurrentTileIndex(int pTileIndex) {
		mCurrentTileIndex = pTileIndex;
	}

	public boolean isAnimationRunning() {
		return mAnimationRunning;
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		animate(pFrameDurations, frames, pLoop);
	}

	public void animate(long[] pFrameDurations, int[] pFrames) {
		animate(pFrameDurations, pFrames, LOOP_CONTINUOUSLY);
	}

	public void animate(long[] pFrameDurations, int[] pFrames, boolean pLoop) {
		animate(pFrameDurations, pFrames, pLoop ? LOOP_CONTINUOUSLY : 0);
	}

	/**
	 * This stub does not check that the frame durations and frames have the same length and simply
	 * indexes both arrays, while AndEngine throws an IllegalArgumentException when they differ.
	 */
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount) {
		mFrameDurations = pFrameDurations;
		mFrames = pFrames;
		mRemainingLoopCount = pLoopCount;
		mFrameIndex = 0;
		mFrameMillisElapsed = 0;
		mCurrentTileIndex = pFrames[0];
		mAnimationRunning = true;
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mAnimationRunning) {
			mFrameMillisElapsed += pSecondsElapsed * 1000;
			while (mAnimationRunning && mFrameMillisElapsed >= mFrameDurations[mFrameIndex]) {
				mFrameMillisElapsed -= mFrameDurations[mFrameIndex];
				mFrameIndex++;
				if (mFrameIndex == mFrames.length) {
					if (mRemainingLoopCount != LOOP_CONTINUOUSLY && --mRemainingLoopCount < 0) {
						mAnimationRunning = false;
						break;
					}
					mFrameIndex = 0;
				}
				mCurrentTileIndex = mFrames[mFrameIndex];
			}
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
}
