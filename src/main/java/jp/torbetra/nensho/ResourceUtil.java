/*
 * Process-wide cache of sprite texture regions, keyed by asset file name under gfx. The first
 * getInstance call fixes the activity used for asset access and vertex buffers. Later calls get
 * the same instance whatever activity they pass, until resetAllTexture drops it.
 */
package jp.torbetra.nensho;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

public class ResourceUtil {

	private static ResourceUtil self;
	private final SimpleLayoutGameActivity gameActivity;
	private final HashMap<String, TextureRegion> textureRegionPool = new HashMap<String, TextureRegion>();
	private final HashMap<String, TiledTextureRegion> tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();

	private ResourceUtil(SimpleLayoutGameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}

	public static ResourceUtil getInstance(SimpleLayoutGameActivity gameActivity) {
		if (self == null) {
			self = new ResourceUtil(gameActivity);
		}
		return self;
	}

	public Sprite getSprite(String fileName) {
		TextureRegion region = textureRegionPool.get(fileName);
		// Each file's region is built once from its header size and shared by every sprite made
		// from it; each call still returns a new Sprite.
		if (region == null) {
			BitmapFactory.Options size = getImageSize(fileName);
			region = new TextureRegion(size.outWidth, size.outHeight);
			textureRegionPool.put(fileName, region);
		}
		return new Sprite(0, 0, region, gameActivity.getVertexBufferObjectManager());
	}

	public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
		TiledTextureRegion region = tiledTextureRegionPool.get(fileName);
		if (region == null) {
			BitmapFactory.Options size = getImageSize(fileName);
			// The image is split evenly into column by row tiles: 512x256 with 4 columns and 2
			// rows gives 8 tiles of 128x128. The cache key is only the file name, so a later call
			// with another grid reuses the first split.
			region = new TiledTextureRegion((float) size.outWidth / column, (float) size.outHeight / row, column * row);
			tiledTextureRegionPool.put(fileName, region);
		}
		return new AnimatedSprite(0, 0, region, gameActivity.getVertexBufferObjectManager());
	}

	// 画像の大きさ（assets/gfx にないときは 1x1）
	private BitmapFactory.Options getImageSize(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream is = gameActivity.getAssets().open("gfx/" + fileName);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			MyLog.show(this, "no image: " + fileName);
		}
		// A failed or undecodable read leaves the sizes non-positive; forcing 1x1 keeps every
		// region size above zero.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			options.outWidth = 1;
			options.outHeight = 1;
		}
		return options;
	}

	public void resetAllTexture() {
		textureRegionPool.clear();
		tiledTextureRegionPool.clear();
		self = null;
	}
}
