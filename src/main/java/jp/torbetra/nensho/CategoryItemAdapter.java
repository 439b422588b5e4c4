/*
 * Builds each list row for a CategoryItem from the episode_category_item layout, choosing banner,
 * key image, label visibility and clickability from the item's no and key_img. For these rows a
 * new view is inflated on every call rather than reusing convertView.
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

public class CategoryItemAdapter extends ArrayAdapter<CategoryItem> {
    private LayoutInflater inflater;
    private Context g_context;

    public CategoryItemAdapter(Context con, int id, List<CategoryItem> items) {
        super(con, id, items);
        g_context = con;
        this.inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        CategoryItem item = this.getItem(pos);
        // Items numbered 1000 or above skip all of this and get back the convertView passed in,
        // unchanged.
        if(item.no<1000) {
            convertView = inflater.inflate(R.layout.episode_category_item, null);

            if (item != null) {
                ImageView image1 = (ImageView) convertView.findViewById(R.id.episode_key);
                ImageView image2 = (ImageView) convertView.findViewById(R.id.background);
                TextView text1 = (TextView) convertView.findViewById(R.id.front);
                // Other numbers below 1000 keep the layout as inflated.
                switch (item.no) {
                    case 0:
                        // Row 0 shows the key image with banner 1, hides the label and is not
                        // clickable.
                        text1.setVisibility(View.INVISIBLE);
                        image1.setImageResource(R.drawable.s_014);
                        image2.setImageResource(R.drawable.s_bnr_01);
                        convertView.setClickable(false);
                        break;
                    case 1:
                        image2.setImageResource(R.drawable.s_bnr_02);
                        // Row 1 becomes clickable, with the key image and visible label, only when
                        // key_img is set; otherwise no key image is set here.
                        if (item.key_img) {
                            image1.setImageResource(R.drawable.s_014);
                            convertView.setClickable(true);
                            text1.setVisibility(View.VISIBLE);
                        } else {
                            text1.setVisibility(View.INVISIBLE);
                            convertView.setClickable(false);
                        }
                        break;
                    case 2:
                        // Row 2 is never clickable; key_img only decides whether the key image is
                        // shown.
                        text1.setVisibility(View.INVISIBLE);
                        if (item.key_img) {
                            image1.setImageResource(R.drawable.s_014);
                        }
                        image2.setImageResource(R.drawable.s_bnr_03);
                        convertView.setClickable(false);
                        break;
                }
            }
        }
        return convertView;
    }

}
