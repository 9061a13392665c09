package net.lanranor.util;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Pressed-state colour: same hue, 20% darker, alpha kept.
	 */
	public static int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
