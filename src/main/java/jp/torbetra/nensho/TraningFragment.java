/*
 * Runs the training menu screen. On each resume it wires up the back button and four mode buttons,
 * and shows the selected character's header icon. A tap on a button whose tag is below 2 first
 * checks, through the character's voice table, that every listed .ogg file exists under the app's
 * files directory. If one is missing, the user is offered a download instead of a start. Other
 * taps go straight to traning_mode_click, which opens the settings screen, starts a session on the
 * activity, or stacks the character or costume picker fragment.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public class TraningFragment extends Fragment {

    /**
     * Root view from onCreateView; every lookup in view_did_load, set_icon and button_enabled goes
     * through it, so they can only run after onCreateView.
     */
    private View my_view;
    /**
     * Never assigned in this class; passed as is to replace_setting_fragment when mode 0 is
     * chosen.
     */
    public int g_select_cateogry	= 0;
    /**
     * Cast in onCreateView and used to switch screens and to hold the download dialog.
     */
    private TitleActivity   context = null;
    /**
     * Kept in a field so the dialog's own OK listener can dismiss it.
     */
    private A_DialogAlert g_dialog = null;
    /**
     * Voice table prefixes and download file names, parallel arrays indexed by the saved selected
     * character; that index must stay within their six entries.
     */
    private final String[] dl_dbs = {"voice_collection_0","voice_collection_1","voice_collection_2","voice_collection_3","voice_collection_4","voice_collection_5"};
    /**
     * A leading "ja_" marks a character with only one voice language; button_enabled then uses the
     * name unprefixed and forces language "ja".
     */
    private final String[] dl_files = {"_traning_0","_traning_1","_traning_2","_traning_3","ja_traning_4","ja_traning_5",};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the fragment is hosted by any activity other than TitleActivity.
        context = (TitleActivity)getActivity();
        my_view = inflater.inflate(R.layout.traning_mode_layout, container, false);
        return my_view;
    }
    @Override
    public void onResume() {
        super.onResume();
        MyLog.show(this,"onRsume");

        // Listeners, icon and text are rebuilt on every resume, so the icon is reloaded from saved
        // data whenever this screen comes back to the front.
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

        // XML定義
        TextView menu_bar_title	= (TextView) my_view.findViewById(R.id.menu_bar_title);
        menu_bar_title.setText(R.string.traning_mode_title);

        Button ReturnButton = (Button) my_view.findViewById(R.id.HomeReturn);
        ReturnButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick ( View v ) {
                FragmentManager fragmentManager = getFragmentManager();
                // Returns to whatever screen added this fragment to the back stack.
                fragmentManager.popBackStack();
            }
        });

        button_enabled(true);
        set_icon();

        // When the saved flag is true, the free-mode description is replaced by the medal text;
        // otherwise the layout's default text stays.
        if( A_Data.loadBooleanData(getActivity(), "AU_PASSPORT", false) ) {

            TextView freemode_description = (TextView) my_view.findViewById(R.id.freemode_description);
            freemode_description.setText( getString(R.string.medal_get_au) );
        }

    }

    public void set_icon(){

        // Saved character index as a string, defaulting to "0"; it is spliced directly into the
        // SQL condition below.
        String total_index		= A_Data.loadStringData( getActivity(),"selected_traning_character", "0");

        String icon				= A_DB.return_sql_result(getActivity(), "addon_1", "icon", "total_index = " + total_index);

        ImageView header_icon	= (ImageView) my_view.findViewById(R.id.header_icon);
        // The stored icon value is a drawable resource name; getIdentifier turns it into an id,
        // and returns 0 if no such drawable exists.
        header_icon.setImageResource(getResources().getIdentifier(icon, "drawable", getActivity().getPackageName()));
        header_icon.setVisibility(View.VISIBLE);

    }

    /**
     * Passing false clears each button's listener, so the four mode buttons stop reacting to taps.
     */
    public void	button_enabled(final boolean is_enabled)
    {
        final	int[]	button_id	= {R.id.traning_mode_button_0,R.id.traning_mode_button_1,R.id.traning_mode_button_2,R.id.traning_mode_button_3,};
        for( int i = 0 ; i < button_id.length ; i++ ){
            Button traning_button	= (Button) my_view.findViewById(button_id[i]);
            if( is_enabled ){
                traning_button.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick ( View v ) {
                        // Each button's tag must hold its mode number as text; a non-numeric tag
                        // makes parseInt throw.
                        int no		= Integer.parseInt(v.getTag().toString());
                        // Modes 0 and 1 need the selected character's voice files on disk before
                        // they can proceed.
                        if( no < 2 ){
                            String language		= A_NenshoUtil.get_language_head( getActivity() );
                            int total_index 	= Integer.parseInt(A_Data.loadStringData( getActivity(), "selected_traning_character" ,"0" ));

                            // Example: language head "en" and index 2 give file "en_traning_2" and
                            // table "voice_collection_2_en"; index 4 is a "ja_" entry, giving
                            // "ja_traning_4", "voice_collection_4_ja" and language "ja".
                            String pre_dl_file	= language+dl_files[total_index];
                            String db_file		= dl_dbs[total_index] +"_"+language;
                            if( dl_files[total_index].startsWith("ja_") ){
                                pre_dl_file = dl_files[total_index];
                                db_file 	= dl_dbs[total_index] +"_ja";
                                language 	= "ja";
                            }
                            // The table supplies the voice names, and the language becomes both
                            // the folder and the file prefix of each path checked.
                            boolean is_exist 	= check_file_data( db_file, language, total_index);
                            if( !is_exist ){
                                show_pop_dl(pre_dl_file);
                            }else{
                                traning_mode_click(no);
                            }
                        }else{
                            traning_mode_click(no);
                        }
                    }});
            }else{
                traning_button.setOnClickListener(null);
            }
        }
    }

    private void traning_mode_click( int no ){
        switch( no ){
            case 0:{

                MyLog.show(this, "g_select_cateogry" + g_select_cateogry);
                // runOnUiThread runs the action at once when it is called from the UI thread, as
                // click handlers are.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.replace_setting_fragment(g_select_cateogry);
                    }
                });
                break;}
            case 1:
                // Mode 1 starts a session directly with argument 1; the settings screen starts one
                // with 0.
                context.traning_start(1);
                break;
            case 2:
                click_traning_chara();
                break;
            case 3:
                click_traning_costume();
                break;
        }
    }

    private void	click_traning_chara()
    {
        // The fragment is added over android.R.id.content instead of replacing this one, and the
        // back stack entry lets popBackStack return here.
        FragmentManager	frag_manager			= getFragmentManager();
        TraningCharaFragment traning_chara_fragment	= new TraningCharaFragment();
        frag_manager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, traning_chara_fragment,"traning_chara_fragment")
                .commit();
    }
    private void	click_traning_costume()
    {
        // Same pattern as click_traning_chara, with the costume picker and its own tag.
        FragmentManager	frag_manager			= getFragmentManager();
        TraningCostumeFragment traning_costume_fragment	= new TraningCostumeFragment();
        frag_manager
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .addToBackStack(null)
                .add(android.R.id.content, traning_costume_fragment,"traning_costume_fragment")
                .commit();
    }

    private  void  show_pop_dl(final String pre_dl_file)
    {
        // With no active network there is nothing to download from, so the user gets a toast and
        // no dialog.
        ConnectivityManager	conn_manager		= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo			network_info		= conn_manager.getActiveNetworkInfo();
        if( network_info == null ){
            Toast.makeText(getActivity(), R.string.netrowktrouble, Toast.LENGTH_LONG).show();
            return;
        }
            Map<String, String> option 		= new HashMap<String, String>();
            option.put("type", "0.5");
            option.put("message_text_align", "left");

            g_dialog 		= new A_DialogAlert(getActivity());
            g_dialog.dialog_message(
                    getActivity(),
                    getString(R.string.dialog_kakunin),
                    getString(R.string.dlc_download),
                    getString(R.string.ok),
                    getString(R.string.dialog_no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            // The confirmation closes before the download dialog opens; the
                            // negative button has a null listener.
                            if( g_dialog != null )g_dialog.dismiss();
                            pop_dl_fragment(pre_dl_file);
                        }
                    }, null, option);
    }

    private   void pop_dl_fragment( String dl_file)
    {
        // The download dialog lives on the activity, and it receives the file name before
        // show_dialog is called.
        context.alert 					= new PopDLAlert(getActivity());
        context.alert.dl_file			= dl_file;
        context.alert.show_dialog( getActivity() );
    }

    /**
     * Returns true only when every voice listed in the table has its .ogg file; an empty table
     * also gives true, and the loop stops at the first missing file. Example: head "ja", index 4,
     * voice "a01" checks <filesDir>/voice/ja/traning/4/ja_a01.ogg.
     */
    private boolean check_file_data( String table, String head, int total_index){

        MyLog.show(this, "table:" + table);
        // DATABASE接続
        A_DB.check_db(getActivity() );
        SQLiteDatabase	db				= A_DB.mDbHelper.getWritableDatabase();

        // Reads every row's voice column; the table named by the caller must exist, or SQLite
        // throws.
        Cursor cursor                   = db.query(table, new String[]{"voice"}, null, null, null, null, null);


        boolean required_download     	= false;
        for( cursor.moveToFirst() ; !cursor.isAfterLast(); cursor.moveToNext()){

            String name						= cursor.getString(0);
            String file						= "voice/"+head+"/traning/"+total_index+"/"+head+"_"+name+".ogg";
            boolean isFile					= A_File.returnFile(getActivity().getFilesDir()+"/"+file);
            if( !isFile ){
                MyLog.show(this, "File not Found:" + file);
                required_download     	= true;
                break;
            }
        }
        // クローズ処理
        cursor.close();
        // DATABASE接続解除
        db.close();
        return !required_download;
    }

}
