/*
 * Collection screen that lists six stamp images three to a row. Its side buttons switch to the
 * other collection screens or back to the title. Views are wired and the list is rebuilt on every
 * onResume. Every switch starts the next screen with a fade and finishes this one, so these
 * screens do not pile up on the back stack.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class StampActivity extends BaseActivity {

    private ListView listView = null;
    private StampAdapter adapter;

    // PurchaseBaseActivity saves these flags when a goal type is completed
    private final String[] stamps = {"nensho_1_stamp_sp_01.png", "nensho_1_stamp_sp_02.png", "nensho_1_stamp_sp_03.png", "nensho_1_stamp_sp_04.png", "nensho_1_stamp_sp_05.png", "nensho_1_stamp_sp_06.png"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hardware volume keys adjust the music stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come before setContentView, as the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        A_Util.getDisplaySize(this);

        A_PointSystem.change_language_mode(this);

        setContentView(R.layout.stamp_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the listeners and a new list adapter are set each time the
        // screen returns.
        view_did_load();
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

        Button button2 =  (Button)findViewById(R.id.gallary);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallary_fragment();
            }
        });

        Button button3 =  (Button)findViewById(R.id.past);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                past_fragment();
            }
        });

        makelistView();
    }

    public void makelistView(){

        listView = (ListView)this.findViewById(R.id.stamp_view);
        listView.setScrollingCacheEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setSoundEffectsEnabled(false);
        listView.setItemsCanFocus(true);

        List<GallaryItem> customs = new ArrayList<GallaryItem>();

        // Stamps are grouped three per GallaryItem: six names give rows {0,1,2} and {3,4,5}. With
        // seven, a third row would hold only index 6 and keep defaults in its other two slots.
        for(int i = 0;i < stamps.length;i+=3){
            GallaryItem custom = new GallaryItem();
            for(int j = 0;j < 3;j++){
                if(stamps.length > (i + j)){
                    custom.thumb[j] = stamps[i+j];
                    // no[] keeps each stamp's position in stamps alongside its file name.
                    custom.no[j] = i + j;
                }
            }
            customs.add(custom);
        }

        adapter = new StampAdapter(this, 0, customs);
        listView.setAdapter(adapter);
    }

    private void finish_collection(){
        open(new Intent(StampActivity.this,TitleActivity.class));
    }

    private void click_voicelist(View v){
        // The pressed button's tag goes in the "key" extra as text; an untagged button sends
        // "null".
        open(new Intent(StampActivity.this,CollectionActivity.class).putExtra("key","" + v.getTag()));
    }

    private void gallary_fragment() {
        open(new Intent(StampActivity.this,GallaryActivity.class));
    }

    private void past_fragment() {
        open(new Intent(StampActivity.this,PastActivity.class));
    }

    // 画面を切り替える
    private void open(Intent intent) {
        startActivity(intent);
        // Replaces the default transition, and must follow startActivity to take effect.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Down presses of Home and Back are consumed, so Back does not close the screen and only
        // the return button leaves. Other keys and all up events go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();

            switch (keyCode) {
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
