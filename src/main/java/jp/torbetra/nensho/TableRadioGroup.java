/*
 * Keeps a single RadioButton checked across every row of the table. checkedId holds the choice.
 * Buttons found when a child is added get the shared listener, and check updates checkedId before
 * walking the tree to set each button.
 */
package jp.torbetra.nensho;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TableLayout;

// 表形式に並べたラジオボタン（行をまたいで一つだけ選択）
public class TableRadioGroup extends TableLayout {
	private int checkedId = View.NO_ID;

	private final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// The id test stops re-entry: check sets checkedId first, so the callback for the
			// newly checked button returns at once, and the buttons being unchecked fail
			// isChecked.
			if (isChecked && button.getId() != checkedId) {
				check(button.getId());
			}
		}
	};

	public TableRadioGroup(Context context) {
		super(context);
	}

	public TableRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every addView overload ends here, so inflated rows are hooked too. A button added to a
		// row after that row joined the table is not hooked.
		super.addView(child, index, params);
		hook(child);
	}

	private void hook(View v) {
		// The shared listener replaces any listener the button had. A pre-checked button becomes
		// the selection, so with two pre-checked buttons the last one hooked wins.
		if (v instanceof RadioButton) {
			((RadioButton) v).setOnCheckedChangeListener(listener);
			if (((RadioButton) v).isChecked()) {
				check(v.getId());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				hook(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private void setChecked(View v, int id) {
		if (v instanceof RadioButton) {
			((RadioButton) v).setChecked(v.getId() == id);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				setChecked(((ViewGroup) v).getChildAt(i), id);
			}
		}
	}

	public void check(int id) {
		checkedId = id;
		setChecked(this, id);
	}

	public int getCheckedRadioButtonId() {
		return checkedId;
	}
}
