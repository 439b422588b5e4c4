/*
 * Represents one on-screen button drawn straight onto a Canvas, with a shape chosen by type, a
 * fill color chosen by the enabled flag and an optional centered label. The constructor takes the
 * top-left corner but stores the center, and both hit testing and drawing work from that center
 * and the half sizes.
 */
package jp.torbetra.nensho;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ViewButton
{
	private float x, y;
	private float width, height;
	private boolean enabled;
	private int type;
	private String text;
	private int enable_color;
	private int disable_color;
	private int text_size;
	private int arc;

	/**
	 * Reused for the two triangle shapes and reset on each draw, so no new Path is made per frame.
	 */
	Path left_path = new Path();
	Path right_path = new Path();
	
	public ViewButton( int type, String text, int text_size, int enable_color, int disable_color, float x, float y, float width, float height, boolean enabled, int arc ){

		// Example: x 100 and width 200 give a center x of 200, so isPointInside accepts x from 100
		// to 300.
		this.x = x + width/2;
		this.y = y + height/2;
		this.width = width;
		this.height = height;
		this.enabled = enabled;
		this.type = type;
		this.text=text;
		this.enable_color=enable_color;
		this.disable_color=disable_color;
		this.text_size=text_size;
		this.arc=arc;
	}

	public boolean isPointInside(float x, float y)
	{
		float dx, dy;
		dx = Math.abs(x - this.x);
		dy = Math.abs(y - this.y);

		// The edges count as inside, so a point exactly on the border hits the button.
		if( dx <= width*0.5f && dy <= height*0.5f ){
			return true;
		}else{
			return false;
		}

	}

	public void setEnabled(boolean e)
	{
		enabled = e;
	}
	
	public void draw(Canvas canvas, Paint paint){

		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		if ( enabled )
			paint.setColor(enable_color);
		else
			paint.setColor(disable_color);

		// Shapes: 2 is rounded on all corners, 0 is rounded on the left with a square right side,
		// 1 is rounded on the right with a square left side, 3 is a triangle pointing left, 4 is a
		// triangle pointing right, and any other value is a plain rectangle.
		switch( type ){
		default:
			canvas.drawRect(new RectF( x - width / 2, y - height / 2, x + width / 2, y + height / 2), paint);
			break;
			case 2:
			canvas.drawRoundRect(new RectF( x - width / 2, y - height / 2, x + width / 2, y + height / 2), arc, arc, paint);
			break;
			case 0:
			// The square-cornered rectangle starts arc pixels in from the left, so it covers the
			// rounded right corners and leaves the left ones round.
			canvas.drawRect(new RectF( x - width / 2 + arc, y - height / 2, x + width / 2, y + height / 2), paint);
			canvas.drawRoundRect(new RectF( x - width / 2, y - height / 2, x + width / 2, y + height / 2), arc, arc, paint);
			break;
			case 3:
			left_path.reset();
			left_path.moveTo( x-width/2, y );		//頂点
			left_path.lineTo( x+width/2, y-height/2 );	//右上
			left_path.lineTo( x+width/2, y+height/2 );	//右下
			left_path.close();
			canvas.drawPath(left_path, paint);
			break;
			case 4:
			right_path.reset();
			right_path.moveTo( x+width/2, y );		//頂点
			right_path.lineTo( x-width/2, y-height/2 );	//左上
			right_path.lineTo( x-width/2, y+height/2 );	//左下
			right_path.close();
			canvas.drawPath(right_path, paint);
			break;
			case 1:
			canvas.drawRect(new RectF( x - width / 2, y - height / 2, x + width / 2 - arc, y + height / 2 ), paint);
			canvas.drawRoundRect(new RectF( x - width / 2, y - height / 2, x + width / 2, y + height / 2), arc, arc, paint);
			break;
		}
		if( !text.equals("") ){
			// The label takes the opposite color: an enabled button has disable_color text on an
			// enable_color fill, and a disabled one the reverse.
			if( !enabled )
				paint.setColor(enable_color);
			else
				paint.setColor(disable_color);
			paint.setTextSize(text_size);
			//縦位置の補正
			Paint.FontMetrics fm=paint.getFontMetrics();
			// Moves the baseline down by half of ascent plus descent so the text's vertical middle
			// sits on the center; ascent is negative, so dy is usually positive.
			float dy=-1.0f*(fm.ascent+fm.descent)/2.0f;
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, x, y+dy, paint);
		}
	}
}
