package jp.torbetra.nensho;

import android.view.View;

/**
 *  リストの項目用
 */
public class ProfileItem {
	public String title;
	public String tag;
	public String label_data;
	public String on_pff; // スイッチのon offデータのキー
	public String on_pff_def; // スイッチのon offデータの既定値
	public boolean next_flg;
	public boolean switch_flg;
	public  View.OnClickListener listener;
}
