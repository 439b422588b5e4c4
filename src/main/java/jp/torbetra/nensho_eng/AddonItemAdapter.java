/*
 * Binds AddonItem rows to list views. It inflates the addon_item layout when no recycled view is
 * given, then copies the title, subtitle and price into its three TextViews.
 */
package jp.torbetra.nensho_eng;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AddonItemAdapter extends ArrayAdapter<AddonItem> {

	private LayoutInflater inflater;
	
	public AddonItemAdapter(Context context, int rid,
			List<AddonItem> list) {
		// The row resource ID passed to super goes unused, because getView inflates addon_item
		// itself.
		super(context, rid, list);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position,View convertView,ViewGroup parent) {
		View v = convertView;
		
		// Reuses a recycled row when the ListView supplies one and resets only its texts.
		if (v == null) {
			v = inflater.inflate(R.layout.addon_item, null);
		}
		final AddonItem item = this.getItem(position);
		if (item != null) {
			TextView title_name = (TextView)v.findViewById(R.id.addon_title);
			TextView sub_title = (TextView)v.findViewById(R.id.addon_sub_title);
			TextView price = (TextView)v.findViewById(R.id.addon_price);
			if (title_name != null) {
				title_name.setText(item.title);
				sub_title.setText(item.sub_title);
				price.setText(item.price);
			}
		}
		return v;
	}

}
