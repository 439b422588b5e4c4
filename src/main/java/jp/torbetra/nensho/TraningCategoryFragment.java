/*
 * Shows four training-category buttons whose lock state comes from the addon_0 table. An unlocked
 * button opens a TraningFragment for its category; a locked one offers a purchase dialog that
 * leads to ShopFragment. view_did_load rebuilds the listeners and lock icons on every onResume, so
 * it reflects the database after returning from the shop. New fragments are added over
 * android.R.id.content on the back stack, which the home button pops.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class TraningCategoryFragment extends Fragment {

	private View my_view = null;

	public int g_select_cateogry = 0;
	private A_DialogAlert g_dialog;

	private TitleActivity context = null;

	/**
	 * This array is parallel to keys: index i pairs a category button with its lock image and with
	 * total_index i in the query.
	 */
	private final int[] buttons = {
			R.id.traning_category_button_0,
			R.id.traning_category_button_1,
			R.id.traning_category_button_2,
			R.id.traning_category_button_3

	};

	private final int[] keys = {
			R.id.traning_category_key_0,
			R.id.traning_category_key_1,
			R.id.traning_category_key_2,
			R.id.traning_category_key_3

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host must be a TitleActivity, or this cast throws.
		context = (TitleActivity) getActivity();

			my_view = inflater.inflate(R.layout.traning_category_layout, container, false);

		return my_view;

	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.show(this, "onRsume");
		view_did_load();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	private void view_did_load(){

		TextView title_view = (TextView) my_view.findViewById(R.id.menu_bar_title);
		title_view.setText(R.string.traning_cateogory_title);

		Button select_button_0 = (Button) my_view.findViewById( R.id.HomeReturn );

		select_button_0.setOnClickListener( new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	 getFragmentManager().popBackStack();
	         }
	     });

		int i = 0;
		for(; i < buttons.length; i++){
			ImageButton select_button = (ImageButton)my_view.findViewById(buttons[i]);
			ImageView key_image = (ImageView)my_view.findViewById(keys[i]);
			A_Util.set_image_size(context, select_button, 100, 0.3125f);

			// The CASE turns the row with total_index 0 into 0, so that category counts as
			// unlocked; other rows use their enabled column.
			String sql = "select case" +
					" when total_index = 0 then 0 else " +
					"enabled end as enable from addon_0 where total_index = " +
					i;

			String addon_enable = A_DB.get_result_sql(getActivity(), sql, "enable");

			// "0" means available: the lock is hidden and the button opens the category.
			if( addon_enable.equals("0") )
			{
				//ロックマークを非表示にする
				key_image.setVisibility(View.GONE);
				select_button.setOnClickListener( new View.OnClickListener() {

					 @Override
			         public void onClick(View v) {
						click_cateogry(v);
					 }
				 });
			}
			else
			{
				key_image.setVisibility(View.VISIBLE);

				// When AU_PASSPORT is true, this pass sets no listener on a locked button.
				if( A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false) == false
						)
				{
					select_button.setOnClickListener( new View.OnClickListener() {

						@Override
			         	public void onClick(View v) {
							goto_story_purchase();
			         	}
			     	});
				}

			}
		}

	}

	public void click_cateogry(View v){

		// The clicked button's tag must hold the category number as text, or parseInt throws.
		int select = Integer.parseInt(v.getTag().toString());
		A_Data.saveStringData(getActivity(), "selected_traning", "" + select);
		FragmentManager fragmentManager = getFragmentManager();

		TraningFragment f = new TraningFragment();

		//フラグメントに値を渡す
		f.g_select_cateogry = select;

		// Using add rather than replace keeps this fragment under the new one, and addToBackStack
		// lets back or the home button return here.
		fragmentManager.beginTransaction().
			setCustomAnimations(R.anim.fade_in,R.anim.fade_out
					,R.anim.fade_in,R.anim.fade_out).
			addToBackStack(null).
			add(android.R.id.content, f, "traning_fragment").
			commit();
	}

	private void goto_story_purchase(){

		 Map<String, String> option = new HashMap<String, String>();
	  	 option.put("type", "0.5");	//0.5 のダイアログ
	  	 option.put("message_text_align", "left");

	 	 /** アラート表示を開く */
		 g_dialog = new A_DialogAlert(getActivity());
		 // The dialog is held in g_dialog so the positive-button listener can dismiss this same
		 // instance before opening the shop.
		 g_dialog.dialog_message(
	 			 getActivity(),
	 			 getString(R.string.dialog_kakunin),
	 			 getString(R.string.goto_addon),
	 			 getString(R.string.ok),
	 			 getString(R.string.dialog_no),

	             new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						/** アラート表示を閉じる */
						if (g_dialog != null){
							g_dialog.dismiss();
						}

						shop_fragment();
					}
	             },


				 null,
				 option
	 	 );

	}

	private void shop_fragment(){

		FragmentManager fragmentManager = getFragmentManager();

		    ShopFragment f = new ShopFragment();
		 f.g_select_cateogry = 0; //カテゴリをゼロ番目に設定

		 fragmentManager.beginTransaction().
							setCustomAnimations(R.anim.fade_in,R.anim.fade_out
									,R.anim.fade_in,R.anim.fade_out).
							addToBackStack(null).
							add(android.R.id.content, f, "shop_fragment").
							commit();

	}
}
