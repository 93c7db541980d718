/*
 * A vertical LinearLayout that, once inflated from XML, inserts a Button before each of its child
 * views; each tap switches that child between VISIBLE and GONE.
 */
package mx.solvara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import mx.solvara.profamily.R;

/**
 * Vertical list of sections: each child declared in the layout gets a header above it, labelled
 * from R.array.accordion_sections in the same order; a tap on a header folds or unfolds its
 * section.
 */
public class AccordionView extends LinearLayout {

	public AccordionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The array needs at least as many labels as there are children; with fewer, labels[i]
		// throws ArrayIndexOutOfBoundsException during inflation.
		String[] labels = getResources().getStringArray(R.array.accordion_sections);
		// From the last section back, so inserting a header leaves the earlier indexes in place.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View section = getChildAt(i);
			Button header = new Button(getContext());
			header.setText(labels[i]);
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// GONE rather than INVISIBLE, so a folded section takes no space and the
					// headers below move up.
					section.setVisibility(section.getVisibility() == VISIBLE ? GONE : VISIBLE);
				}
			});
			// Inserting at i puts the header right before section i. With two children, i=1 gives
			// [s0, h1, s1], then i=0 gives [h0, s0, h1, s1].
			addView(header, i);
		}
	}
}
