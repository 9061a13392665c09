/*
 * Builds a flat button whose background is a two-entry state list made from the app-wide button
 * colour, which is read once, at construction.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.ColorUtils;

/**
 * Flat button without border or shadow: button colour background (darker when pressed), white text.
 */
public class BorderLessButton extends Button {

	public BorderLessButton(Context context) {
		this(context, null);
	}

	public BorderLessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int color = AppgradeApplication.buttonColor;
		StateListDrawable background = new StateListDrawable();
		// The pressed entry is added first because a state list uses the first entry that matches;
		// the empty state set matches every state, so putting it first would hide the pressed
		// colour.
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ColorUtils.darkenColor(color)));
		background.addState(new int[] {}, new ColorDrawable(color));
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		// The version check guards a call that older platforms do not have.
		if (Build.VERSION.SDK_INT >= 21) setStateListAnimator(null); // no raised shadow
	}
}
