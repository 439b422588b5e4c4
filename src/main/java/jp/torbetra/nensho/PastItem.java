/*
 * Plain data for one list row; type 999 marks a heading that uses only title.
 */
package jp.torbetra.nensho;

import android.view.View;

public class PastItem {
	public int index;
	public int type;
	public String title;
	public int goal;
	public int medal;
	public int count;
	public View.OnClickListener listener;

}
