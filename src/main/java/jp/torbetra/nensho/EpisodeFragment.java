/*
 * Shows the episode list for one category and, when a playable episode is tapped, opens a dialog
 * that either reports missing points or offers to start the episode. On each resume the title and
 * back button are set up, makelistView configures the list, and readListItem loads rows from the
 * episode table into EpisodeItem objects shown through an EpisodeItemAdapter. A tap goes to
 * showAlert, which reads the episode's point requirement and the player's points from two tables,
 * clears the new badge and builds the dialog. Starting an episode launches MainActivity in
 * scenario mode with the episode's index and finishes the host, which must be a TitleActivity.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpisodeFragment extends Fragment {
    private View my_view;
    /**
     * Category whose episodes are listed. makelistView reads it each time the list is built, so it
     * must be set before the fragment resumes.
     */
    public int g_select_cateogry = 0;
    /**
     * Dialog currently shown by showAlert. The start listener dismisses it through this field
     * before launching the episode.
     */
    private A_DialogAlert g_dialog;

    private TitleActivity context = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails unless the host activity is a TitleActivity. The adapter, the alert
        // inflation and nensho_start all use this reference.
        context = (TitleActivity) getActivity();

        my_view = inflater.inflate(R.layout.episode_layout, container, false);
        return my_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here instead of in onCreateView re-reads the database on every return, so
        // flags changed meanwhile, such as a cleared new badge, are shown.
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
        TextView textView = (TextView)my_view.findViewById(R.id.menu_bar_title);
        textView.setText(R.string.episode_title);

        Button return_button =  my_view.findViewById(R.id.HomeReturn);
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever this fragment covered on the back stack.
                getFragmentManager().popBackStack();
            }
        });
        makelistView();
    }



    public void makelistView() {
        listView = (ListView)my_view.findViewById(R.id.episode_view);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(false);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(false);
        listView.setLongClickable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                EpisodeItem item = (EpisodeItem) listView.getItemAtPosition(position);
                // Locked rows ignore taps; the adapter shows them with a placeholder title.
                if( item.play_ok ){
                    showAlert( item,  position,   view);
                }
            }
        });

        readListItem(g_select_cateogry);
    }

    public void readListItem(int category) {
        List<EpisodeItem> items = new ArrayList<EpisodeItem>();

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

        // Column order matters because the loop reads title, description, total_index, enabled and
        // new by positions 0, 1, 2, 3 and 5.
        Cursor cursor = db.query(
                "episode",
                new String[]{getString(R.string.tb_title), getString(R.string.tb_descriptions),"total_index","enabled","clear","new","voice_enabled"},
                "category = " + category,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            EpisodeItem item = new EpisodeItem();

            item.key_img  = false;

            // A stored new value of 0 turns the badge on; any other value turns it off.
            boolean new_f = cursor.getInt(5)==0;

            if(new_f )
                item.new_img = true;
            else
                item.new_img = false;

            item.title = cursor.getString(0);
            item.episode = cursor.getString(1);
            item.no = cursor.getInt(2);
            // The entry with index 0 never shows the new badge, whatever its stored flag says.
            if( item.no == 0)
                item.new_img  = false ;

            // enabled is compared as text, so only the exact string "0" makes the episode
            // playable. voice_enabled is looked up by name, and 0 selects the voice-enabled icon.
            item.play_ok = cursor.getString(3).equals("0");

            item.voice_enable = cursor.getInt(cursor.getColumnIndex("voice_enabled"))==0;


            items.add(item);

            cursor.moveToNext();
        }

        cursor.close();
        // The database is closed after each read; showAlert opens it again for its own queries.
        db.close();

        // Resource id 0 is passed because the adapter inflates its own row layout.
        EpisodeItemAdapter adapter = new EpisodeItemAdapter(this.context, 0, items);
        listView.setAdapter(adapter);

    }


    public void showAlert(EpisodeItem item,int position,View view){

        String title = item.title;
        String message = item.episode;
        // total_index identifies the episode in both the point lookup below and the launch in
        // nensho_start.
        int totalIndex = item.no;

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();


        Cursor cursor = db.query(
                "episode",
                new String[]{"category","point"},
                "total_index = " + totalIndex,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();

        int category = 0;
        int points = 0;

        // If no episode row matches, category and points stay 0, so any balance of 0 or more
        // counts as enough below.
        if (!cursor.isAfterLast()) {
            category = cursor.getInt(0);
            points = cursor.getInt(1);
            // Category 1 uses the point_system row of category 0, so both compare against the same
            // balance.
            if( category == 1)
                category = 0;
        }

        cursor.close();
        cursor = db.query(
                "point_system",
                new String[]{"point"},
                "point_system = " + category,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();
        int current_point  = 0;
        if (!cursor.isAfterLast()) {
            current_point = cursor.getInt(0);
        }
        cursor.close();

        // While the player has no points, the first episode shows the guide text instead of its
        // description.
        if(totalIndex==1&&current_point<1){
            message = getString(R.string.first_guide).replace("#n", "\n") ;
        }

        item.new_img = false;
        // Re-binding the tapped row's own view hides its new badge at once, without rebuilding the
        // adapter.
        listView.getAdapter().getView(position, view, listView);

        ViewGroup layout = my_view.findViewById(R.id.episode_aleart_layout);
        // Inflating with a root attaches the alert layout to that container and returns the
        // container, so the ids below are found through alert_view.
        View alert_view =  context.getLayoutInflater().inflate(R.layout.episode_alert, layout);

        TextView textview = (TextView)alert_view.findViewById(R.id.episode_message);
        TextView aleart1 = (TextView)alert_view.findViewById(R.id.episode_appendix1);
        TextView aleart2 = (TextView)alert_view.findViewById(R.id.episode_appendix2);

        // Each #n marker in the stored text becomes a line break. The guide text was already
        // converted above, so replacing again changes nothing.
        textview.setText(message.replace("#n", "\n"));

        db.close();


        Map<String, String> map = new HashMap<String, String>();
        map.put( "type","1.4");
        map.put( "message_text_align", "center");


        // Short on points: with 30 required and 12 held, the dialog shows the start text and the
        // 18 missing points, with only an OK button and no action.
        if(current_point < points ) {
            aleart1.setText(getText(R.string.episode_start));
            aleart2.setText(getText(R.string.episode_ato).toString() +(points - current_point ) + getText(R.string.episode_point).toString());
            g_dialog = new A_DialogAlert(getActivity());
            g_dialog.dialog_message(
                    getActivity(),
                    title,
                    alert_view,
                    getString(R.string.ok),
                    null,
                    null,
                    null,
                    map);
        }
        else{
            aleart1.setText("");
            aleart2.setText("");
            g_dialog = new A_DialogAlert(getActivity());
            // Enough points: the dialog gets two button labels and a listener that dismisses it
            // and starts the episode.
            g_dialog.dialog_message(
                    getActivity(),
                    title,
                    alert_view,
                    getString(R.string.ok),
                    getString(R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if(g_dialog != null)
                                g_dialog.dismiss();

                            nensho_start(totalIndex);
                        }
                    },
                    null,
                    map);
        }



        // These calls run after either dialog, so opening an episode's details is recorded even
        // when the episode cannot start yet.
        A_NenshoUtil.save_episode(context, "new", "" +totalIndex,   "-1");
        A_NenshoUtil.update_episode(context, ""  + totalIndex );

    }



    public void nensho_start(int scenario_index){

        // The list is disabled so further taps cannot open more dialogs or launches while
        // MainActivity starts.
        listView.setClickable(false);
        listView.setEnabled(false);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("scenario_mode", "scenario");
        intent.putExtra("scenario", scenario_index );
        startActivity(intent);
        // Finishing the host TitleActivity also ends this fragment, and MainActivity takes over.
        context.finish();
    }


}
