/*
 * A CompoundButton whose label is its on-text while checked and empty otherwise. fixate freezes
 * the state by making setChecked return early, so even the toggle a click triggers changes
 * nothing. disableClick stops taps from toggling it at all.
 */
package mx.solvara.switchControl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Slide-to-confirm switch. It shows its "on" text while checked; once fixated its state no
 * longer changes, and with clicks disabled only a touch listener of the screen acts on it.
 */
public class MySwitch extends CompoundButton {

	/**
	 * For screens told of an attempt to change a fixated switch.
	 */
	public interface OnChangeAttemptListener {
		void onChangeAttempted(boolean isChecked);
	}

	/**
	 * Null until setTextOn is called; until then a checked switch shows an empty label.
	 */
	private CharSequence textOn;
	private boolean fixated;

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextOn(CharSequence pTextOn) {
		textOn = pTextOn;
		setText(isChecked() ? textOn : "");
	}

	@Override
	public void setChecked(boolean checked) {
		// Returning before super also skips the label update, so a fixated switch keeps both its
		// state and its text.
		if (fixated) {
			return;
		}
		super.setChecked(checked);
		setText(checked && textOn != null ? textOn : "");
	}

	public void disableClick() {
		setClickable(false);
	}

	public void fixate(boolean pFixate) {
		fixated = pFixate;
	}
}
