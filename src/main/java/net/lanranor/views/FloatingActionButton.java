/*
 * Draws an icon on an oval GradientDrawable kept in a field, so later colour changes go to the
 * drawable the view already shows.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Round action button: an icon on a filled circle (accent colour unless setColorNormal is called).
 */
public class FloatingActionButton extends ImageButton {

	private final GradientDrawable mBackground = new GradientDrawable();

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackground.setShape(GradientDrawable.OVAL);
		mBackground.setColor(AppgradeApplication.listSectionColor);
		setBackgroundDrawable(mBackground);
		// Converts 12 dp to pixels, e.g. 24 px at density 2, so the icon keeps the same inset on
		// every screen.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		// An icon already set from the layout attributes by the superclass constructor is kept;
		// only a button without one gets the add icon.
		if (getDrawable() == null) setImageResource(R.drawable.fab_add);
	}

	public void setColorNormal(int color) {
		// Changes the background in place, with no new drawable to set.
		mBackground.setColor(color);
	}

	public void setIconDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}

	/** The title is the button's label for accessibility. */
	public void setTitle(String title) {
		setContentDescription(title);
	}
}
