/*
 * Debug screen for viewing and overwriting values the game has stored. On each resume it first
 * adds 10000 to the stored "medal" profile value. It then fills edit fields from the point_system
 * table, the medal profile entry and the goal_count_0..goal_count_5 strings, and sets seven
 * toggles from stored booleans. Pressing a toggle saves its state right away, opens or closes a
 * fixed range of episode numbers, and then refreshes episodes. Field edits are written back only
 * when the home button is pressed, which then refreshes the point system and pops this fragment
 * off the back stack.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class DebugFragment extends Fragment
{    
    public int                g_select_cateogry 			= 0;
    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it, so
     * view_did_load and return_home depend on onCreateView having run first.
     */
    private View  			  my_view 					= null;  
    /**
     * Hosting activity cast to TitleActivity in onCreateView, so attaching this fragment to any
     * other activity type throws ClassCastException. It is used here only to re-read the medal
     * count.
     */
    private TitleActivity 	  context               	= null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = (TitleActivity) getActivity();
		my_view = inflater.inflate(R.layout.debug, container, false);
		return my_view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();       
        MyLog.show(this, "onRsume");
        // The whole screen is rebuilt on every resume, not once at creation. Listeners are
        // reattached and fields are reloaded from storage each time, and the 10000-medal increment
        // in view_did_load is applied again.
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
		private
	*/

    private void view_did_load()
    {
    	// Reads the stored medal count as text (default "0"), adds 10000 and saves it back before
    	// any field is filled, so the medal field shows the raised value. For example, a stored
    	// 250 becomes 10250. parseInt throws NumberFormatException if the stored text is not an
    	// integer.
    	int medal = Integer.parseInt(A_NenshoUtil.load_profile(getActivity(), "medal", "0"));
    	medal+= 10000;
    	A_NenshoUtil.save_profile(getActivity(), "medal", ""+medal);
    	
        TextView view   = (TextView) my_view.findViewById(R.id.menu_bar_title);
        view.setText("Debug Mode");
        

        {
        	// The home button is the only path that writes the edited fields back; see
        	// return_home.
        	Button button = (Button) my_view.findViewById(R.id.HomeReturn);
        	button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
            	return_home();                            
            }
            });
        }

        /*point*/
        {
        	// The six episode fields map to point_system ids 0, 2, 3, 4, 1000 and 1100 (there is
        	// no id 1). return_home writes them back with the same mapping, so both places must
        	// change together.
        	EditText text0 = (EditText)my_view.findViewById(R.id.episode_0);
        	EditText text2 = (EditText)my_view.findViewById(R.id.episode_2);
        	EditText text3 = (EditText)my_view.findViewById(R.id.episode_3);
        	EditText text4 = (EditText)my_view.findViewById(R.id.episode_4);
        	EditText text5 = (EditText)my_view.findViewById(R.id.episode_5);
        	EditText text6 = (EditText)my_view.findViewById(R.id.episode_6);
        	EditText text7 = (EditText)my_view.findViewById(R.id.medal_count);
        	
        	text0.setText(""+get_point(0));
        	text2.setText(""+get_point(2));
        	text3.setText(""+get_point(3));
        	text4.setText(""+get_point(4));
        	text5.setText(""+get_point(1000));
        	text6.setText(""+get_point(1100));

            // Re-read after the increment at the top, so the field shows the value that was just
            // saved.
            medal = Integer.parseInt(A_NenshoUtil.load_profile(context, "medal", "0"));
        	text7.setText(""+medal);
        	
        	// Each field hides the soft keyboard when it loses focus. The seven listeners below
        	// are identical apart from the field they are attached to.
        	text0.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    
        	
        	text7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // hide virtual keyboard
                        InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });    

        }
        {
        	
        	// All seven toggles share click_toggle, which tells them apart by the integer in each
        	// button's tag, not by view id. Each tag must therefore parse as an int.
        	ToggleButton button = (ToggleButton)my_view.findViewById(R.id.toggle_0);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
                    click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_1);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_2);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_3);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_4);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_5);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
        	
        	 button = (ToggleButton)my_view.findViewById(R.id.toggle_6);
        	button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
	            {
	                click_toggle((ToggleButton)v);
	            }
	        });
   
        }
        {
        	// Checked state comes from the booleans toggle_0..toggle_6, default off, which
        	// click_toggle saves. setChecked does not fire the OnClickListeners set above, so
        	// restoring state here does not reopen or close any episodes.
        	ToggleButton button = (ToggleButton)my_view.findViewById(R.id.toggle_0);
        	button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_0", false));
        	/*0*/
        	button = (ToggleButton)my_view.findViewById(R.id.toggle_1);
        	button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_1", false));
        	/*1*/
        	button = (ToggleButton)my_view.findViewById(R.id.toggle_2);
        	button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_2", false));
        	/*2*/
        	button = (ToggleButton)my_view.findViewById(R.id.toggle_3);
        	button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_3", false));
        	/*3*/
        	button = (ToggleButton)my_view.findViewById(R.id.toggle_4);
        	button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_4", false));
        	/*4*/
            button = (ToggleButton)my_view.findViewById(R.id.toggle_5);
            button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_5", false));
            /*1000*/
            button = (ToggleButton)my_view.findViewById(R.id.toggle_6);
            button.setChecked(A_Data.loadBooleanData(this.getActivity(), "toggle_6", false));
            /*1100*/
            
        }
        /*past_text*/
        {
        	// Goal counts are stored as strings under goal_count_0..goal_count_5 and shown
        	// unchanged (default "0"). return_home parses them back through to_int.
        	EditText	text0 = (EditText)my_view.findViewById(R.id.past_text0);
        	EditText	text1 = (EditText)my_view.findViewById(R.id.past_text1);
        	EditText	text2 = (EditText)my_view.findViewById(R.id.past_text2);
        	EditText	text3 = (EditText)my_view.findViewById(R.id.past_text3);
        	EditText	text4 = (EditText)my_view.findViewById(R.id.past_text4);
        	EditText	text5 = (EditText)my_view.findViewById(R.id.past_text5);
        	
        	text0.setText(A_Data.loadStringData(this.getActivity(), "goal_count_0", "0"));
        	text1.setText(A_Data.loadStringData(this.getActivity(), "goal_count_1", "0"));
        	text2.setText(A_Data.loadStringData(this.getActivity(), "goal_count_2", "0"));
        	text3.setText(A_Data.loadStringData(this.getActivity(), "goal_count_3", "0"));
        	text4.setText(A_Data.loadStringData(this.getActivity(), "goal_count_4", "0"));
        	text5.setText(A_Data.loadStringData(this.getActivity(), "goal_count_5", "0"));
        }
    }
    
    /**
     * Returns the point column of the point_system row whose point_system column equals the given
     * id. It returns 0 when no row matches, because an empty cursor reports isAfterLast right
     * after moveToFirst. The loop breaks after reading one row, so only the first match is used.
     * The database is closed before returning.
     */
    private int get_point(int point_system)
    {
    	int ret = 0;
    	SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		
		String table_name   = "point_system";
		String col_point  	= "point";
		String[] columns    = { col_point };	
		// The id is an int concatenated straight into the where clause, e.g. 1000 gives
		// "point_system = 1000".
		String where_clause = "point_system = " + point_system;
		
		Cursor cursor = db.query(table_name, columns, where_clause, null, null,  null, null);

		cursor.moveToFirst();            		        	
    	
	   	while (!cursor.isAfterLast()) 
	   	{        
	   		ret = cursor.getInt(0);        			    
	   		break;
	    }
    	
    	cursor.close();
        db.close();
    	return ret;
    }
    
    /**
     * Empty text gives 0. Any other non-integer text, such as spaces, a sign with no digits, or a
     * value beyond int range, throws NumberFormatException out of return_home.
     */
    private int to_int(EditText text)
    {
    	String str = text.getText().toString();
    	return str.length() == 0 ? 0 : Integer.parseInt(str);
    }
    
    private void return_home()
    {   
    	{
    		EditText text0 = (EditText)my_view.findViewById(R.id.episode_0);
    		EditText text2 = (EditText)my_view.findViewById(R.id.episode_2);
    		EditText text3 = (EditText)my_view.findViewById(R.id.episode_3);
    		EditText text4 = (EditText)my_view.findViewById(R.id.episode_4);
    		EditText text5 = (EditText)my_view.findViewById(R.id.episode_5);
    		EditText text6 = (EditText)my_view.findViewById(R.id.episode_6);
    		EditText text7 = (EditText)my_view.findViewById(R.id.medal_count);
    		
    		
        	// All six episode values are parsed before any is saved, so a bad episode field stops
        	// this block before anything is written. The medal field is parsed only after the six
        	// point saves, so a bad medal value leaves those saves in place.
        	int point0 = to_int(text0);
        	int point2 = to_int(text2);
        	int point3 = to_int(text3);
        	int point4 = to_int(text4);
        	int point5 = to_int(text5);
        	int point6 = to_int(text6);
        	
        	// Keys are the point_system ids as strings. Values are the parsed ints turned back
        	// into text, so a field holding "007" is saved as "7".
        	A_NenshoUtil.save_point_system(getActivity(), "0", ""+point0);
        	A_NenshoUtil.save_point_system(getActivity(), "2", ""+point2);
        	A_NenshoUtil.save_point_system(getActivity(), "3", ""+point3);
        	A_NenshoUtil.save_point_system(getActivity(), "4", ""+point4);
        	A_NenshoUtil.save_point_system(getActivity(), "1000", ""+point5);
        	A_NenshoUtil.save_point_system(getActivity(), "1100", ""+point6);
        	
        	A_NenshoUtil.save_profile(getActivity(), "medal", ""+to_int(text7));
    	}
    	
    	/*past*/
    	{
        	EditText	text0 = (EditText)my_view.findViewById(R.id.past_text0);
        	EditText	text1 = (EditText)my_view.findViewById(R.id.past_text1);
        	EditText	text2 = (EditText)my_view.findViewById(R.id.past_text2);
        	EditText	text3 = (EditText)my_view.findViewById(R.id.past_text3);
        	EditText	text4 = (EditText)my_view.findViewById(R.id.past_text4);
        	EditText	text5 = (EditText)my_view.findViewById(R.id.past_text5);
        	
        	// As above, all six counts are parsed before any is saved, so a non-numeric count
        	// leaves every goal_count key as it was.
        	int count0 = to_int(text0);
        	int count1 = to_int(text1);
        	int count2 = to_int(text2);
        	int count3 = to_int(text3);
        	int count4 = to_int(text4);
        	int count5 = to_int(text5);
        	
        	A_Data.saveStringData(this.getActivity(), "goal_count_0", ""+count0);
        	A_Data.saveStringData(this.getActivity(), "goal_count_1", ""+count1);
        	A_Data.saveStringData(this.getActivity(), "goal_count_2", ""+count2);
        	A_Data.saveStringData(this.getActivity(), "goal_count_3", ""+count3);
        	A_Data.saveStringData(this.getActivity(), "goal_count_4", ""+count4);
        	A_Data.saveStringData(this.getActivity(), "goal_count_5", ""+count5);

        	
    	}

    	// Called only after every value has been written. The back stack is then popped, which
    	// removes this fragment and shows the one below it.
    	A_NenshoUtil.update_point_system(getActivity());
    	FragmentManager fm 	= getFragmentManager();
		fm.popBackStack();
    }
    
    /**
     * Maps the button's tag to the boolean key toggle_<tag> and an inclusive episode range: 0
     * gives 1..8, 1 gives 9..11, 2 gives 12..15, 3 gives 16..19, 4 gives 20..23, 5 gives
     * 1000..1059 and 6 gives 1100..1159. The checked state saved is the one after the click has
     * flipped it. Any other tag value saves nothing but still triggers the episode refresh.
     */
    public void click_toggle(ToggleButton button) 
    {
		// getTag() must be non-null and numeric, or this line throws before anything is saved.
		int button_no = Integer.parseInt(button.getTag().toString());
		if (button_no == 0)
		{
			A_Data.saveBooleanData(this.getActivity(), "toggle_0", button.isChecked());
			scenario_open(1,8,button.isChecked());
		} 
		else if (button_no == 1)
		{
			A_Data.saveBooleanData(this.getActivity(), "toggle_1", button.isChecked());
			scenario_open(9,11,button.isChecked());
		}
		else if (button_no == 2)
		{
			A_Data.saveBooleanData(this.getActivity(), "toggle_2", button.isChecked());
			scenario_open(12,15,button.isChecked());
		}
		else if (button_no == 3)
		{
			A_Data.saveBooleanData(this.getActivity(), "toggle_3", button.isChecked());
			scenario_open(16,19,button.isChecked());
		}
		else if (button_no == 4)
		{
			A_Data.saveBooleanData(this.getActivity(), "toggle_4", button.isChecked());
			scenario_open(20,23,button.isChecked());
		}
		else if (button_no == 5)
        {
            A_Data.saveBooleanData(this.getActivity(), "toggle_5", button.isChecked());
            scenario_open(1000, 1059, button.isChecked());
        }
         else if (button_no == 6)
         {
             A_Data.saveBooleanData(this.getActivity(), "toggle_6", button.isChecked());
             scenario_open(1100, 1159, button.isChecked());
         }
		// Runs after whichever branch ran, so episode data is refreshed once after every toggle
		// press.
		A_NenshoUtil.update_episode(getActivity());
    }
    
    /**
     * Writes both the enabled and clear values for every episode number from start_sce to end_sce
     * inclusive: "0" when opening, "-1" when closing. For example, (9, 11, true) writes "0" to
     * both for episodes 9, 10 and 11. If start is greater than end, nothing is written.
     */
    private void scenario_open(int start_sce, int end_sce, boolean open)
    {
    	for (int i = start_sce; i <= end_sce; ++i) 
    	{	
    		MyLog.show(this, "No."+i);
    		A_NenshoUtil.save_episode(getActivity(), "enabled", ""+i, (open? "0" : "-1"));
    		A_NenshoUtil.save_episode(getActivity(), "clear", ""+i, (open? "0" : "-1"));

		}
    	
		
    }
}
