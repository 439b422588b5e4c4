/*
 * Renders ProfileItem rows with the profile_item layout and reuses convertView when one is given.
 * Each row shows the title and label in the font from A_PointSystem, plus a ToggleButton whose
 * checked state is read from the stored profile value under the item's key. The item's listener
 * and key are attached to the toggle, so one listener can tell the rows apart.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

public class ProfileItemAdapter extends ArrayAdapter<ProfileItem> {
	private Context g_context;
	private LayoutInflater inflater;
	  public ProfileItemAdapter(Context context, int resource,
			   List<ProfileItem> objects) {
		  super(context,resource,objects);
		  g_context = context;
		  inflater = 
				  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  
		}
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View view = convertView;
	    // 受け取ったビューがnullなら新しくビューを生成
	    if (view == null) {
	      // The view is inflated without a parent.
	      view = inflater.inflate(R.layout.profile_item, null);
	    }
	    ProfileItem item = getItem(position);
	    if (item != null) {
	    	Typeface type = A_PointSystem.get_language_font(g_context);
	      // titleにtitleをセット

	      TextView text = (TextView) view.findViewById(R.id.title);
	      if (text != null) {
	        text.setText(item.title);
	        text.setTypeface(type);
	      }

	      // labelにlabel_dataをセット
	      text = (TextView) view.findViewById(R.id.label);
	      if (text != null) {
	        text.setText(item.label_data);
	        text.setTypeface(type);
	      }
	      ToggleButton switchChk = (ToggleButton)view.findViewById(R.id.on_off);
	      // Reset first, because a recycled view keeps the previous row's state. Items without a
	      // key stay unchecked.
	      switchChk.setChecked(false);
	      if(item.on_off_key != null) {
	    	  String on_off = A_NenshoUtil.load_profile(getContext(), item.on_off_key,item.on_off_def);
	    	  // The switch is on only when the stored value is "0". on_off_def is passed along as
	    	  // the default for a missing value.
	    	  switchChk.setChecked(on_off.equals("0"));
	      }
	      // String concatenation turns a null key into the text "null", so the tag is never null.
	      switchChk.setTag(""+item.on_off_key);
	      switchChk.setOnClickListener(item.listener);
	      // 表示・非表示
	      if(item.switch_flg) {
	    	  switchChk.setVisibility(View.VISIBLE);
	      }
	      else {
	    	  // INVISIBLE keeps the switch's space, so rows stay aligned whether or not they show
	    	  // a switch.
	    	  switchChk.setVisibility(View.INVISIBLE);	    	  
	      }
	    }

	    return view;
	  }

}
