/*
 * Binds EpisodeItem objects to recycled episode_item rows in the episode list. A playable item
 * shows its title, a new badge when new_img is set, and one of two voice icons chosen by
 * voice_enable. A locked item shows "????" as its title and hides both icons. The key icon follows
 * key_img whether or not the item is locked.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class EpisodeItemAdapter extends ArrayAdapter<EpisodeItem> {

    private LayoutInflater inflater;
    private Context g_context;

    public EpisodeItemAdapter(Context context, int resourceid, List<EpisodeItem> objects) {
        super(context, resourceid, objects);
        g_context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        // A recycled row is reused when the list offers one and only new rows are inflated. For
        // that reason every view state below is set explicitly, so nothing from the previous item
        // is left behind.
        if (view == null) {
            view = inflater.inflate(R.layout.episode_item, null);
        }

        EpisodeItem item = this.getItem(position);


        if (item != null) {


            TextView title = (TextView)view.findViewById(R.id.title);

            ImageView episode_new = (ImageView)view.findViewById(R.id.episode_new);
            ImageView episode_voice = (ImageView)view.findViewById(R.id.episode_voice);

            title.setTypeface(    A_PointSystem.get_language_font(g_context)   );

            if(title!=null){
                // Each branch sets visibility on both icons, because a recycled row may still
                // carry the other item's state.
                if(item.play_ok) {
                    title.setText(item.title);
                    if (item.new_img) {
                        episode_new.setVisibility(View.VISIBLE);
                    } else {
                        episode_new.setVisibility(View.INVISIBLE);
                    }
                    episode_voice.setVisibility(View.VISIBLE);
                    if (item.voice_enable) {
                        episode_voice.setImageResource(R.drawable.s_029);
                    } else {
                        episode_voice.setImageResource(R.drawable.s_028);
                    }
                }
                else{
                    title.setText("????");
                    episode_new.setVisibility(View.INVISIBLE);
                    episode_voice.setVisibility(View.INVISIBLE);
                }
            }


            // The key icon is set outside the title check, so it is updated even on rows without a
            // title view.
            ImageView episode_key = (ImageView)view.findViewById(R.id.episode_key);
            if (item.key_img) {
                episode_key.setVisibility(View.VISIBLE);
            } else {
                episode_key.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }
}
