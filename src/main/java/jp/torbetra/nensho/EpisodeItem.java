/*
 * Plain data holder for one episode row. EpisodeFragment fills in the title, description, index,
 * playability and badge flags, and EpisodeItemAdapter reads them.
 */
package jp.torbetra.nensho;

import android.view.View;

public class EpisodeItem {
    public String title;
    public int no;
    public boolean new_img;
    public String episode;

    public boolean key_img;
    public String icon_name;
    public int total_index;
    public boolean lock_mode;
    public boolean purchased;
    public boolean voice_enable;
    public int mode;
    public String price;
    public boolean next;

    public boolean play_ok;
    public int addon_type;


    public String purchase_code;
    public View.OnClickListener listener;

}
