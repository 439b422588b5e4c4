/*
 * Keeps a process-wide map from resource ids to GL texture names, so textures can be deleted by
 * resource id or all at once; callers register names with addTexture after creating them.
 */
package jp.torbetra.nensho;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {

	private static Map<Integer, Integer> mTextures = new Hashtable<Integer, Integer>(); // テクスチャマップ

	/**
	 * テクスチャ追加
	 *
	 * @param resourceId
	 */
	public static final void addTexture(int resourceId,int textureName) {


		mTextures.put(resourceId,textureName);
	}

	/**
	 * テクスチャ破棄
	 *
	 * @param gl
	 *            {@link GL10}
	 */
	public static final void deleteTexture(GL10 gl, int resourceId) {

		if(mTextures.containsKey(resourceId)){
			// The GL texture is deleted before its entry is dropped; an id not in the map is
			// ignored.
			gl.glDeleteTextures(1,new int[]{mTextures.get(resourceId)},0);
			mTextures.remove(resourceId);
		}
	}

	/**
	 * すべてのテクスチャを破棄する
	 *
	 * @param gl
	 */
	public static final void deleteAll(GL10 gl) {

		Set<Integer> textureSet = mTextures.keySet();
		// The keys are copied because deleteTexture removes map entries while this loop runs.
		Iterator<Integer> textures = new ArrayList<Integer>(textureSet).iterator();
		while (textures.hasNext()) {
			int key = textures.next();
			deleteTexture(gl,key);
		}
	}
}
