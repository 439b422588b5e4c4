/*
 * Draws a 64-unit-high strip of two side-by-side ViewButtons on a SurfaceView and switches which
 * one is enabled when tapped. The constructor builds both buttons on the 640-unit design scale; a
 * tap goes through check_day_button to not_disable_day_button, which updates the buttons, wakes
 * any thread waiting on the parent view and redraws via doDraw. onDraw paints the same content as
 * doDraw.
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

public class CaloryProfileButton extends SurfaceView
{
	Paint paint = new Paint();
	float g_per;
	/**
	 * Index 0 is the left button labelled txt[0], index 1 the right one starting at 320 units.
	 */
	ViewButton button[] = new ViewButton[2];
	String txt[] = {"ユーザープロファイル","カレンダー＆統計"};


	public CaloryProfileButton(Context con, AttributeSet attrs) {        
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
		button[0] = new ViewButton(0,txt[0],
				(int)(28f*g_per),
				Color.rgb(10,123,255),
				Color.WHITE,
				8f*g_per,  0f*g_per, 
				312f*g_per, 64f*g_per,
				true,
				(int)(10f*g_per));

		button[1] = new ViewButton(1,txt[1],
									(int)(28f*g_per),
									Color.rgb(10,123,255),
									Color.WHITE,
									320f*g_per,  0f*g_per, 
									312f*g_per, 64f*g_per,
									true,
				                    (int)(10f*g_per));

		
		

	}
	
	private void doDraw(SurfaceHolder holder)
	{
		// SurfaceViewからCanvasを取得
		Canvas canvas = holder.lockCanvas();
		// lockCanvas gives null while the surface is not ready; drawing is then skipped.
		if (canvas == null){
			return;
		}

		try {
			canvas.drawColor(Color.WHITE);
			paint.setStrokeWidth(1.0f*g_per);
			button[0].draw(canvas,paint);
			button[1].draw(canvas,paint);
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
		int height = (int)(64f*g_per);
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		paint.setStrokeWidth(1.0f*g_per);
		button[0].draw(canvas,paint);
		button[1].draw(canvas,paint);
	}






@Override
public boolean onTouchEvent(MotionEvent event) {
	float x = event.getX();
	float y = event.getY();

	if(event.getAction() == MotionEvent.ACTION_UP){
		check_day_button(x,y);
	}
	return true;
}

private void check_day_button(float _x,float _y)
{
	// The first button containing the point wins; a tap outside both changes nothing.
	for( int i=0; i<2; i++ ){
		if(button[i].isPointInside(_x, _y))
		{
			not_disable_day_button(i);
			break;
		}
	}
}

private void not_disable_day_button( int _enb)
{
	for(int i=0; i< 2; i++ ){
		// Only the tapped index is passed true; the other button gets false.
		button[i].setEnabled(i==_enb);
		// notify needs the parent's monitor held, which this block provides; it runs once per loop
		// pass.
		synchronized(getParent()) {
			getParent().notify();
		}
	}
	SurfaceHolder holder = getHolder();
	doDraw(holder);
}

}
