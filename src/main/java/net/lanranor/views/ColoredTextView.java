/*
 * Colours its text and any compound drawables with the app-wide list section colour, read at
 * construction and again for each drawable passed in.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * TextView whose text and compound drawables take the accent colour (list section colour).
 */
public class ColoredTextView extends TextView {

	public ColoredTextView(Context context) {
		this(context, null);
	}

	public ColoredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(AppgradeApplication.listSectionColor);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null side stays null, so setting only some sides still works.
		super.setCompoundDrawables(tint(left), tint(top), tint(right), tint(bottom));
	}

	private static Drawable tint(Drawable drawable) {
		// mutate keeps the filter off other drawables loaded from the same resource, which share
		// state; SRC_IN keeps each pixel's alpha and replaces its colour.
		if (drawable != null) drawable.mutate().setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_IN);
		return drawable;
	}
}
