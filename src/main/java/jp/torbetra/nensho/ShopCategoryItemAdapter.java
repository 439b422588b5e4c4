package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter for shop category rows: each row shows the item's title, and shows the arrow only
 * when next is true.
 */
public class ShopCategoryItemAdapter extends ArrayAdapter<EpisodeItem> {

	private LayoutInflater inflater;

	public ShopCategoryItemAdapter(Context context, int layoutid, List<EpisodeItem> items) {
		super(context, layoutid, items);
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		// Reuses a recycled row when one is given; otherwise it inflates shop_category_item
		// without a parent.
		if (convertView != null) {
			view = convertView;
		} else {
			view = inflater.inflate(R.layout.shop_category_item, null);
		}
		final EpisodeItem item = this.getItem(position);


		if (item != null) {

			TextView title = (TextView) view.findViewById(R.id.title);
			if(title!=null){
				title.setText(item.title);
			}

			ImageView arrow = (ImageView) view.findViewById(R.id.purchase_arrow);
			if(item.next){
				arrow.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the arrow's space in the row when the arrow is
				// hidden.
				arrow.setVisibility(View.INVISIBLE);
			}
		}
		return view;

	}
}
