/*
 * Handles the reply to uploading the participant's profile image. On success, the returned
 * thumbnail is stored as the photo of the participant's person row for this event. Either outcome
 * is then broadcast locally as PROFILE_SEND_IMAGE with picture_success true or false. A failure
 * broadcasts false and leaves the database unchanged.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonImageCallback implements Callback<UploadImage> {
	private RequestParams mParams;
	
	public PersonImageCallback(RequestParams params) {
		mParams = params;
	}
	
	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	@Override
	public void success(UploadImage uploadImage, Response response) {
		ContentValues cv = new ContentValues();
		cv.put("photo", uploadImage.thumbnail);
		AppgradeDatabase.mSqliteDatabase.update("person", 
				cv, 
				"_id = ? AND event_slug = ?", 
				new String[] { String.valueOf(User.getParticipantId(mParams.eventSlug)), mParams.eventSlug });
		
		sendFinishedStatus(true);
	}
	
	private void sendFinishedStatus(boolean status) {
		Intent localIntent = new Intent("PROFILE_SEND_IMAGE");
		localIntent.putExtra("picture_success", status);
		// LocalBroadcastManager delivers only to receivers inside this app process.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
	}

}
