/*
 * Lets the user pick a target count and a time limit before a training session, showing both as
 * digit images. On each resume it reads the difficulty and the active scenario, looks up the
 * maximum count and time in a per-language plist, and restores the values last saved for the
 * category. Holding an arrow repeats count_up through a Handler every 20 ms; each step changes the
 * value by 5, and steps come faster the longer the arrow is held. Start saves the values and asks
 * the activity to begin; cancel pops the back stack.
 */
package jp.torbetra.nensho;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Map;

public class TraningSetFragment extends Fragment {

    private View my_view;
    /**
     * Keys the saved values and shifts the scenario category used for the limits; never assigned
     * in this class.
     */
    public int g_select_cateogry	= 0;
    private TitleActivity   context = null;

    /**
     * Current time and count; both start at 0 and are replaced in view_did_load before anything is
     * displayed.
     */
    public int g_time				= 0;
    public int g_count				= 0;
    /**
     * Limits overwritten from the plist on every resume; set_count and set_time clamp to them.
     */
    private int g_max_count			= 120;
    private int g_max_time			= 180;

    /**
     * Reposts count_runnable while an arrow is held; count_runnable is non-null only during a
     * press.
     */
    private Handler count_handler	= new Handler();
    private Runnable count_runnable	= null;
    /**
     * Acceleration state: count_up acts once every g_interval_skip ticks. After g_interval_count
     * reaches INTERVAL_DATA ticks, the divisor drops toward 1. SKIP_DATA is the divisor restored
     * on release.
     */
    private int g_interval_skip 	= 10;
    private final int SKIP_DATA		= 10;
    private final int INTERVAL_DATA	= 50;
    /**
     * Starts at 0, so the first press waits ten ticks (200 ms) before its first step; push_leave
     * sets it to 9, so each later press steps on its first tick.
     */
    private int g_interval_skip_count	= 0;
    private int g_interval_count		= 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context 	= (TitleActivity)getActivity();
        my_view = inflater.inflate(R.layout.traning_setting, container, false);
        return my_view;
    }
    @Override
    public void onResume() {
        super.onResume();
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

        button_enabled(true);
        set_touch();

        // Difficulty 1 selects the "soft" table; every other value, including the default 0,
        // selects "hard".
        int difficulty_no	= Integer.parseInt(A_NenshoUtil.load_profile(context, "dificult_level", "0"));
        String difficulty	= (difficulty_no == 1)? "soft" : "hard";

        int active_no	    = A_PointSystem.get_active_senario_no(context,0);
        // Category 0 maps to scenario category 1 when its active scenario is 8, otherwise to 0;
        // any other category n maps to n+1, so 2 gives 3.
        int categorie_no	= (g_select_cateogry == 0)? (active_no == 8 )? 1 : 0 : g_select_cateogry+1;

        active_no	        = A_PointSystem.get_active_senario_no(context,categorie_no);
        // Scenarios past 23 reuse entry 23's limits.
        if( active_no > 23 ){
            active_no = 23;
        }
        String language		= A_NenshoUtil.use_head(getActivity() );
        String plist_collabo= language+"_p_difficultyinformation.plist";

        Map<String, ?>	read_data		= (Map<String, ?>)A_Plist.read_plist_xml(getActivity(), language, plist_collabo, false);
        // Layout: difficulty key, then a list of scenarios, each a list of maps; only the first
        // map of the active scenario is used.
        ArrayList<ArrayList<Map<String, ?>>>	saved_data				= (ArrayList<ArrayList<Map<String, ?>>>)read_data.get(difficulty);
        ArrayList<Map<String, ?>>	scene_data	= (ArrayList<Map<String, ?>>)saved_data.get(active_no);
        MyLog.show(this,"active_no"+active_no +"  g_select_cateogry" + g_select_cateogry);

        Map<String, ?> active_map	= scene_data.get(0);

        // count and time may each be a plain string or an array; for an array the second element
        // (index 1) is taken. The text must parse as an integer.
        g_max_count     	= Integer.parseInt(arr_or_str(active_map, "count", 1 ));
        g_max_time		    = Integer.parseInt(arr_or_str(active_map, "time", 1 ));

        // The default is the current field value, and a stored value of 0 or below falls back to
        // the plist maximum.
        int count			= A_Data.loadIntData(context, "traning_count_" + g_select_cateogry, g_count);
        int time			= A_Data.loadIntData(context, "traning_time_" + g_select_cateogry, g_time);
        g_count				= ( count > 0)? count:g_max_count;
        g_time				= ( time > 0)? time:g_max_time;

        set_time();
        set_count();
    }

    /**
     * Chooses by runtime class name: an exact String is returned as is, anything else is cast to a
     * list and its index-th element returned. A missing key makes getClass throw on null.
     */
    private  String arr_or_str( Map<String, ?> active_map, String key, int index)
    {
        String data			= "0";
        Object arr_or_str	= active_map.get(key);
        MyLog.show(this, arr_or_str.getClass().getSimpleName());
        if( arr_or_str.getClass().getSimpleName().equals("String") ){
            data	= (String)arr_or_str;
        }else{
            data	= ((ArrayList<String>)arr_or_str).get(index);
        }
        return data;

    }

    private void	button_enabled(final boolean is_enabled)
    {
        // Both buttons share one listener; click_button tells them apart by tag.
        final	int[]	button_id	= {R.id.start_button, R.id.cancel_button,};
        for( int i = 0 ; i < button_id.length ; i++ ){
            ImageButton traning_button	= (ImageButton) my_view.findViewById(button_id[i]);
            if( is_enabled ){
                traning_button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick ( View v ) {
                        click_button(v);
                    }});
            }else{
                traning_button.setOnClickListener(null);
            }
        }
    }
    private void	set_touch()
    {
        final	int[]	button_id	= {R.id.count_left, R.id.count_right,R.id.time_left, R.id.time_right,};
        for( int i = 0 ; i < button_id.length ; i++ ){
            ImageButton traning_button	= (ImageButton) my_view.findViewById(button_id[i]);
            // Returning true consumes every touch, so these buttons never fire click listeners;
            // press and release drive the repeat instead.
            traning_button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        push_enter( v);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        push_leave(v);
                    }
                    return true;
                }
            });
        }

    }
    private void push_enter( final View v){
        // The runnable reposts itself through the field every 20 ms until push_leave removes it.
        count_runnable = new Runnable() {
            @Override
            public void run() {
                count_up(v);
                count_handler.postDelayed(count_runnable, 20);

            }
        };
        count_handler.postDelayed(count_runnable, 20);

    }

    private void push_leave( final View v)
    {
        if( count_runnable != null ){
            count_handler.removeCallbacks(count_runnable);
            count_runnable = null;
        }
        // Resets the acceleration so the next hold starts slow again; a skip count of 9 makes the
        // next tick wrap to 0 and step at once.
        g_interval_count = 0;
        g_interval_skip 	= SKIP_DATA;
        g_interval_skip_count    = g_interval_skip-1;;
    }

    private void	count_up(View v)
    {
        // After 50 ticks (about 1 s at 20 ms), each further tick lowers the divisor by one until
        // it reaches 1, so steps go from every 10th tick to every tick.
        if( g_interval_count == INTERVAL_DATA ){
            if( g_interval_skip > 1 ){
                g_interval_skip--;
            }
        }else{
            if( g_interval_skip > 2 ){
                g_interval_count++;
                g_interval_count %= INTERVAL_DATA+1;
            }
        }
        // Acts only when the counter wraps to 0; g_interval_skip never drops below 1, so the
        // modulo never divides by zero.
        g_interval_skip_count   = ( g_interval_skip_count + 1 ) % g_interval_skip;
        if( g_interval_skip_count > 0  ) return;
        // Left arrows raise and right arrows lower, in steps of 5. The bounds checked here are
        // looser than the plist maximum, which set_count and set_time enforce by clamping. A value
        // is lowered only while it exceeds 5.
        if( v.getId() == R.id.count_left ){
            if( g_count < 200 ){
                g_count+=5;
            }
            set_count();
        }else if( v.getId() == R.id.count_right ){
            if( g_count > 5 ){
                g_count-=5;
            }
            set_count();
        }else if( v.getId() == R.id.time_left ){
            if( g_time < 9990 ){
                g_time+=5;
            }
            set_time();
        }else if( v.getId() == R.id.time_right ){
            if( g_time > 5 ){
                g_time-=5;
            }
            set_time();
        }
    }

    private void	click_button(View v)
    {
        MyLog.show(this, "  tag" + v.getTag());
        if( v.getTag().equals("start_button") ){
            // Both buttons are disabled first so a second tap can't start the session again.
            button_enabled(false);
            // Saved twice: under category keys for the next visit to this screen, and under keys
            // without a category.
            A_Data.saveIntData(context, "traning_count_" + g_select_cateogry, g_count);
            A_Data.saveIntData(context, "traning_time_" + g_select_cateogry, g_time);
            A_Data.saveIntData(context, "traning_count", g_count);
            A_Data.saveIntData(context, "traning_time", g_time);
            context.traning_start(0);
        }else if(  v.getTag().equals("cancel_button") ){
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack();
        }
    }


    private void set_time()
    {

        // Clamp, then right-align in four characters; each character selects image t_004_0NN, with
        // a blank mapped to 10. Views are named right to left, so time_0 holds the ones digit.
        // Example: 180 gives " 180", that is t_004_010, 001, 008, 000 on time_3 through time_0.
        g_time				= (g_time > g_max_time)? g_max_time: g_time;
        String time_str		= str_right(g_time+"",4);
        for( int i = 0 ; i < 4 ; i++ ){
            int time		= 0;
            String word		= time_str.substring(i,i+1);
            time			= (word.equals(" "))? 10: Integer.parseInt(word);
            int resId 		= getResources().getIdentifier(String.format("t_004_0%02d",time), "drawable", context.getPackageName());
            int id			= getResources().getIdentifier(String.format("time_%d", 3-i), "id", context.getPackageName());
            ImageView time_view	= (ImageView)my_view.findViewById(id);
            time_view.setImageResource(resId);
        }
    }

    private void set_count(){

        // Same as set_time with three places: 45 becomes " 45", giving t_004_010, 004, 005 on
        // count_2, count_1, count_0.
        g_count				= (g_count > g_max_count)? g_max_count: g_count;
        String count_str	= str_right(g_count+"",3);
        for( int i = 0 ; i < 3 ; i++ ){
            int count		= 0;
            String word		= count_str.substring(i,i+1);
            count			= (word.equals(" "))? 10: Integer.parseInt(word);
            int resId 		= getResources().getIdentifier(String.format("t_004_0%02d",count), "drawable", context.getPackageName());
            int id			= getResources().getIdentifier(String.format("count_%d", 2-i), "id", context.getPackageName());
            ImageView count_view	= (ImageView)my_view.findViewById(id);
            count_view.setImageResource(resId);
        }
    }

    /**
     * Pads with len spaces on the left and keeps the last len characters, so "5" with len 3 gives
     * "  5", and a longer string such as "1234" keeps its rightmost part, "234".
     */
    private String str_right( String str, int len)
    {
        String blank	= "";
        for( int i = 0 ; i < len ; i++ ){
            blank		+= " ";
        }
        blank			+= str;
        return blank.substring(blank.length()-len, blank.length());

    }
}
