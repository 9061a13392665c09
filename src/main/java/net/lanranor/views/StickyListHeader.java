/*
 * Builds a light header bar that holds one bold text view in the list section colour.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * Section header of the sticky lists: one accent-coloured letter or day on a light bar.
 */
public class StickyListHeader extends FrameLayout {

	public TextView mText;

	public StickyListHeader(Context context) {
		super(context);
		setBackgroundColor(0xFFF2F2F2);
		// Vertical padding is 6 dp and horizontal padding is twice that, e.g. 18 px and 36 px at
		// density 3.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		mText = new TextView(context);
		mText.setPadding(padding * 2, padding, padding * 2, padding);
		mText.setTextColor(AppgradeApplication.listSectionColor);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
