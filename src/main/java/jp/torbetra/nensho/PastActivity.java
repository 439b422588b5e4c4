/*
 * Shows a fullscreen list of goals read from the past_data table, with a heading row before each
 * run of rows of one exercise type, plus sidebar buttons that open other screens. On each resume
 * the buttons are rebound and the list is rebuilt. makelistView configures the ListView and then
 * calls readPastData, which builds PastItem rows and passes them to a PastAdapter. Every
 * navigation starts the target activity with a fade and finishes this one, so this screen does not
 * stay on the back stack.
 */
package jp.torbetra.nensho;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView.RecyclerListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PastActivity extends BaseActivity  {
	/**
	 * Assigned in makelistView before readPastData runs, because readPastData sets the adapter on
	 * it.
	 */
	private ListView listView = null;
	private PastAdapter adapter;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         this.setVolumeControlStream(AudioManager.STREAM_MUSIC); 
		
		//フルスクリーン全画面表示で黒（ナビゲーションバーを消さない場合、真っ黒ではなくなる）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		A_Util.getDisplaySize(this);

		A_PointSystem.change_language_mode(this);
        setContentView(R.layout.past_layout);
	 }

	@Override
	public void onResume(){
		super.onResume();
		// This runs on every resume, not only after onCreate, so the list is read from the
		// database again each time the screen comes back to the front.
		view_did_load();
	}    
	@Override
	public void onPause(){
		super.onPause();
	}	
	@Override
	public void onStop(){
		super.onStop();
			
	}
		
	private void view_did_load(){
		
		Button sidebar;
		
		//ホームへ帰る
		sidebar = (Button) findViewById(R.id.HomeReturn);
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish_collection();
			}     
		});	
		
		makelistView();
		
		//サイドバーをタップして表示
		sidebar = (Button) findViewById(R.id.voice);
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				click_voicelist(v);

			}     
		});	
		
		sidebar = (Button) findViewById(R.id.gallary);
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gallary_fragment();
			}     
		});	
		
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gallary_fragment();
			}     
		});	
		sidebar = (Button) findViewById(R.id.stamp);
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stamp_fragment();

			}     
		});	
		sidebar = (Button) findViewById(R.id.past);
		sidebar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				past_fragment();

			}     
		});	
	}
		private void finish_collection(){
			startActivity(new Intent(PastActivity.this, TitleActivity.class));
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
		public void readPastData(){
			List<PastItem> data = new ArrayList<PastItem>();
			// The stored language mode picks the text column: 0 reads ja, 1 and 2 both read en,
			// and 3 reads kr. It must lie in 0..3 to index language_keys.
			int language_mode = Integer.parseInt(A_NenshoUtil.load_profile(this, "language_mode",""+A_PointSystem.get_language_mode(this)));
			String language_keys[] = {"ja","en","en","kr"};
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			// The query has no ordering clause, so the grouping below depends on the order in
			// which rows come back.
			Cursor cursor = db.query("past_data",
					new String[] {
						"past_index", "type", language_keys[language_mode], "goal", "medal"}, null, null,
						null, null, null);
			// This array is indexed by the row's type column, so types must lie in 0..5.
			String type_title[] = {
					getString(R.string.situp),
					getString(R.string.pushup),
					getString(R.string.squat),
					getString(R.string.backex),
					getString(R.string.past_app_open),
					getString(R.string.past_traning)
			};
			int last_type = -1;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int past_index = cursor.getInt(cursor.getColumnIndex("past_index"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				int goal = cursor.getInt(cursor.getColumnIndex("goal"));
				int medal = cursor.getInt(cursor.getColumnIndex("medal"));
				// A heading item (type 999, which PastAdapter draws as a header) is added whenever
				// type differs from the previous row. For example, types 0,0,1 give header, row,
				// row, header, row. A type whose rows are not next to each other gets a second
				// heading.
				if(last_type != type){
					last_type = type;
					PastItem item = new PastItem();
					item.type = 999;
					item.title = type_title[type];
					data.add(item);
				}
				
				String format_string = cursor.getString(cursor.getColumnIndex(language_keys[language_mode]));
				// The column text is a format pattern filled with goal; for example, a pattern of
				// "%d" with goal 30 yields "30".
				String title = String.format(format_string, goal);
				
				PastItem item = new PastItem();
				item.index = past_index;
				item.type = type;
				item.goal = goal;
				item.medal = medal;
				item.title = title;
				// Every row of one type gets the same count, parsed from the stored string keyed
				// by that type, with 0 as the default.
				item.count = Integer.parseInt(A_Data.loadStringData(this, "goal_count_"+type, "0"));
				
				data.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			adapter = new PastAdapter(this, 0, data);
			listView.setAdapter(adapter);
		}

		public void makelistView(){
			listView = (ListView) findViewById(R.id.past_view);
			//スクロールバーが必要ならスクロールバーのキャッシュを設定する
			listView.setScrollingCacheEnabled(false);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setClickable(false);
			listView.setFocusable(false);
			listView.setFocusableInTouchMode(false);
			listView.setSoundEffectsEnabled(false);
			listView.setItemsCanFocus(true);
		
	        
	        // When rows move to the scrap heap, this clears the image on their icon view so the
	        // recycled view no longer holds the bitmap.
	        listView.setRecyclerListener(new RecyclerListener() {
	            @Override
	            public void onMovedToScrapHeap(View view) {
	                ImageView iv = (ImageView) view.findViewById(android.R.id.icon);
	                if (iv != null) {
	                    iv.setImageBitmap(null);
	                    iv.setImageDrawable(null);
	                }
	            }
	        });
			//登録後の処理
			readPastData();
	}	

	@Override
	public void onDestroy(){
		super.onDestroy();
		System.gc();
		
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int action = event.getAction();
        
        // Back key presses are consumed here, so this screen can only be left through its buttons;
        // KEYCODE_HOME is consumed in the same way.
        if (action == KeyEvent.ACTION_DOWN) {
            final int keyCode = event.getKeyCode();
            switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
            }    
        }  
        
        return super.dispatchKeyEvent(event);
    }
  
    private void stamp_fragment(){
		startActivity(new Intent(PastActivity.this, StampActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
    }

   private void gallary_fragment(){
		startActivity(new Intent(PastActivity.this, GallaryActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
    }

    private void past_fragment(){
 		// Starts this same activity again, which reads the list from scratch.
 		startActivity(new Intent(PastActivity.this, PastActivity.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
     }

    private void click_voicelist(View view){
		Intent intent = new Intent(PastActivity.this, CollectionActivity.class);
		// The clicked button's tag is sent as the "key" extra through string concatenation, so a
		// missing tag is sent as "null".
		intent.putExtra("key", ""+view.getTag());
		startActivity(intent);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
   }
