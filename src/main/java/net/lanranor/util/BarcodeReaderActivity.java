package net.lanranor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.views.Toast;

/**
 * Reads a bar code or QR code (e.g. a badge's vCard): takes a picture with the camera app, as
 * Camera does, decodes it with ZXing and returns the text as "captured_text". A picture without a
 * code returns "" (a blank lead form); leaving the camera cancels.
 */
public class BarcodeReaderActivity extends Activity {

	private File mPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhoto = new File(Camera.sPreFix + "barcode.jpg");
		if (savedInstanceState != null) return; // the camera is already open
		mPhoto.getParentFile().mkdirs();
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhoto);
		} catch (IllegalArgumentException e) {
			uri = Uri.fromFile(mPhoto); // provider not configured for this folder
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, Camera.REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			finishWith(""); // no camera app: the lead is typed in
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		String text = decode(mPhoto.getPath());
		if (text == null) {
			Toast.makeText(this, ResourceManager.getString(R.string.barcode_not_found), android.widget.Toast.LENGTH_LONG).show();
		}
		finishWith(text == null ? "" : text);
	}

	private void finishWith(String text) {
		setResult(RESULT_OK, new Intent().putExtra("captured_text", text));
		finish();
	}

	/** The text of the code in the picture, or null when there is none. */
	static String decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) return null;
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
