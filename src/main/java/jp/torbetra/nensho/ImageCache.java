/*
 * Process-wide static maps from string keys to decoded Bitmaps and to BitmapDrawables, shared by
 * all callers with no size limit or eviction. Entries stay until removed, or for bitmaps until
 * removeAllImage clears them all. The two maps are independent, so the same key can appear in
 * both.
 */
package jp.torbetra.nensho;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

public class ImageCache {
	private static HashMap<String,Bitmap> cache = new HashMap<>();
	private static HashMap<String,BitmapDrawable> drawable= new HashMap<>();
	static public Bitmap getImage(String key){
		// Returns null both for a missing key and for a key stored with a null value.
		if(cache.containsKey(key)){
			return cache.get(key);
		}
		else return null;
	}
	static public void setImage(String key, Bitmap bmp){
		cache.put(key, bmp);
	}
	static public void removeImage(String key){
		cache.remove(key);
	}
	static public void removeAllImage(){
		cache.clear();
	}
	static public BitmapDrawable getBitmapDrawable(String key){
		if(drawable.containsKey(key)){
			return drawable.get(key);
		}
		else return null;
	}
	static public void setBitmapDrawable(String key, BitmapDrawable bmp){
		drawable.put(key, bmp);
	}
	static public void removeBitmapDrawable(String key){
		drawable.remove(key);
	}
}
