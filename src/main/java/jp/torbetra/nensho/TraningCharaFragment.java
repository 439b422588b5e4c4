/*
 * Shows the training characters stored in the addon_1 table and lets the user pick one, saving the
 * choice under the preference key selected_traning_character. Each onResume registers a local
 * broadcast receiver and rebuilds the header, the back button and the list. onPause unregisters
 * the receiver, so a "refresh" command is handled only while the fragment is resumed. Tapping an
 * unlocked row shows a confirmation dialog and saves that row's total_index. Tapping a locked row
 * offers to open the shop through the hosting TitleActivity.
 */
package jp.torbetra.nensho;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TraningCharaFragment extends Fragment {

	/**
	 * Hosting activity, cast in onCreateView; open_shop, purchase and readListItem rely on it
	 * being a TitleActivity.
	 */
	private TitleActivity context = null;
	private View my_view;
	private A_DialogAlert g_dialog = null;
	private ListView listView = null;
	/**
	 * Backing rows for the adapter: readListItem clears and refills it, and refresh changes its
	 * items in place, so the adapter and this field share the same objects.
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
		// Paired with the unregister in onPause; senders target this fragment through this action
		// string.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommandRecivier, 
				new IntentFilter("traning_chara_fragment"));
		// Runs on every resume, so the list is read again from the database whenever the fragment
		// comes back to the foreground.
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
		title.setText(R.string.traning_character_change_title);
		Button ret = (Button) my_view.findViewById(R.id.HomeReturn);
		ret.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				
				// Before leaving, finds the fragment tagged "traning_fragment" and calls its
				// set_icon so it can reflect the newly chosen character; the cast assumes only a
				// TraningFragment uses that tag.
				List<Fragment> frag_array = getFragmentManager().getFragments();
				for(Fragment frag : frag_array) {
					if(frag != null) {
						String tag = frag.getTag();
						if(tag != null && tag.equals("traning_fragment")) {
							TraningFragment tf = (TraningFragment)frag;
							tf.set_icon();
						}
					}
				} 
				// Pops only after the icon update, so the previous screen is already updated when
				// it reappears.
				getFragmentManager().popBackStack();
			}
		}); 
		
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
					String title_str = item.title;
					Map<String, String> etc_map = new HashMap<String, String>(); 
					// Characters 5 and 4 add an extra notice line and use dialog type "0.7"; every
					// other character uses "0.5".
					if(item.total_index == 5) { // さくらさんなら追記			
						title_str += "\n" + getString(R.string.continuous_sakura_alert);			
						etc_map.put("type", "0.7"); 
					} else if(item.total_index == 4) { // 4番のキャラクターなら追記			
						title_str += "\n" + getString(R.string.continuous_alert);			
						etc_map.put("type", "0.7"); 
					} else {
						etc_map.put("type", "0.5"); 
					}
					etc_map.put("message_text_align","center");
					g_dialog = new A_DialogAlert(getActivity());
					g_dialog.dialog_message( getActivity() ,  getActivity().getString(R.string.traning_chara_change_alert_title), 
							title_str, getString(R.string.ok),null, null, null, etc_map);
					// Stored as the decimal string of total_index, e.g. "5";
					// TraningCostumeFragment reads this key to pick its rows.
					A_Data.saveStringData(getActivity(), "selected_traning_character", item.total_index+"");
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
	
	private void readListItem() {
		
		list.clear();
		// The profile value is read with A_PointSystem's language mode as the default; a parsed
		// value of 2 selects the English title column below.
		int language_mode = Integer.parseInt(A_NenshoUtil.load_profile(context, "language_mode", 
				""+A_PointSystem.get_language_mode(context)));
		// Characters 4 and 5 are gated by their addon_0 rows: each flag is true only when that
		// row's enabled column equals "0".
		boolean span04 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_04'", "enabled").equals("0");
		boolean span05 = A_DB.get_result_sql(context, "select * from addon_0 where addon_code = 'AdditionalChacter_05'", "enabled").equals("0");
		String where = null;
		// Hides each gated character whose flag is false. With span04 true and span05 false, only
		// the second inner test fires and the filter becomes " total_index <> 5 "; with both flags
		// true, where stays null and every addon_1 row is read.
		if(!span04 && !span05) {
			where = " total_index <> 4 and total_index <> 5 ";
		} else {
			if(!span04) {
				where = " total_index <> 4 ";
			}
			if(!span05) {
				where = " total_index <> 5 ";
			}
		}
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// Ordering by total_index fixes the order in which rows appear in the list.
		Cursor c = db.query("addon_1", new String[] { "*" }, where, null, null, null, "total_index");
		// On an empty result isAfterLast is already true, so the loop adds nothing and the list
		// stays empty.
		c.moveToFirst();							
		while (!c.isAfterLast()) {
			EpisodeItem pcm_item = new EpisodeItem();
			// The description and title column names come from string resources, so they must
			// match the addon_1 schema.
			pcm_item.episode = c.getString(c.getColumnIndex(getString(R.string.tb_description)));		
			pcm_item.icon_name = c.getString(c.getColumnIndex("icon"));
			pcm_item.total_index = c.getInt(c.getColumnIndex("total_index"));
			pcm_item.listener = purchase_listener;
			// Characters 4 and 5 only get this far when their addon_0 flag passed the filter, so
			// they are marked unlocked; other rows are unlocked when enabled is 0.
			if(pcm_item.total_index == 5) {
				pcm_item.purchased = true;		
			} else if(pcm_item.total_index == 4) {
				pcm_item.purchased = true;		
			} else {
				pcm_item.purchased = c.getInt(c.getColumnIndex("enabled")) == 0;;
			}
			pcm_item.purchase_code = c.getString(c.getColumnIndex("addon_code_android"));
			if(language_mode == 2) {
				pcm_item.title = c.getString(c.getColumnIndex("title_eng_cv"));
			} else {
				pcm_item.title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
			}
			list.add(pcm_item);
			c.moveToNext();
		}
		c.close();
		db.close();
		TraningItemAdapter adapter = new TraningItemAdapter(context, 0, list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Attached to every item; the tag of the clicked view carries the product code that is passed
	 * to the activity's in-app purchase call.
	 */
	private View.OnClickListener purchase_listener = new View.OnClickListener() {
		public void onClick(View v) {
			String code = v.getTag().toString();
			purchase(code);
		}
	};
	
	private void purchase(String code) {
		
		context.inAppPurchase(code);		
	}

	/**
	 * Reads the unlock flag again from addon_1 for each item that has a purchase_code, then
	 * notifies the adapter and redraws the visible rows; it expects makelistView to have set the
	 * adapter already.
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
	 * Only the "refresh" command is acted on.
	 */
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String command = intent.getStringExtra("command");
			if(command.equals("refresh")) {
				refresh();
			}
		}
	};
	
	/**
	 * True when at least one addon_1 row has enabled = 0 and the bound addon_code_android; the
	 * database is opened and closed on each call, so refresh runs one query per item.
	 */
	private boolean get_purchase_enabled(String purchase_code) {
		
		boolean ret = false;
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select addon_code_android,mode from addon_1  where enabled = 0 and addon_code_android = ?;",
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
