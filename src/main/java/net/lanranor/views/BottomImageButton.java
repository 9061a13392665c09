package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button of a bottom navigation bar: transparent background, faded while disabled.
 */
public class BottomImageButton extends ImageButton {

	public BottomImageButton(Context context) {
		this(context, null);
	}

	public BottomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.3f);
	}
}
