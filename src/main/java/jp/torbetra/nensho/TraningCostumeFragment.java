/*
 * Lists the costumes in the addon_2 table for the training and character currently saved in
 * preferences (defaulting to "0"), and records the chosen costume separately for each training and
 * character pair. The header icon shows the stored costume, or by default the first addon_2 row by
 * order_index. Tapping an unlocked row saves its total_index and redraws the icon, and tapping a
 * locked row offers the shop. Each item's listener dispatches on addon_type to a purchase, a
 * review or follow link, or a store page. A "refresh" broadcast, handled only while the fragment
 * is resumed, reads unlock state again.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraningCostumeFragment extends Fragment {
	/**
	 * Hosting activity; open_shop, purchase and the package-name check rely on it being a
	 * TitleActivity.
	 */
	private TitleActivity context = null;
	private View my_view;
	private A_DialogAlert g_dialog = null;
	private ListView listView = null;
	/**
	 * Shared with the adapter; refresh updates these items in place.
	 */
	List<EpisodeItem> list = new ArrayList<EpisodeItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = (TitleActivity) this.getActivity();
		my_view = inflater.inflate(R.layout.shop_layout, container, false);
		 
		return my_view;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Uses its own action string, so refresh commands sent to the character list do not reach
		// this fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, 
				new IntentFilter("traning_costume_fragment"));
		// Runs on every resume, so the icon and the list are rebuilt from the current preferences
		// each time.
		view_did_load();	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommandRecivier);
	} 
 
	@Override
	public void onStop() {
		super.onStop();
	}	
	
	private void view_did_load() {
		
		TextView title = (TextView) my_view.findViewById(R.id.menu_bar_title);
		title.setText(R.string.traning_costume_change_title);
		Button ret = (Button) my_view.findViewById(R.id.HomeReturn);
		ret.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				
				getFragmentManager().popBackStack();
			}
		}); 
		
		// The icon is set before the list is built, so it shows the stored costume even when no
		// rows match.
		set_icon();
		makelistView();		
	}
	
	public void makelistView() {
		
		listView= (ListView) my_view.findViewById(R.id.shop_category_view); //リストの取得
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0x00000000);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
			
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick( AdapterView<?> parent , View view , int position , long id ){
				EpisodeItem item = (EpisodeItem)parent.getItemAtPosition(position);
				if(item.purchased) {
					Map<String, String> etc_map = new HashMap<String, String>(); 
					etc_map.put("type", "0.5"); 
					etc_map.put("message_text_align","center");
					g_dialog = new A_DialogAlert(getActivity());
					g_dialog.dialog_message( getActivity() ,  getActivity().getString(R.string.traning_costume_change_alert_title), 
							item.title, getString(R.string.ok),null, null, null, etc_map);
					// The saved costume is keyed by both current selections; for example, training
					// "1" and character "5" give costume_type_1_5, so each pair keeps its own
					// choice.
					String selected_traning = A_Data.loadStringData(getActivity(), "selected_traning", "0");
					String selected_traning_character = A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
					
					A_Data.saveIntData(getActivity(), "costume_type_"+selected_traning+"_"+selected_traning_character, item.total_index);
					// アイコン再表示
					set_icon();
					
				} else {
					Map<String, String> etc_map = new HashMap<String, String>(); 
					etc_map.put("type", "0.6"); 
					etc_map.put("message_text_align","center");
					g_dialog = new A_DialogAlert(getActivity());
					g_dialog.dialog_message( getActivity(),  getString(R.string.dialog_kakunin), getString(R.string.goto_addon),
							getString(R.string.ok),getString(R.string.dl_cancel), 
							new View.OnClickListener() {
								public void onClick(View v) {
									g_dialog.dismiss();
									open_shop();
								}
							},
							null,
							etc_map);
				}
			} 
		});
	
		readListItem();
	}	
	
	private void open_shop() {
		context.shop_button();
	}
	
	
	/* 今セットされている着替えモードをもとに、アイコンセット  */
	private void set_icon() {
		
		String selected_traning = A_Data.loadStringData(getActivity(), "selected_traning", "0");
		String selected_traning_character = A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
		int mode_index = 0;
		// The default is the total_index that A_DB.return_sql_result yields for this character and
		// training ordered by order_index; it is parsed as an int, so that lookup must yield a
		// number.
		String mx = A_DB.return_sql_result(getActivity(), "addon_2", "total_index", 
				"character = "+selected_traning_character+" and traning = "+selected_traning+" order by order_index ");
		mode_index = Integer.parseInt(mx);
		// 変更前のモードを取得
		mode_index = A_Data.loadIntData(getActivity(), "costume_type_"+selected_traning+"_"+selected_traning_character, mode_index);
		// アイコンセット
		String mode_index_str = A_DB.return_sql_result(getActivity(), "addon_2", "icon", "total_index = "+mode_index);
		// The icon column holds a drawable name that is resolved by name in this package at
		// runtime, so renaming a drawable breaks the header.
		ImageView v = (ImageView) my_view.findViewById(R.id.header_icon);	
		v.setImageResource(getResources().getIdentifier(mode_index_str, "drawable",getActivity().getPackageName()));
		v.setVisibility(View.VISIBLE);
	}
	
	
	private void readListItem() {
		
		// Cleared first because readListItem runs on every resume and the list field survives
		// between resumes.
		list.clear();
		
		String selected_traning_character = A_Data.loadStringData(getActivity(), "selected_traning_character", "0");
		String selected_traning = A_Data.loadStringData(getActivity(), "selected_traning", "0");
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// The two preference strings are inserted unquoted into the filter, so they act as numeric
		// literals compared with the character and traning columns.
		Cursor c = db.query("addon_2", new String[] { "*" }, "character = "+selected_traning_character+" and "+
				"traning = "+selected_traning, null, null, null, "total_index");
		c.moveToFirst();							
		while (!c.isAfterLast()) {
			EpisodeItem pcm_item = new EpisodeItem();
			pcm_item.listener = purchase_listener;
			pcm_item.purchased = c.getInt(c.getColumnIndex("enabled")) == 0;;
			pcm_item.purchase_code = c.getString(c.getColumnIndex("addon_code_android"));
			pcm_item.title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
			pcm_item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));		
			pcm_item.icon_name = c.getString(c.getColumnIndex("icon"));
			pcm_item.total_index = c.getInt(c.getColumnIndex("total_index"));
			pcm_item.addon_type = c.getInt(c.getColumnIndex("addon_type"));
			// Rows with addon_type 1000 ignore their own enabled column; their unlock state comes
			// from the addon_0 row for AdditionalEpsode_00_00_00 instead.
			if(pcm_item.addon_type == 1000) {
				// デフォルトの無料アドオンコードの状態で判断
				String enabled = A_DB.return_sql_result(getActivity(), "addon_0", 
						"enabled", " addon_code = 'AdditionalEpsode_00_00_00'");
				pcm_item.purchased = enabled.equals("0");
			}
			list.add(pcm_item);
			c.moveToNext();
		}
		c.close();
		db.close();
		// A new adapter is built on each load, over the shared list field.
		TraningItemAdapter adapter = new TraningItemAdapter(context, 0, list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Looks up the clicked code's addon_type in addon_2 and dispatches: 0 starts an in-app
	 * purchase, 2 and 3 go to push_review and push_follow, and 4 and 5 open store pages. Any other
	 * value does nothing. The tag must hold a code that exists in addon_2, or parsing the
	 * looked-up value fails.
	 */
	private View.OnClickListener purchase_listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			String code = v.getTag().toString();
			int addon_type = Integer.parseInt( A_DB.return_sql_result(getActivity(), "addon_2", "addon_type", 
					"addon_code_android = '"+code+"'") );
			switch(addon_type) {
			case 0:
				purchase(code);
				break;
			case 2:
				push_review(code);
				break;
			case 3:
				push_follow(code);
				break;
			case 4:
				push_goto_google_play("market://details?id=com.example.partner_app");
				break;
			case 5:
				// Type 5 picks between two store listings by whether this app's package name ends
				// in "_eng".
				if(!context.getPackageName().endsWith("_eng")) {
					push_goto_google_play("market://details?id=com.example.sister_app");
				} else {
					push_goto_google_play("market://details?id=com.example.sister_appen");
				}
				break;
			default:
			}
		}
	};
	
	private void purchase(String code) {
		
		context.inAppPurchase(code);	
		
	}

	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String command = intent.getStringExtra("command");
			if(command.equals("refresh")) {
				refresh();
			}
		}
	};
	
	
	private void push_review(String purchase_code) {
		
		// The code is handed to A_NenshoUtil with "0", and then refresh reads each item's enabled
		// flag again from addon_2, so the list is redrawn before the view intent starts.
		A_NenshoUtil.save_addon_code(context, 2, purchase_code, "0");
		A_NenshoUtil.update_addon_code(context, 2);
		refresh();
		
		// The link comes from a string resource and opens with ACTION_VIEW; every launch in this
		// class uses request code 0.
		Uri uri = Uri.parse(getString(R.string.google_japan_url));
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivityForResult(intent, 0);
	}
	
	private void push_follow(String purchase_code) {
		
		// Same sequence as push_review, but with the follow link.
		A_NenshoUtil.save_addon_code(context, 2, purchase_code, "0");
		A_NenshoUtil.update_addon_code(context, 2);
		refresh();
		
		Uri uri = Uri.parse(getString(R.string.follow_url));
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivityForResult(intent, 0);
	}
	
	private void push_goto_google_play(String URI) {

		// Opens the given market URI with ACTION_VIEW, without changing any stored addon state.
		Uri uri = Uri.parse(URI);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Same in-place update as the character list, but the flags are read from addon_2; it expects
	 * makelistView to have set the adapter already.
	 */
	private void refresh() {
		
		if(list != null) {
			for(EpisodeItem item : list) { 
				if(item.purchase_code != null) {
					item.purchased = get_purchase_enabled(item.purchase_code);
				}
			}
			((TraningItemAdapter)listView.getAdapter()).notifyDataSetChanged();
			listView.invalidateViews();
		}
	}
	
	/**
	 * True when some addon_2 row has enabled = 0 for the bound code; the database is opened and
	 * closed on each call.
	 */
	private boolean get_purchase_enabled(String purchase_code) {
		
		boolean ret = false;
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select addon_code_android,mode from addon_2  where enabled = 0 and addon_code_android = ?;",
				new String[] { purchase_code });			
		c.moveToFirst();							
		if (!c.isAfterLast()) {
			ret = true;
		}
		c.close();
		db.close();
		return ret;
	}
}
