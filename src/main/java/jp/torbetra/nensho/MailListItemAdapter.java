/*
 * Fills mail_item rows from MailListItem data for a two-sided message list. A non-empty received
 * or sent text is shown on its side. An empty side is made invisible, and the opposite side's
 * layout weight is set to 0.3. Only the last row's texts slide in, from 400 pixels right for
 * received text and 400 pixels left for sent text, over 100 ms.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MailListItemAdapter extends ArrayAdapter<MailListItem> {
	private LayoutInflater inflater;
	private Context g_context;

	public MailListItemAdapter(Context context, int textViewResourceId,
			List<MailListItem> objects) {
		super(context, textViewResourceId, objects);
		g_context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and visibility is set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mail_item, null);
		}
		boolean isLast = false;
		// Only the row at index getCount() - 1 gets the slide-in; for 5 items that is position 4.
		if (this.getCount() - 1 == position) {
			isLast = true;
		}
		MailListItem item = getItem(position);
		if (item != null) {
			TextView recive_TextView = (TextView) convertView
					.findViewById(R.id.recive);
			TextView sent_TextView = (TextView) convertView
					.findViewById(R.id.sent);

			Typeface font = A_PointSystem.get_language_font(g_context);
			recive_TextView.setTypeface(font);
			// Both texts share the language font returned by A_PointSystem.
			sent_TextView.setTypeface(recive_TextView.getTypeface());
			// item.recive and item.sent must not be null, because equals is called on them
			// directly.
			if (recive_TextView != null && !item.recive.equals("")) {
				recive_TextView.setText(item.recive);
				recive_TextView.setVisibility(View.VISIBLE);
				Animation animation = new TranslateAnimation(400, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				if (isLast) {
					recive_TextView.setAnimation(animation);
				}
			} else {
				// The text stays invisible rather than gone, so it still takes its place in the
				// layout.
				recive_TextView.setVisibility(View.INVISIBLE);
				LinearLayout sent_layout = (LinearLayout) convertView
						.findViewById(R.id.sent_layout);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) sent_layout
						.getLayoutParams();
				param.weight = 0.3f;
				sent_layout.setLayoutParams(param);
			}
			if (sent_TextView != null && !item.sent.equals("")) {
				sent_TextView.setText(item.sent);
				sent_TextView.setVisibility(View.VISIBLE);
				Animation animation = new TranslateAnimation(-400, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(100);
				if (isLast) {
					sent_TextView.setAnimation(animation);
				}
			} else {
				sent_TextView.setVisibility(View.INVISIBLE);
				LinearLayout recive_layout = (LinearLayout) convertView
						.findViewById(R.id.recive_layout);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) recive_layout
						.getLayoutParams();
				param.weight = 0.3f;
				recive_layout.setLayoutParams(param);
			}
			}
		return convertView;
	}

}
