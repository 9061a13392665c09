package net.lanranor.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanranor.AppgradeApplication;

/**
 * ImageView whose image is drawn in the accent colour (list section colour), keeping its alpha.
 */
public class ColoredImageView extends ImageView {

	public ColoredImageView(Context context) {
		this(context, null);
	}

	public ColoredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_IN);
	}
}
