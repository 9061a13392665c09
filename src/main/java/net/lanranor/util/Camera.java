package net.lanranor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.AppgradeApplication;

/**
 * Takes photos with the camera app into sPreFix + photoId + ".jpg"; the result comes back to the
 * fragment's onActivityResult with request code 100.
 */
public class Camera {

	public static final int REQUEST_CODE = 100;

	/** Directory of the photos, ending with "/". */
	public static String sPreFix = photoDirectory();

	private static String photoDirectory() {
		Context context = AppgradeApplication.getContext();
		if (context == null) return "";
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		return dir.getAbsolutePath() + "/";
	}

	public static void start(Fragment fragment, String photoId) {
		if (sPreFix.isEmpty()) sPreFix = photoDirectory();
		File file = new File(sPreFix + photoId + ".jpg");
		file.getParentFile().mkdirs();
		Context context = fragment.getActivity();
		Uri uri;
		try {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		} catch (IllegalArgumentException e) {
			uri = Uri.fromFile(file); // provider not configured for this folder
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			fragment.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// No camera app: nothing to do.
		}
	}
}
