/*
 * Plain holder for one settings row: texts, a switch preference key and its default, display flags
 * and a click listener.
 */
package jp.torbetra.nensho;

import android.view.View;

/**
 *  リストの項目用
 */
public class ProfileItem {
	public String title;
	public String tag;
	public String label_data;
	public String on_off_key; // スイッチのon offデータのキー
	public String on_off_def; // スイッチのon offデータの既定値
	public boolean next_flg;
	public boolean switch_flg;
	public  View.OnClickListener listener;
}
