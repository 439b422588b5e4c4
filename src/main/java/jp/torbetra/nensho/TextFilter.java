/*
 * Wraps inserted text to the TextView's inner width: filter measures growing runs of the inserted
 * range with the view's paint and copies them into a builder that replaces the insertion.
 */
package jp.torbetra.nensho;

import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

public class TextFilter implements InputFilter {

	private final TextView view;

	public TextFilter(TextView v) {
		view = v;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		TextPaint paint = view.getPaint();

		int width = view.getWidth() - view.getCompoundPaddingLeft()
				- view.getCompoundPaddingRight();

		SpannableStringBuilder builder =new SpannableStringBuilder();

		int ret_start = 0;
		int ret_end = 0;

		// Break the text into lines that fit the view's inner width
		for(ret_start = ret_end = start; ret_end < end;){

			// Example: width 100 and 30px letters turn "abcd" into "abc\nd", because measuring
			// "abcd" gives 120, so "abc" is emitted with a break and "d" starts the next run.
			ret_end ++;

			if(
					Layout.getDesiredWidth(source, ret_start, ret_end, paint) > width
					){

				builder.append(
						source.subSequence(ret_start, ret_end-1)
						);
				builder.append("\n");

				ret_start = ret_end -1;


				continue;
			}

			// A newline already in the text ends the run without an added break, and the newline
			// itself starts the next run, so it is kept once.
			if( source.charAt(ret_end-1) == '\n'
					){
				builder.append(
						source.subSequence(ret_start, ret_end-1)
						);

				ret_start = ret_end -1;

				continue;

			}


		}

		if(ret_start < end){
			builder.append(
					source.subSequence(ret_start, end)
					);
		}

		return builder;
	}

}
