/*
 * Draws a one-month calendar grid on a square SurfaceView as wide as the display, with previous
 * and next buttons and the month name, number and year across the top. make_calendar or a button
 * tap sets yyyy and the zero-based MM, set_calendar fills day_map from them, and doDraw locks the
 * surface canvas and hands it to on_draw. Coordinates are written on a 640-unit-wide design and
 * multiplied by g_per.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Calendar;

public class CalenderView extends SurfaceView
{
	Paint paint = new Paint();
	/**
	 * Scale from the 640-unit design to pixels; a 1080-pixel-wide display gives 1.6875.
	 */
	float g_per;
	/**
	 * Day labels by grid row and column; an empty string marks a cell with no day shown.
	 */
	String day_map[][] = new String[7][7];
	String month_of_year[] = {"January","Febrary","March","April","May","June","July","August","Sepctember","October","November","December"};
	/**
	 * MM is zero-based as in Calendar.MONTH, so 0 is January.
	 */
	int yyyy,MM;
	
	ViewButton left_button;
	ViewButton right_button;

	public CalenderView(Context con, AttributeSet attrs) {        
		super(con, attrs);
		getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) 
			{
				// SurfaceView作成完了
				doDraw(holder);
			}
	
			public void surfaceChanged(SurfaceHolder holder, int format,
							int width, int height) {                
			
				// SurfaceView情報（幅や高さ）変更時
				doDraw(holder);
			}
	
			public void surfaceDestroyed(SurfaceHolder holder) {                
				// SurfaceView破棄
			}
		});
        
		setFocusable(true);

		g_per = TitleActivity.g_disp_w / 640f;
		
		make_calendar("201308");

		left_button = new ViewButton(3,"",
				(int)(28f*g_per),
				Color.rgb(10,123,255),
				Color.WHITE,
				8f*g_per, 	 	 	10f*g_per, 
				64f*g_per, 	 64f*g_per,
				true,
				(int)(10f*g_per));
		
		right_button = new ViewButton(4,"",
				(int)(28f*g_per),
				Color.rgb(10,123,255),
				Color.WHITE,
				568f*g_per, 10f*g_per, 
				64f*g_per, 64f*g_per,
				true,
				(int)(10f*g_per));
	}
	
	private void doDraw(SurfaceHolder holder)
	{
		// SurfaceViewからCanvasを取得
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null while the surface is not ready, so nothing is drawn then.
		if (canvas == null){
			return;
		}

		try {
			on_draw(canvas);
		}finally {
			if (canvas != null) {
				// Canvasを解放しないと次から描画されない
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int)(TitleActivity.g_disp_w);
		int height = (int)(TitleActivity.g_disp_w);
		setMeasuredDimension(width, height);
	}
	
	public void make_calendar(String _date_string)
	{
		// Expects at least six digits in yyyyMM form: "201308" gives yyyy 2013 and MM 7.
		yyyy = Integer.parseInt(_date_string.substring(0,4));
		MM 		= Integer.parseInt(_date_string.substring(4,6)) -1;
		set_calendar();
	}
	
	private void set_calendar()
	{
		Calendar cal = Calendar.getInstance();

		cal.clear();
		cal.set(yyyy, MM, 1);

		// Shifts DAY_OF_WEEK so Monday is column 0 and Sunday column 6; a month starting on
		// Thursday (5) gets head 3.
		int head = cal.get(Calendar.DAY_OF_WEEK) -2;
		if(head==-1)head=6;
		
		int cnt  = 1;
		
		for(int y=0; y<7; y++ )
			for(int x=0; x<7; x++ )
			{
				day_map[y][x] = "";
				// Cells before head stay blank; from there cnt counts up and still advances for
				// every cell, but a number is written only when A_PointSystem.checkDate accepts
				// that yyyyMMdd date.
				if(y*7+x >= head )
				{										
					if(A_PointSystem.checkDate(String.format("%04d%02d%02d", yyyy,MM+1,cnt)))
					day_map[y][x] = String.format("%2d",cnt);
					cnt++;
				}
			}
	}
	
	private void on_draw(Canvas canvas)
	{
		final  int COL = 7;
		final  int ROW = 7;

		canvas.drawColor(Color.WHITE);

		// Seven columns of 89.14 span about 624 units, so the grid runs from 8 to about 632 of the
		// 640.
		float l = 8f*g_per;
		float t = 86f*g_per;
		float w = 89.14f*g_per;
		float h = 78f*g_per;
		
		paint.setColor(Color.rgb(10,123,255));
		
		paint.setStrokeWidth(1.5f*g_per);

		paint.setStyle(Paint.Style.STROKE);

		float r = l + w*COL;
		float b = t + h*ROW;
		canvas.drawRect(l,t,r,b,paint);

		paint.setStrokeWidth(1*g_per);

		//縦線
		for(int x=1; x < COL; x++)
		{
			float x1 = l + x*w;
			canvas.drawLine(x1,t,x1,b,paint);
		}

		//横線
		for(int y=1; y < ROW; y++)
		{
			float y1 = t + y*h;
			canvas.drawLine(l,y1,r,y1,paint);
		}


		// Row y of day_map has its baseline in the middle of grid row y+1; column 6, Sunday, is
		// drawn pinkish red.
		for(int y=0; y<6+1; y++ )for(int x=0; x<7; x++ )
		{
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setAntiAlias(true);
			if(x!=6)
					paint.setColor(Color.GRAY);
			else
					paint.setColor(Color.rgb(255,128,128));
					
			paint.setTextSize(38*g_per);
			canvas.drawText(day_map[y][x],
					x*w+l+w/1.8f,	(y+1)*h+ t +h/2,
					paint);
		}

		left_button.draw(canvas, paint);
		right_button.draw(canvas, paint);

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Half the text height, taken while the size is still the 38-unit day size; added to
		// baseline 60 it centres the header text near that line.
		float hosei = (fm.ascent+fm.descent)*-1/2;
		
		paint.setTextSize(32*g_per);
		paint.setColor(Color.rgb(10,123,255));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Month name ends at 280 and the year starts at 360, leaving the space around 320 for the
		// large month number drawn centred.
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(month_of_year[MM],				280f*g_per,	60f*g_per+hosei,		paint);
		
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(""+yyyy,		360f*g_per,	60f*g_per+hosei,		paint);

		paint.setTextSize(64*g_per);
		paint.setColor(Color.rgb(42,155,255));
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(""+(MM+1),		320f*g_per,	60f*g_per+hosei,		paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		on_draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Only a finger lift acts; returning true for every event keeps the gesture's ACTION_UP
		// coming to this view.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			check_day_button(x,y);
		}
		return true;
	}
	
	private void check_day_button(float _x,float _y)
	{
		if(left_button.isPointInside(_x, _y)){
			Calendar cal = Calendar.getInstance();

			cal.clear();
			cal.set(yyyy, MM, 1);
			// Calendar.add carries the year: January 2014 (MM 0) minus one month gives yyyy 2013,
			// MM 11.
			cal.add(Calendar.MONTH, -1);
			yyyy = cal.get(cal.YEAR);
			MM  = cal.get(cal.MONTH);
			set_calendar();
			SurfaceHolder holder = getHolder();
			doDraw(holder);
		}

		if(right_button.isPointInside(_x, _y)){
			
			Calendar cal = Calendar.getInstance();

			cal.clear();
			cal.set(yyyy, MM, 1);
			cal.add(Calendar.MONTH, 1);
			yyyy = cal.get(cal.YEAR);
			MM  = cal.get(cal.MONTH);
			set_calendar();
			SurfaceHolder holder = getHolder();
			doDraw(holder);
		}
	}

}
