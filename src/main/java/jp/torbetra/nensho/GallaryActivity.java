/*
 * Runs the gallery screen, a three-column grid of event thumbnails. Each image unlocks when the
 * episode named by its level column is cleared. Each resume rebuilds the grid: view_did_load wires
 * the buttons, reads still_collection and fills the slot arrays and the unlocked-image list, then
 * makelistView and readGallaryItem pack the slots into GallaryItem rows for GallaryAdapter.
 * Tapping an unlocked thumbnail fills the static image_arr and selected_no and adds a
 * GallaryPageFragment on top, which removeGallary takes off again by tag. The other buttons go to
 * the title, collection, stamp or past screens, and each one finishes this activity.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class GallaryActivity extends BaseActivity implements GallaryListener{

    private static final String TAG_FRAGMENT = "gallary_page_fragment";

    private ListView listView = null;
    private GallaryAdapter adapter;
    private TitleActivity context = null;

    /**
     * Parallel arrays indexed by slot number, which follows the row order of still_collection.
     * GallaryAdapter puts the same slot number on each image view as its tag.
     */
    private String[] thum = new String[0];
    private boolean[] enabled;
    /**
     * For an unlocked slot, its position among the unlocked images only, which is its index in
     * image_arr_tmp.
     */
    private int[] tag;

    /**
     * These are public static, so the chosen position and the image lists outlive this instance
     * and other classes can reach them.
     */
    public static int selected_no;
    public static ArrayList<String> image_arr = new ArrayList<String>();
    /**
     * Full-size paths of the unlocked images in row order, rebuilt on each resume.
     */
    public static ArrayList<String> image_arr_tmp = new ArrayList<String>();

    /**
     * A single listener instance serves every thumbnail; the view's tag tells which slot was
     * tapped.
     */
    private View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            on_photo_click(v);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);



        A_Util.getDisplaySize(this);

        A_PointSystem.change_language_mode(this);



        setContentView(R.layout.gallary_layout);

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

    private void view_did_load () {

        Button return_button =  (Button)findViewById(R.id.HomeReturn);

        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish_collection();
            }
        });

        Button button1 =  (Button)findViewById(R.id.voice);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_voicelist( v );
            }
        });

        Button button2 =  (Button)findViewById(R.id.stamp);

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stamp_fragment();
            }
        });

        Button button3 =  (Button)findViewById(R.id.past);

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                past_fragment();
            }
        });

        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        Cursor cursor = db.query(
                "still_collection",
                new String[]{"image", "thum","level"},
                null,
                null,
                null,
                null,
                null
        );

        cursor.moveToFirst();
        int count = 0;
        // The arrays are replaced only when the table has rows; with no rows they keep whatever
        // they held before.
        if(!cursor.isAfterLast()) {

            count = cursor.getCount();
            thum = new String[count];
            tag = new int[count];
            enabled = new boolean[count];

            int cnt = 0;
            int index = 0;
            image_arr_tmp.clear();
            while(!cursor.isAfterLast()) {

                // level holds an episode's total_index, and the image unlocks only when that
                // episode's clear value reads "0".
                String key = A_DB.return_sql_result(this,"episode",   "clear","total_index="+cursor.getInt(2)    );
                if( key.equals("0") ) {
                    String filename = "gfx/event/"+ cursor.getString(0) + ".jpg";
                    thum[index] = "gfx/event/thumb/" + cursor.getString(0) + ".jpg";

                    image_arr_tmp.add( filename);
                    // Example: with slots 0 and 2 unlocked and slot 1 locked, tag[0] is 0 and
                    // tag[2] is 1, matching their places in image_arr_tmp.
                    tag[index] = cnt;
                    enabled[index] = true;
                    cnt++;
                }
                else{
                    enabled[index] = false;
                    // A locked slot still gets a thumbnail, a fixed placeholder image, but it has
                    // no entry in the full-size list.
                    thum[index] = "gfx/event/thumb/"+"cs_002"+".png";
                }
                index++;

                cursor.moveToNext();

            }
        }
        cursor.close();
        db.close();

        makelistView();

    }

    private void finish_collection(){
        Intent intent_title = new Intent(GallaryActivity.this,TitleActivity.class);
        startActivity(intent_title);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }


    private void on_photo_click(View view) {
        // The tag is the slot number set by GallaryAdapter; taps on locked slots are ignored.
        if(!enabled[Integer.parseInt(view.getTag().toString())])
            return;

        image_arr.clear();

        // image_arr holds 100 back-to-back copies of the unlocked list. With 4 unlocked images it
        // has 400 entries, and tag 2 gives selected_no 2 + 4*50 = 202, the same image in copy 50.
        for(int i = 0;i<100;i++){
            for(String file:image_arr_tmp){
                image_arr.add( file);
            }

        }

        // Start from the middle copy of the repeated image list.
        selected_no =  tag[Integer.parseInt(view.getTag().toString())] + image_arr_tmp.size()*50;

        Log.v("Comment","" + selected_no);

        gallary_page_fragment();

    }

    private void Ansync_readFile(){

        // readGallaryItem runs in onPostExecute on the main thread, after makelistView has
        // returned.
        new AsyncTask<String, Void, String>() {

            @Override
            protected void onPostExecute(String result) {
                readGallaryItem();
            }

            @Override
            protected String doInBackground(String... name) {

                return null;

            }

        }.execute("async world");
    }

    public void readGallaryItem() {

        List<GallaryItem> customs = new ArrayList<GallaryItem>();


        // Slots are packed three per row. For example, 7 thumbnails give rows starting at 0, 3 and
        // 6, and the last row's second and third slots are null, so the adapter blanks them.
        for(int i = 0;i < thum.length;i+=3){
            GallaryItem custom = new GallaryItem();

            custom.listener = listener;
            for(int j = 0;j < 3;j++){
                if(thum.length > (i + j)){
                    custom.thumb[j] = thum[i+j];
                    custom.no[j] = i + j;
                }
                else{
                    custom.thumb[j] = null;
                }
            }

            customs.add(custom);

        }

        adapter = new GallaryAdapter(this, 0, customs);
        listView.setAdapter(adapter);

    }



    public void makelistView(){

        listView = (ListView)this.findViewById(R.id.gallary_view);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);

        // When a row leaves the screen, the image on its android.R.id.icon view, if it has one, is
        // cleared.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {

                ImageView imageView = (ImageView) view
                        .findViewById(android.R.id.icon);
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                    imageView.setImageDrawable(null);
                }
            }
        });

        Ansync_readFile();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the images held by ImageCache when the activity is destroyed.
        ImageCache.removeAllImage();
        System.gc();

    }

    private void gallary_page_fragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft;
        Fragment newFragment = new GallaryPageFragment();
        // Fade animations are set for entering, exiting and popping the back stack.
        ft = fm.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // The fragment is added over the whole content area under TAG_FRAGMENT, which
        // removeGallary uses to find it again.
        ft.addToBackStack(null).add(android.R.id.content, newFragment, TAG_FRAGMENT).commit();
    }

    @Override
    public void removeGallary() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(TAG_FRAGMENT);
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f).commit();
    }


    private void click_voicelist(View v){

        Intent intent = new Intent(GallaryActivity.this,CollectionActivity.class);

        // The button's tag is passed as the key extra; a missing tag becomes the string "null".
        intent.putExtra("key","" + v.getTag());

        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            // Back and Home key presses that reach the activity are consumed, so leaving works
            // only through the on-screen buttons.
            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void stamp_fragment() {
        Intent intent_title = new Intent(GallaryActivity.this,StampActivity.class);
        startActivity(intent_title);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void past_fragment() {
        Intent intent_title = new Intent(GallaryActivity.this,PastActivity.class);
        startActivity(intent_title);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
