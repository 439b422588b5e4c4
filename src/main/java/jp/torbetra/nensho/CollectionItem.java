/*
 * Plain holder for one collection row's voice indices, text, unlock, new and switch flags, and
 * toggle listener.
 */
package jp.torbetra.nensho;

import android.view.View;

public class CollectionItem {
	
	public int voice_num;
	public int voice_total_num;
	public String title;
	public String type;
	public boolean enabled;
	public boolean new_img;
	public boolean on_off;
	public View.OnClickListener listener;
	
}
