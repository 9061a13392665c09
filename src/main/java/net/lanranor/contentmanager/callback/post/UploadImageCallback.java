package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply of a generic image upload (e.g. the photo of a timeline post). The result goes out as
 * "UPLOAD_IMAGE" with boolean "success" and, on success, the String urls "image" and "thumbnail".
 */
public class UploadImageCallback implements Callback<NewUploadImage> {
	public static final String BROADCAST_UPLOAD_IMAGE = "UPLOAD_IMAGE";

	public UploadImageCallback(Bitmap bitmap) {
	}

	@Override
	public void success(NewUploadImage uploadImage, Response response) {
		boolean ok = uploadImage != null && uploadImage.image != null && !uploadImage.image.isEmpty();
		Intent intent = new Intent(BROADCAST_UPLOAD_IMAGE);
		intent.putExtra("success", ok);
		if (ok) {
			intent.putExtra("image", uploadImage.image.get(0));
			intent.putExtra("thumbnail", uploadImage.thumbnail != null && !uploadImage.thumbnail.isEmpty()
					? uploadImage.thumbnail.get(0) : uploadImage.image.get(0));
		}
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}

	@Override
	public void failure(RetrofitError error) {
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.sendBroadcast(new Intent(BROADCAST_UPLOAD_IMAGE).putExtra("success", false));
	}
}
