/*
 * Full-screen activity that lists three add-ons and hands a choice back to TitleActivity. onCreate
 * builds the list through makelistView, which sets the click listener and then fills the adapter
 * in readListItem. A tap goes to in_app, which saves is_purchase as true, starts TitleActivity
 * with the chosen product ID and finishes. The back key is consumed, so the shown exits are
 * push_return and the menu's exit item, and both end in return_title.
 */
package jp.torbetra.nensho_eng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AddonView extends Activity{

	private static final int ID_MENUITEM_EXIT = 100;

	private ListView listView = null;
	private AddonItemAdapter adapter;
	
	public float disp_w;
	public float disp_h;
	
	public int g_time = 0;
	public int g_count = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// フルスクリーン設定をする
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Must follow requestWindowFeature, which Android rejects once content has been set.
		setContentView(R.layout.addon_layout);
		
        // Needs the layout first, because makelistView looks up R.id.addon_view.
        makelistView();
    }

	/**
	 * The single View parameter is the signature Android needs for a layout onClick handler.
	 */
	public void push_return(View v) {
		return_title();
	}
	
	public void readListItem() {
		
		final List<AddonItem> list = new ArrayList<AddonItem>();
		
		// 追加 Add On Contents 
		// Episode0 or Episode1 を購入しているかチェックする
		boolean check_addon_1 = Assist_Data_Util.da_loadBooleanData(AddonView.this, "episode_addon_1",false);

		// Guest
		boolean check_addon_2 = Assist_Data_Util.da_loadBooleanData(AddonView.this, "episode_addon_2",false);
		
		// enabled : true  -> 選択可能
		boolean[] enabled = {check_addon_1, check_addon_2, true};
		// タイトル
		String[] title = {getString(R.string.addon_title_1),
						  getString(R.string.addon_title_2), 
						  getString(R.string.addon_title_3)};
		// サブタイトル
		String[] sub = {getString(R.string.addon_sub_title_1),
						getString(R.string.addon_sub_title_2), 
						getString(R.string.addon_sub_title_3)};
		// 値段
		String[] price = {getString(R.string.addon_price_1),
						  getString(R.string.addon_price_2), ""};

		// Row i takes element i of each array, and title sets the count. The third row is always
		// enabled and has an empty price. The first two rows use the saved flags, which default to
		// false.
		int arr_length = title.length;
		for (int i = 0; i < arr_length;i++) {
			AddonItem item_1 = new AddonItem();
			item_1.title = title[i];
			item_1.sub_title = sub[i];
			item_1.price = price[i];
			item_1.enabled = enabled[i];
			list.add(item_1);
		}
		
		adapter = new AddonItemAdapter(this, 0, list);
		listView.setAdapter(adapter);
	}
	
	public void makelistView() { 

		listView = (ListView) findViewById(R.id.addon_view);

		listView.setScrollingCacheEnabled(false);
		// A zero cache color hint is transparent, so scrolling does not paint the rows with a
		// solid color.
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {

				// position is the row index: 0 and 1 are the two episodes, and 2 is the third row.
				in_app(position);
			}
		});
		readListItem();
	}
	
	// Add On Purchase
	public void in_app(int which) {
		Intent intent = new Intent(this, TitleActivity.class);

		// アドオンが選択された場合
		String mProductId = (String)getText(R.string.epsode_00_00);
		if (which == 0) {
			mProductId = (String)getText(R.string.epsode_00_00);
			intent.putExtra("purchase", mProductId);
		}
		else if (which == 1) {
			mProductId = (String)getText(R.string.epsode_01_00);
			intent.putExtra("purchase", mProductId);
		}
		// commit writes synchronously, so the flag is stored before TitleActivity starts.
		Assist_Data_Util.da_saveBooleanData(AddonView.this, "is_purchase", true);
		startActivity(intent);
		finish();
		return;
		
	}

	
	// キーコード
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// アクションによって処理を分ける
		switch (event.getAction()) {
		// ダウン
		case KeyEvent.ACTION_DOWN:
			// Only a back key press is consumed; its release and all other keys reach the default
			// handling.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			}
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	// オプションメニュー作成
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, ID_MENUITEM_EXIT, 0, R.string.menu_end).setIcon(
				R.drawable.cross);
		return true;
	}

	// オプションメニューアイテムが選択された時の処理
	@Override
	public boolean onMenuItemSelected(int featureID, MenuItem item) {
		switch (item.getItemId()) {
		// オプションメニュー１か実行
		case ID_MENUITEM_EXIT:
			show_dialog();
			break;
		}
		// Returns true for every item, whether or not it was handled.
		return true;
	}

	/**
	 * Yes returns to TitleActivity; No only closes the dialog and stays on this screen.
	 */
	private void show_dialog() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.traning_select_activity_kakunin)
				.setMessage(R.string.traning_select_activity_dialog_title_return)
				.setPositiveButton(R.string.traning_select_activity_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								return_title();
							}
						})
				.setNegativeButton(R.string.traning_select_activity_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								return;
							}
						}).create();
		dialog.show();

	}

	private void return_title() {
		Intent intent = new Intent(this, TitleActivity.class);
        
    	startActivity(intent);
    	// finish keeps this activity from staying beneath the new TitleActivity. Both push_return
    	// and the dialog's Yes button use this path.
    	finish();		
	}
}
