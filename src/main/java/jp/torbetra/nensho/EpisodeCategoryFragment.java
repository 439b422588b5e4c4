/*
 * Episode category menu with seven image buttons, each locked or unlocked from stored data.
 * Clicking an unlocked button builds a content table name and checks that every file it lists
 * exists in app storage. If all are present it opens EpisodeFragment for that category; otherwise
 * it offers to download the content. A locked button shows a lock image and, unless the
 * AU_PASSPORT flag is set, either shows a notice (button 1) or offers to open ShopFragment.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class EpisodeCategoryFragment extends Fragment
{    	
	
	private View  			  my_view 						= null;  
	private TitleActivity 	  context               		= null;
	private A_DialogAlert     g_dialog						= null;
	/**
	 * Download dialog created in pop_dl_fragment, kept in a field so onDestroy can dismiss it.
	 */
	PopDLAlert		 		  alert							= null;
    /**
     * buttons, keys and dl_files are parallel arrays for positions 0..6. The click handler reads
     * the position back from the button's tag, so each tag must equal the button's index here.
     */
    private final int[] buttons 							= {R.id.button_0,R.id.button_1,R.id.button_2,R.id.button_3,R.id.button_4, R.id.button_5,R.id.button_6};
    private final int[] keys 								= {R.id.episode_category_key_0, R.id.episode_category_key_1, R.id.episode_category_key_2, R.id.episode_category_key_3, R.id.episode_category_key_4, R.id.episode_category_key_5, R.id.episode_category_key_6};
    /**
     * Entries starting with "_" are suffixes: at click time the language head is put in front of
     * them. Other entries are used as-is. Positions 0 and 1 share the same suffix.
     */
    private final String[] dl_files 						= {"_episode_0", "_episode_0", "_episode_1", "_episode_2", "_episode_3", "ja_episode_s01", "ja_episode_s02"};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = (TitleActivity) getActivity();
        my_view = inflater.inflate(R.layout.episode_category_layout, container, false);
        return my_view;
    }

    @Override
    public void onResume() 
    {
        super.onResume();
        view_did_load();
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
	}	
    
    @Override
    public void onStop() 
    {
        super.onStop();
    }
	/*
		private method
	*/
	private void view_did_load()
	{
		for (int i = 0; i < buttons.length; ++i) {
			ImageButton button  = (ImageButton) my_view.findViewById(buttons[i]);
			ImageView   img		= (ImageView) my_view.findViewById(keys[i]);

			A_Util.set_image_size(context, button, 100, 0.3125f);

			// Button i reads the addon_0 row whose total_index is i-1, so button 0 queries -1. A
			// null result counts as unlocked. Otherwise only the text "0" unlocks, so "1" or "-1"
			// locks the button.
			String     where  	= "total_index = " + (i-1);
			String     ret  	= A_DB.get_result_sql(getActivity(), "select enabled from addon_0 where "+where, "enabled");
			boolean    enabled  = ret != null ? (ret.equals("0") ? true : false) : true;

			// Button 1 ignores the addon_0 value and uses A_PointSystem.get_active_senario_no_9
			// instead.
			if (i == 1) {
				enabled = A_PointSystem.get_active_senario_no_9(getActivity());
			}
			
			if (enabled) {
				img.setVisibility(View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
						// The position comes from the tag, not the loop variable, and selects the
						// dl_files entry.
						int        index = Integer.parseInt(v.getTag().toString());
						String     file  = A_NenshoUtil.get_language_head(getActivity()) + dl_files[index];
						if (dl_files[index].startsWith("_") == false) {
							file = dl_files[index];
						}
// DLC Check					
						if (check_file_data(file) == false) {
							show_pop_dl(file);
						}
						else {
							click_button(index);
                        }
                    }
                });
			} else {
				// When AU_PASSPORT is set, a locked button gets no listener in this pass.
				if (A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false) == false) {
					img.setVisibility(View.VISIBLE);
					// Copied to a final local so the anonymous listener can capture the loop
					// index.
					final int mode = i;
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							if (mode == 1) {
								Map<String, String> texts = new HashMap<String, String>();
								texts.put("type", "0.6");
								texts.put("message_text_align", "left");
								g_dialog = new A_DialogAlert(getActivity());
								g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin), getString(R.string.fukkin_alert), getString(R.string.ok), null, null, null, texts);

							}
							else {
								goto_story_purchase();
							}
						}
					});
					
				}
			}
		}

		TextView view  	= (TextView) my_view.findViewById(R.id.menu_bar_title);
		view.setText(R.string.episode_title);

		 //back          
        {
        	Button button = (Button) my_view.findViewById(R.id.HomeReturn);
        	button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	FragmentManager fm 	= getFragmentManager();
            	fm.popBackStack();
            }
            });
        	
        }
		
		if (A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false))
		{
			View  button = (View) my_view.findViewById(R.id.keizoku_2);
		}
	}

    /**
     * Positions 5 and 6 become category ids 1000 and 1100; positions 0..4 pass through unchanged.
     * EpisodeFragment is added over android.R.id.content and placed on the back stack, so popping
     * the stack removes it again.
     */
    private void click_button(int index)
    {
    	if (index == 5) {
    		index = 1000;
    	}
    	else if (index == 6) {
    		index = 1100;
    	}
    	
    	FragmentManager fm 	= getFragmentManager();
		EpisodeFragment fragment  	= new EpisodeFragment(); 
		fragment.g_select_cateogry = index;
		fm.beginTransaction()
		  .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
		  .addToBackStack(null)
		  .add(android.R.id.content, fragment, "episode_fragment")
		  .commit();
    }
    
    private void goto_story_purchase()
    {
    	Map<String, String> texts = new HashMap<String, String>();
    	texts.put("type", "0.5");
    	texts.put("message_text_align", "left");
    	g_dialog = new A_DialogAlert(getActivity());
		
		// Only one listener is supplied. It dismisses the dialog and then opens the shop.
		g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin), getString(R.string.goto_addon), getString(R.string.ok), getString(R.string.dialog_no),
        		new View.OnClickListener() {
   			public void onClick(View v)
        	{
				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				shop_fragment();
			}
        }, null, texts);
    }
//Shop_Fragment
	private void shop_fragment()
	{
		FragmentManager fm 	= getFragmentManager();
		ShopFragment fragment  	= new ShopFragment(); 	
		fragment.g_select_cateogry = 0;
		fm.beginTransaction()
			  .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
			  .addToBackStack(null)
			  .add(android.R.id.content, fragment, "shop_fragment")
			  .commit();
	}
//Pop DL/////////////////////////////////////////////////////////////////////////////////////
	private void show_pop_dl(final String filename)
	{
		Map<String, String> texts = new HashMap<String, String>();
		texts.put("type", "0.5");
		texts.put("message_text_align", "left");
		g_dialog = new A_DialogAlert(getActivity());
        
        g_dialog.dialog_message(getActivity(), getString(R.string.dialog_kakunin),  getString(R.string.dlc_download), getString(R.string.ok), getString(R.string.dialog_no),
        		new View.OnClickListener() {
   			public void onClick(View v)
        	{
				if (g_dialog != null) {
					g_dialog.dismiss();
				}
				pop_dl_fragment(filename);
			}
        }, null, texts);
	}
	
    private void pop_dl_fragment(String file_category)
    {    	
		// With no active network, a long toast is shown and no download dialog is created.
		ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(connectivity.getActiveNetworkInfo() == null) {
    		Toast.makeText(getActivity(), R.string.netrowktrouble, Toast.LENGTH_LONG).show();
    		return;
    	}
    	alert = new PopDLAlert(getActivity());
    	alert.dl_file = file_category;
		alert.show_dialog(getActivity());
    }
	
	/**
	 * Reads every file value from the table named by file_category and returns true only if each
	 * one exists under getFilesDir(), after replacing ".m4a" with ".ogg". It stops at the first
	 * missing file, and an empty table returns true. The table name comes from dl_files, so a
	 * matching table must exist or the query throws.
	 */
	private boolean check_file_data(String file_category)
	{ 
		MyLog.show(this, "file:"+file_category);
		
		boolean error = false;
		A_DB.check_db(getActivity());
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		
		String table_name   = file_category;
		String col_file  	= "file";
		String[] columns    = { col_file };		
		
		Cursor cursor = db.query(table_name, columns, null, null, null,  null, null);

		cursor.moveToFirst();            		        	
    	
        while (!cursor.isAfterLast()) 
	   	{        
			String file = cursor.getString(0);
			file = file.replace(".m4a", ".ogg"); 
			
	        if (A_File.returnFile(getActivity().getFilesDir() +"/"+ file) == false) {
	        	MyLog.show(this, "File not Found:"+file);
	        	error = true;
	        	break;
	        }
	        cursor.moveToNext();
	    }
	   	
        cursor.close();
        db.close();
        
        return error == false;
	}
	@Override
	public void onDestroy()
	{
		// The dialog is dismissed and the field cleared only while the dialog is still showing.
		if (alert != null) {
			if (alert.isShowing()) {
				alert.dismiss();
				alert = null;
			}
		}
		super.onDestroy();
	}
}
