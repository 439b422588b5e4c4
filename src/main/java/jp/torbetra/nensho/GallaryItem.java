/*
 * One gallery grid row: thumbnail asset paths, their slot numbers and the shared click listener.
 * GallaryActivity fills the first three slots.
 */
package jp.torbetra.nensho;

import android.view.View;

public class GallaryItem {
    public View.OnClickListener listener;
    public String[] thumb = new String[4];
    public int[] no = new int[4];
    public boolean[] checked = new boolean[4];
}
