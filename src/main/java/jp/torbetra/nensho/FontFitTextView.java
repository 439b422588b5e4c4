/*
 * A TextView that, after every layout pass, lowers its text size one pixel at a time until the
 * text is no wider than the view, with 10 pixels as the floor.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;


public class FontFitTextView extends TextView {

	private final static float MIN_TEXT_SIZE = 10f; 


	public FontFitTextView(Context context) {
		super(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		resize();
	}

	// Shrinks the text until it fits the view width, stopping at MIN_TEXT_SIZE.
	private void resize() {
		// Measuring uses a plain Paint at the current size. For example, text 260 px wide at size
		// 24 in a 200 px view is tried at 23, 22 and so on until it fits or reaches the floor.
		Paint paint = new Paint();
		int baseWidth = getWidth();
		float baseTextSize = getTextSize();

		paint.setTextSize(baseTextSize);
		float textWidth = paint.measureText(getText().toString());

		while (baseWidth < textWidth) {
			// If the size is already at or below the floor and the text still overflows, the size
			// is set to exactly the floor and the loop stops.
			if (MIN_TEXT_SIZE >= baseTextSize) {
				baseTextSize = MIN_TEXT_SIZE;
				break;
			}
			--baseTextSize;
			paint.setTextSize(baseTextSize);
			textWidth = paint.measureText(getText().toString());
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
	}
}
