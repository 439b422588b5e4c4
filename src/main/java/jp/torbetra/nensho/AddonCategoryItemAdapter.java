/*
 * Builds one list row per CategoryItem from the addon_category_item layout, reusing convertView
 * when given. The title uses the language font from A_PointSystem and reads "????" when key_img is
 * set. The side image is shown only when enable_next is true.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AddonCategoryItemAdapter extends ArrayAdapter<CategoryItem> {

	private LayoutInflater inflater;
	private Context g_context;

	public AddonCategoryItemAdapter(Context context, int layoutid, List<CategoryItem> list) {
		super(context, layoutid, list);
		g_context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			// Inflates a fresh row only when there is no recycled view to reuse.
			view = inflater.inflate(R.layout.addon_category_item, null);
		}

		CategoryItem item = this.getItem(position);

		if( item != null ) {

			TextView text = (TextView) view.findViewById(R.id.title);
			text.setTypeface(	A_PointSystem.get_language_font( g_context ) );
			ImageView image = (ImageView)view.findViewById(R.id.episode_key);

			if( !item.key_img ){

				text.setText(item.title);
				text.setGravity(Gravity.LEFT);
				image.setImageResource( R.drawable.s_014 );

			}else{

				// Items with key_img hide their title behind "????". Both branches use the same
				// gravity and drawable.
				text.setText("????");
				text.setGravity(Gravity.LEFT);
				image.setImageResource( R.drawable.s_014 );

			}


			// Visibility is set in both branches because a recycled row keeps whatever state it
			// last had.
			if(item.enable_next == false){
				image.setVisibility(View.INVISIBLE);
			}else{
				image.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}
}
