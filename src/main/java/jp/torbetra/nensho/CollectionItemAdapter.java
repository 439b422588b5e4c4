/*
 * Binds CollectionItem rows to the collection_item layout: a title, a new badge and an on/off
 * toggle that carries the row's total_index in its tag for CollectionActivity.toggle_push. Locked
 * rows show placeholder text and hide both the badge and the toggle.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {
	
	private LayoutInflater inflater;
	private Context g_context;

	public CollectionItemAdapter(Context context, int textViewResourceId, List<CollectionItem> items) {
		super(context, textViewResourceId, items);
		g_context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        
        View view = convertView;
        // Recycled views are reused, so each branch below sets text, visibility and listener
        // explicitly to clear what a previous row left.
        if (view == null) {
        	view = inflater.inflate(R.layout.collection_item, null);
        }
        CollectionItem item = getItem(position);
        if (item != null) {    
	        TextView title_text = (TextView) view.findViewById(R.id.title);
			ImageView new_img = ( ImageView ) view.findViewById(R.id.collection_new); 
	        
			title_text.setTypeface(A_PointSystem.get_language_font(g_context));
			if (title_text != null) {
            	if (item.enabled) {
            		title_text.setText(item.title);	        	
	            	if ( item.new_img == true ) new_img.setVisibility( View.VISIBLE );
	            	else new_img.setVisibility( View.INVISIBLE );
            	}
            	else {
            		title_text.setText("？？？？");
	            	new_img.setVisibility( View.INVISIBLE );
            	}
	        }

			ToggleButton toggle = (ToggleButton)view.findViewById(R.id.on_off);
			toggle.setChecked(item.on_off);
			
			toggle.setTag("" + item.voice_total_num );

			// The toggle is hidden and has no listener for locked rows, and for rows with
			// voice_num 0 unless their type starts with "sp_". For example, an enabled row with
			// voice_num 0 and type "sp_a" still shows it.
			if ((item.voice_num == 0 && !item.type.startsWith("sp_")) || !item.enabled) {
				toggle.setVisibility( View.INVISIBLE );
				toggle.setOnClickListener( null );
			}
			else {
				toggle.setOnClickListener(item.listener);
				toggle.setVisibility( View.VISIBLE );
			}
		}
        
        return view;
	}
}
