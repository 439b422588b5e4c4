/*
 * Button that draws its own face: the background, then the hanamaru image if enabled, then the
 * label right-aligned near the right edge. set_hanamaru changes the flag and invalidates, so
 * onDraw runs again. The decoded image is shared through ImageCache under the "hanamaru" key, so
 * it is decoded once for all instances while that entry remains.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 花丸ボタンクラス
 */
public class HanaButton extends Button{
	private Paint paint = new Paint();
	private boolean hanamaru_flag=false;
	/**
	 * Captured during construction; onDraw paints this drawable itself rather than relying on the
	 * default button drawing.
	 */
	Drawable background = getBackground();

	/** コンストラクタ */
	public HanaButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * 花丸設定変更
	 * @param b 花丸
	 */
	public void set_hanamaru(boolean b)
	{
		hanamaru_flag=b;
		invalidate();
	}

	/**
	 * 描画
	 * @param canvas キャンバス
	 */
	@Override 
	public void onDraw(Canvas canvas) {

		int save = canvas.getSaveCount();
		canvas.drawColor(Color.TRANSPARENT);
		background.draw(canvas);
		//花丸
		if(hanamaru_flag)
		{
			canvas.save();
			BitmapDrawable dw =ImageCache.getBitmapDrawable("hanamaru");
			if(dw == null){
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.p_001);
				dw =  new BitmapDrawable(bmp);
				ImageCache.setBitmapDrawable("hanamaru",dw);
			}
			// Square bounds with the button's height as the side, centred horizontally; for
			// example, a 200x80 button gives left 60 and right 140.
			dw.setBounds((getWidth()-getHeight())/2, 0, getHeight()+(getWidth()-getHeight())/2, getHeight());
			dw.draw(canvas);
		}
		paint.setTextSize(getTextSize());
		ColorStateList cs =getTextColors();
		// The ratio of measured to actual width, which is normally 1.
		paint.setStrokeWidth( getMeasuredWidth()*1.0f/getWidth() );
		paint.setColor(cs.getColorForState(getDrawableState(), Color.BLACK));  
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextAlign(Paint.Align.RIGHT);
		// Text ends 1/16 of the width inside the right edge, with the vertical centre used as the
		// baseline.
		canvas.drawText(getText()+"",getWidth()-getWidth()/16,getHeight()/2,paint);
		canvas.restoreToCount(save);
	}
}
