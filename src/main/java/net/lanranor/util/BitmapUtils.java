package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lanranor.AppgradeApplication;

public class BitmapUtils {

	/**
	 * Tints the image with a colour value, keeping its shape.
	 */
	public static void applyColor(ImageView imageView, int color) {
		imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Tints the compound drawables of the TextView with a colour resource.
	 */
	public static void tintCompoundDrawables(TextView textView, int colorRes) {
		int color = textView.getResources().getColor(colorRes);
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Writes the bitmap as PNG into the app cache and returns the file (null when it fails).
	 */
	public static File bitmapToFile(Bitmap bitmap) {
		try {
			File file = File.createTempFile("upload", ".png", AppgradeApplication.getContext().getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
