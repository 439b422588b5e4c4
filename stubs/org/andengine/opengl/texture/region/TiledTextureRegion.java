// Stand-in for AndEngine's TiledTextureRegion: not served; the size of one tile and the number of tiles only.
package org.andengine.opengl.texture.region;

public class TiledTextureRegion extends TextureRegion {

	private final int mTileCount;

	public TiledTextureRegion(float pTileWidth, float pTileHeight, int pTileCount) {
		super(pTileWidth, pTileHeight);
		mTileCount = pTileCount;
	}

	public int getTileCount() {
		return mTileCount;
	}

	@Override
	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(getWidth(), getHeight(), mTileCount);
	}
}
