package net.lanranor.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Placeholder drawables for images still loading or missing. They need no Context, since callers
 * build them in field initialisers.
 */
public class Placeholder {

	public static Drawable loadingFeaturedImage() {
		return shape(GradientDrawable.RECTANGLE, 0xFFEEEEEE, 160, 90);
	}

	public static Drawable emptyPersonImage() {
		return shape(GradientDrawable.OVAL, 0xFFBDBDBD, 96, 96);
	}

	public static Drawable loadingPersonImage() {
		return shape(GradientDrawable.OVAL, 0xFFE0E0E0, 96, 96);
	}

	private static Drawable shape(int shape, int color, int width, int height) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(shape);
		drawable.setColor(color);
		drawable.setSize(width, height);
		return drawable;
	}
}
