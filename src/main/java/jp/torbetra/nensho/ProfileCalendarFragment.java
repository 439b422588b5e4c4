/*
 * Shows a month calendar and a graph of training counts and calories read from the
 * traning_timestamp table. onCreateView inflates the layout, and each onResume runs view_did_load,
 * which wires the buttons, sets the date to today and builds the calendar and then the graph. The
 * fields yyyy, MM (0-based), dd, day_mode and type_mode hold the current selection and are shared
 * by every handler. Month arrows change yyyy and MM and rebuild only the calendar. Day cells,
 * range buttons and type buttons change dd, day_mode or type_mode and redraw only the graph.
 */
package jp.torbetra.nensho;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProfileCalendarFragment extends Fragment  {
	private View my_view;
	private TitleActivity context = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host activity to be a TitleActivity, or it throws
		// ClassCastException.
		context = (TitleActivity) getActivity();
		my_view = inflater.inflate(R.layout.calendar_layout, container, false);
		return my_view;
	}
	@Override
	public void onResume() {
		super.onResume();
        
		MyLog.show(this, "onResume");
		// This runs on every resume, so listeners are set again and the calendar goes back to the
		// current month, while day_mode and type_mode keep their last values.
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

private	void view_did_load() {
		TextView title = (TextView)my_view.findViewById(R.id.menu_bar_title);
			title.setText(R.string.profile_title);
			Button r_btn = (Button)my_view.findViewById(R.id.HomeReturn);
			Button r_btn2 = (Button)my_view.findViewById(R.id.user_prof);
			r_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is saved before the pop. The pop is inclusive, so it removes the
					// first back stack entry and everything above it, which needs at least one
					// entry on the stack.
					A_Data.saveStringData(getActivity(),"profile_change","YES");
					getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			});

		r_btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes only the top back stack entry.
				getFragmentManager().popBackStack();
			}
		});

		SimpleDateFormat fm = new SimpleDateFormat("yyyyMM");
		SimpleDateFormat fm2 = new SimpleDateFormat("dd");
		Calendar c = Calendar.getInstance();
		// today holds only year and month, which make_calendar parses. dd takes today's day of
		// month, so the graph first ends on today.
		String today = fm.format(c.getTime());
		dd = Integer.parseInt(fm2.format(c.getTime())) ;
		
		 getActivity().runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
					// make_calendar has to run first, because it sets the yyyy and MM that
					// draw_graph uses as its end date.
					make_calendar(today);
		    		draw_graph() ;			 
			 }
		 });
		
		ImageButton left_butt = (ImageButton)my_view.findViewById(R.id.left_click);
		left_butt.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				left_click();
			}
		});
		ImageButton right_butt = (ImageButton)my_view.findViewById(R.id.right_click);
		right_butt.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				right_click();
			}
		});

		// The tags of these five buttons are parsed into day_mode, so they must be 0 to 4 to index
		// day_max and the range labels.
		int [] day_buton  = {R.id.day0,R.id.day1,R.id.day2,R.id.day3,R.id.day4};

		for(int i=0; i < 5; i++) {
			int id = day_buton[i];
			Button b2 = (Button)my_view.findViewById(id);
			b2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				click_day(v);
			}
			});
		}

		int [] type_button  = {
				R.id.type_all,R.id.type2,R.id.type3,R.id.type4,R.id.type5,
				};
		for(int i=0; i < type_button.length; i++) {
			Button b6 = (Button)my_view.findViewById(type_button[i]);
			b6.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				click_type(v);
			}
			});
		}
		Button ver_type  = (Button)my_view.findViewById(R.id.type_one);
		ver_type.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				click_type_one((Button)v);
			}
		});

		ImageButton shosai  = (ImageButton)my_view.findViewById(R.id.shosai_click);
		shosai.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				shosai_click((ImageButton)v);
			}
		});
	}


/**
 * Index into day_max: 5, 10, 30 or 180 days, or one year when it is 4.
 */
int day_mode = 0;
	public void click_day(View v) {
		int [] day_buton  = {R.id.day0,R.id.day1,R.id.day2,R.id.day3,R.id.day4};
		for(int i=0; i < day_buton.length; i++) {
			Button b2 = (Button)my_view.findViewById(day_buton[i]);
			b2.setEnabled(true);
			// All range buttons are first reset to enabled and teal, then the clicked one is
			// disabled and whitened, which marks it as the single selection.
			b2.setTextColor(Color.rgb(118, 196, 199));
		}
		Button b1 = (Button)v;
		b1.setEnabled(false);
		b1.setTextColor(Color.WHITE);
		day_mode = Integer.parseInt(v.getTag().toString());
		draw_graph();
	}
	public void draw_graph() {

			// Covers day_cnt days that end on yyyy/MM/dd. The loop steps the date back day_cnt
			// days and then adds one day before each query. For example, with day_mode 0 and the
			// 10th selected, the labels run from the 6th to the 10th.
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(yyyy, MM, dd);
			SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
			if(day_mode == 4) {
				// 1年
				Calendar prev_year = Calendar.getInstance();
				prev_year.clear();
				prev_year.set(yyyy-1, MM, dd);
				// The year length is the millisecond gap to the same date one year earlier,
				// converted to whole days: 365, or 366 when the span crosses 29 February. It
				// overwrites day_max[4] before that entry is used.
				long i = day.getTimeInMillis() - prev_year.getTimeInMillis();
				i /= 1000;
				i /= 60;// 分
				i /= 60;// 時
				i /= 24;// 日
				day_max[day_mode] = (int)i;
				day.add(Calendar.DAY_OF_MONTH,-day_max[day_mode]);
			}
			else {
				day.add(Calendar.DAY_OF_MONTH,-day_max[day_mode]);
			}
			int day_cnt = day_max[day_mode];
			String [] labels = new String[day_cnt];
			int [] healthy = new int[day_cnt];
			int [] healthy2 = new int[day_cnt];
			float  sum = 0;
			int  sum2 = 0;
            // One connection serves every per-day query and is closed after the loop.
            SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
             
    		int tr_mode=  type_mode;
    		String where = " traning_mode = " + tr_mode;
    		// 99 means all training types, so the query has no WHERE filter.
    		if(tr_mode == 99 ) {
    			where = null;
    		}
			for(int i=0; i < day_cnt; i++ ) {
				day.add(Calendar.DAY_OF_MONTH,1);
				labels[i] = fm.format	(day.getTime());
				// Rows are grouped by time_group, and HAVING keeps only the group for this date,
				// so there is at most one row. Column 1 is the count sum and column 2 is the
				// calorie sum.
				Cursor cursor=db.query("traning_timestamp"
						,new String[]{"time_group","sum(traning_count)","sum(traning_cal)"}
						,where
						,null
						,"time_group","time_group = '"+labels[i]+"'", null
						);
				cursor.moveToFirst();
				// Days with no rows stay at zero in both arrays.
				healthy[i] = 0;
				healthy2[i] = 0;
				if(!cursor.isAfterLast()) {
					// Calories are truncated to int for the graph, while sum keeps the float value
					// for the text total.
					healthy[i] = (int)cursor.getFloat(2);
					healthy2[i] = cursor.getInt(1);
					sum += cursor.getFloat(2);
					sum2 += cursor.getInt(1);
				}
				cursor.close();
			}
			db.close();
			//リザルト
			TextView kaisu = (TextView)my_view.findViewById(R.id.shosai_kaisu);
			TextView cal = (TextView)my_view.findViewById(R.id.shosai_cal);
			// The label order matches day_max, so radio[day_mode] names the same range that was
			// queried.
			String [] radio = new String[] {
			getString(R.string.day_5)
			,getString(R.string.day_10)
			,getString(R.string.day_30)
			,getString(R.string.day_180)
			,getString(R.string.day_year)
			};
			kaisu.setText(
			sum2+getString(R.string.kaisu)+"/"+radio[day_mode]
			);
			cal.setText(
					String.format("%.1f", sum)+ getString(R.string.kcal)+"/"+radio[day_mode]
			);
			float w = TitleActivity.g_disp_w;
			// Scales a 640-wide layout to the display width. For example, a 1080-pixel width gives
			// koef 1.6875 and a bitmap 742 pixels high.
			float koef =  w / 640f;
			Bitmap bm = Bitmap.createBitmap((int)TitleActivity.g_disp_w, (int)(440f*koef),Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bm);
		    // キャンパスを白に塗りつぶす
		    canvas.drawColor(Color.WHITE);
		    // Paintオブジェクトを生成
		    Paint paint = new Paint();
		    // グラフを作成		    
		    paint.setColor(Color.BLACK);
		    paint.setStrokeWidth(1);
		    paint.setStyle(Style.FILL);
		    paint.setAntiAlias(true);		    
		    // GraphView gets the bitmap's full size and the same koef, then draws the labels,
		    // calorie array and count array onto this canvas.
		    GraphView  g = new GraphView(getActivity(),0,0,bm.getWidth(), bm.getHeight(),koef);
		    g.draw_graph(canvas, paint,labels, healthy, healthy2,0);
			ImageView iv = (ImageView)my_view.findViewById(R.id.graph_image);
			// The finished bitmap replaces whatever graph_image showed before.
			iv.setImageBitmap(bm);
	}

	/**
	 * 99 selects all types. Other values come from the type button tags and are compared with
	 * traning_mode.
	 */
	int type_mode = 99;
	/**
	 * 運動種類
	 * @param v
	 */
	public void click_type(View v) {
		int [] type_button  = {
				R.id.type_all,R.id.type2,R.id.type3,R.id.type4,R.id.type5,
				};
		// Same selection pattern as click_day: reset all five, then mark the clicked one.
		for(int i=0; i < type_button.length; i++) {
			Button b4 = (Button)my_view.findViewById(type_button[i]);
			b4.setEnabled(true);
			b4.setTextColor(Color.rgb(118, 196, 199));
		}
		Button b2 = (Button)v;
		b2.setEnabled(false);
		b2.setTextColor(Color.WHITE);
		type_mode = Integer.parseInt(v.getTag().toString());
		// 全種類ならメニューを閉じる
		if(type_mode == 99) {
			View row = my_view.findViewById(R.id.excersize_menu);
			row.setVisibility(View.GONE);
			// With all types chosen, the single-type toggle is re-enabled so the menu can be
			// opened again.
			Button b3 = (Button)my_view.findViewById(R.id.type_one);
			b3.setEnabled(true);
			b3.setTextColor(Color.rgb(118, 196, 199));
		}

		draw_graph();
	}
	/**
	 * 種類別メニューを開く
	 * @param bt
	 */
	private void click_type_one(Button bt) {
		View row = my_view.findViewById(R.id.excersize_menu);
		row.setVisibility(View.VISIBLE);
		Button b1 = (Button)my_view.findViewById(R.id.type_all);
		b1.setEnabled(true);
		b1.setTextColor(Color.rgb(118, 196, 199));
		bt.setEnabled(false);
		bt.setTextColor(Color.WHITE);
		// Opening the menu selects type2 by default. click_type then sets type_mode and redraws
		// the graph.
		Button b2 = (Button)my_view.findViewById(R.id.type2);
		click_type(b2);
	}

/**
 * MM is 0-based, as Calendar uses. dd is the selected day of month and the graph's last day.
 */
int yyyy,MM,dd;
	/**
	 * The 1 at index 4 is replaced with the year's day count in draw_graph before it is read.
	 */
	private final int [] day_max = new int [] {5,10,30,180,1};
	
	public void right_click() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Starting from day 1 keeps the month step from spilling into the next month, as the 31st
		// plus one month would. Calendar rolls December over into January of the next year. dd is
		// left unchanged and the graph is not redrawn.
		c.set(yyyy, MM, 1);
		c.add(Calendar.MONTH,1);
		yyyy = c.get(Calendar.YEAR);
		MM = c.get(Calendar.MONTH);
		set_calendar();
		
	}
	public void left_click() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yyyy, MM, 1);
		// Mirrors right_click: January minus one month becomes December of the previous year.
		c.add(Calendar.MONTH,-1);
		yyyy = c.get(Calendar.YEAR);
		MM = c.get(Calendar.MONTH);
		set_calendar();
	}
	public void cal_click(View v) {
		// Blank cells carry a null tag or "-1", and clicks on them are ignored. Any other tag is
		// the day number in the displayed month.
		if(v.getTag() == null) return ;
		int day = Integer.parseInt(v.getTag().toString());
		if(day == -1) return ;
		dd = day;
		draw_graph();
	}
	private final String [] month_of_year = new String[] { 
	"January","February","March","April","May","June"
	,"July","August","September","October","November","December"
	};
	/**
	 * Only rows 0 to 5 are filled by set_calendar.
	 */
	String[][] day_map = new String[7][7];
	public void make_calendar(String yyyymmdd ) {
		// パース

		yyyy = Integer.parseInt(yyyymmdd.substring(0, 4));
		MM = Integer.parseInt(yyyymmdd.substring(4, 6))-1; // 月は0始まり
		set_calendar();
	}
	/**
	 * One listener is shared by all 42 calendar cells.
	 */
	private OnClickListener cal_click = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			cal_click(v);
		}
	};

	private void set_calendar(){
		Calendar c_ = Calendar.getInstance();
		c_.clear();
		c_.set(yyyy, MM, 1);
		TextView t1 = (TextView)my_view.findViewById(R.id.year);
		t1.setText(""+yyyy);
		TextView t2 = (TextView)my_view.findViewById(R.id.month);
		t2.setText(""+(MM+1));
		TextView t3 = (TextView)my_view.findViewById(R.id.month_eng);
		t3.setText(month_of_year[MM]);
		// 月曜始まりの列位置
		int calendar_offset;
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 2 gives Monday 0 through
		// Saturday 5, and Sunday's -1 becomes 6. For example, a month starting on Wednesday (4)
		// puts day 1 in cell 2.
		calendar_offset = c_.get(Calendar.DAY_OF_WEEK); 
		calendar_offset = calendar_offset - 2;
		if(calendar_offset == -1) {
			calendar_offset = 6;
		}
		int calendar_day = 1;
		for(int i=0 ; i < 6; i++) {
			for(int l=0 ; l < 7; l++ ) {
				day_map[i][l] = "";
				// The cells are looked up by name, from cal0 to cal41, which is 6 rows of 7.
				HanaButton b = (HanaButton)my_view.findViewById(
						getResources().getIdentifier(
								"cal"+(i*7+l), // 定義したボタンの名前をつなげる
						"id",
						getActivity().getPackageName())); // パッケージの名前
				b.setText("");
				b.setOnClickListener(cal_click);
				if((i*7 + l) >=  calendar_offset) {
					// The key is built with a 1-based month, so it matches the yyyyMMdd labels
					// that draw_graph queries.
					String today = String.format("%04d%02d%02d",yyyy,MM+1,calendar_day);
					
					// Days 1 to 28 exist in every month. From 29 on, A_PointSystem.checkDate
					// decides whether the date is shown or left blank with tag "-1".
					if(calendar_day > 0 && calendar_day < 29) {
						day_map[i][l] = String.format("%2d",calendar_day);
						b.setText(""+calendar_day);
						b.setTag(""+calendar_day);
						b.set_hanamaru(check_hanamaru(today));
					}
					else {
						if(A_PointSystem.checkDate(today)) {
							day_map[i][l] = String.format("%2d",calendar_day);
							b.setText(""+calendar_day);
							b.setTag(""+calendar_day);
							b.set_hanamaru(check_hanamaru(today));							
						}
						else {
							b.setTag("-1");
							b.set_hanamaru(false);
						}
					}
					// The counter advances even for rejected days, so every later cell in that
					// month is checked and rejected too.
					calendar_day++;
				}
				else {
					// Leading cells before the month's first weekday stay blank and can't be
					// clicked.
					b.setTag("-1");
					b.set_hanamaru(false);
				}
			}
		}
	
	}
	/**
	 * Returns true if any training row of any type exists for the date. It opens and closes the
	 * database on each call, so one calendar build can open it up to 31 times.
	 */
	private boolean check_hanamaru(String yyyymmdd) {
        SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
        Cursor cursor=db.query("traning_timestamp"
        		,new String[]{"time_group","traning_count","traning_cal"}
        		,null
        		,null
        		,"time_group"
        		,"time_group = '"+yyyymmdd+"'", null
        		);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()) {
				cursor.close();
				db.close();
				return true;
			}        
        cursor.close();
        db.close();
		return false;
	}
	//詳細のクリック
	public void shosai_click(ImageButton b) {
		View layout = my_view.findViewById(R.id.shosai);
		// Each click flips the details panel between GONE and VISIBLE and swaps the icon to match.
		if(layout.getVisibility() == View.GONE) {
			layout.setVisibility(View.VISIBLE);
			b.setImageResource(R.drawable.p_010);
		}
		else {
			layout.setVisibility(View.GONE);
			b.setImageResource(R.drawable.p_010_1);
		}
	}
 
}
