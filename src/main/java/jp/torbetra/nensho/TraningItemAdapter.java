/*
 * Binds EpisodeItem entries into shop_item rows for a list. Each row gets a title, an icon looked
 * up by drawable name, the episode text, and a purchase button. That button's look depends on
 * whether the item is owned and on its addon type. Row views are recycled, so each bind resets the
 * lock icon, the button's enabled state and its text colour before the item's own case is applied.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TraningItemAdapter extends ArrayAdapter<EpisodeItem> {
    private LayoutInflater	inflater;
    private Context		g_context;

    /**
     * Passes the list to ArrayAdapter, which serves getItem; the inflater is fetched once here for
     * every row.
     */
    public TraningItemAdapter(Context context, int textViewResourceId, List<EpisodeItem> objects) {
        super(context, textViewResourceId, objects);
        g_context			= context;
        inflater	 		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            // Inflated without a parent; a recycled convertView is reused as is, keeping whatever
            // the previous bind left on it.
            view = inflater.inflate(R.layout.shop_item, null);
        }

        EpisodeItem item = getItem(position);

        if (item != null) {

            TextView title 			= (TextView) view.findViewById(R.id.title);
            title.setText(item.title);

            ImageView icon 	        = (ImageView) view.findViewById(R.id.icon);
            // icon_name is a drawable resource name; an unknown name yields id 0.
            int resId 	            = getContext().getResources().getIdentifier(item.icon_name, "drawable", getContext().getPackageName());
            icon.setImageResource(resId);
            ImageView locked = (ImageView) view.findViewById(R.id.locked);
            locked.setVisibility(View.GONE);

            TextView description 	= (TextView) view.findViewById(R.id.description);
            description.setText(item.episode);

            Button purchase_button 	= (Button) view.findViewById(R.id.purchase_button);
            purchase_button.setEnabled(true);
            if( item.purchased ){
                // Owned items hide the button and drop its listener, so the hidden button does
                // nothing.
                purchase_button.setVisibility(View.INVISIBLE);
                purchase_button.setOnClickListener(null);
            }else{
                purchase_button.setTextColor(Color.WHITE);
                purchase_button.setVisibility(View.VISIBLE);
                // Type 0 shows the lock instead of a button; 4 and 5 share the collaboration
                // label; 1000 falls through into 1100, a disabled black "locked" label. Any other
                // type keeps the text the button already had.
                switch( item.addon_type ){
                    case 0:
                        purchase_button.setVisibility(View.INVISIBLE);
                        locked.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        purchase_button.setText("");
                        break;
                    case 2:
                        purchase_button.setText(R.string.traning_purchase_review);
                        break;
                    case 3:
                        purchase_button.setText(R.string.traning_purchase_follow);

                        break;
                    case 4:
                    case 5:
                        purchase_button.setText(R.string.traning_purchase_colabo);
                        break;
                    case 1000:

                    case 1100:
                        purchase_button.setText(R.string.traning_purchase_locked);
                        purchase_button.setTextColor(Color.BLACK);
                        purchase_button.setEnabled(false);
                        break;
                }
                // The purchase code rides on the tag, so the shared item.listener can tell which
                // item was tapped; it is attached even to disabled buttons, which deliver no
                // clicks.
                purchase_button.setTag(item.purchase_code);
                purchase_button.setOnClickListener(item.listener);
            }
        }

        return view;
    }
}
