package net.lanranor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Chooser between the gallery and a camera snapshot, and reading the picked image back.
 */
public class ImagePicker {

	private static final int MAX_SIZE = 1024;

	public static Intent getPickImageIntent(Context context) {
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pick.setType("image/*");
		Intent chooser = Intent.createChooser(pick, null);
		// Without EXTRA_OUTPUT the camera returns a small bitmap in the "data" extra.
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
		return chooser;
	}

	/**
	 * Returns the picked image (scaled down to at most MAX_SIZE pixels a side), or null.
	 */
	public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null) return null;
		Uri uri = data.getData();
		if (uri == null) {
			Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
			return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
