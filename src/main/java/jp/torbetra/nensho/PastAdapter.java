/*
 * Renders PastItem rows as either a heading or a goal row, sizing each child view as a fraction of
 * the display size captured in the constructor. Goal rows look up a stored value keyed by type and
 * index. That value decides whether the row shows a completion image with the goal, or a blank
 * image with the current count.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PastAdapter extends ArrayAdapter<PastItem> {
	
	private LayoutInflater inflater;
	/**
	 * Display size in pixels, fixed when the adapter is built and used for every row.
	 */
	float width;
	float height;
	public PastAdapter(Context context, int textViewResourceId, List<PastItem> objects) {
	  super(context, textViewResourceId, objects);
	  Point display = A_Util.getDisplaySize(context);
	  width = display.x;
	  height = display.y;
	  inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
	     
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
			final PastItem item = getItem(position);
			View view;
			// Type 999 marks the heading items that PastActivity.readPastData creates. convertView
			// is ignored, so each call inflates a fresh view.
			if(item.type == 999){
				view = inflater.inflate(R.layout.past_head_item, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(item.title);
				ViewGroup.LayoutParams params = title.getLayoutParams();
				// The heading height is 7 percent of the screen height; on a 1920-pixel-tall
				// display that is 134 pixels.
				params.height = (int) (0.07f * height);  
				title.setLayoutParams(params);
			}else{
				view = inflater.inflate(R.layout.past_item, null);
				
				ImageView comp = (ImageView) view.findViewById(R.id.comp);
				// The widths of the five row parts add up to the full screen width (10, 65, 11, 3
				// and 11 percent). On a 1080-pixel-wide display they come to 108, 702, 118, 32 and
				// 118 pixels after truncation.
				comp.getLayoutParams().width = (int) (0.10f * width);  
				comp.getLayoutParams().height = (int) (0.08f * height);  

				TextView title = (TextView) view.findViewById(R.id.title);
				title.getLayoutParams().width = (int) (0.65f * width);  
				title.getLayoutParams().height = (int) (0.08f * height);  
				
		        TextView count = (TextView) view.findViewById(R.id.count);
		        count.getLayoutParams().width = (int) (0.11f * width);  
		        count.getLayoutParams().height = (int) (0.08f * height);  
				
				TextView separate = (TextView) view.findViewById(R.id.separate);
				separate.getLayoutParams().width = (int) (0.03f * width);  
				separate.getLayoutParams().height = (int) (0.08f * height);  
				
				TextView goal = (TextView) view.findViewById(R.id.goal);
				goal.getLayoutParams().width = (int) (0.11f * width);  
				goal.getLayoutParams().height = (int) (0.08f * height);  
				
				// For example, type 2 with index 5 gives the key goal_type_2_5.
				String type_str = "goal_type_" + item.type + "_" + item.index;
				String pay_back_goal = A_Data.loadStringData(getContext(), type_str, null);
				// With no stored value, the count slot shows the current count. With a stored
				// value, it shows the goal instead, so both numbers on the row read the goal.
				if(pay_back_goal == null){
					comp.setImageResource(R.drawable.trans);
					count.setText("" + item.count);
				}else{
					comp.setImageResource(R.drawable.d_002);
					count.setText("" + item.goal);
				}
				
				title.setText(item.title);
				goal.setText(""+item.goal);
			}
			return view;
	 }				
}
