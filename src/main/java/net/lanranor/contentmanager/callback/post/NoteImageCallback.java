package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply of a note photo upload (entity id = the note's server id): the note's unsynced photo now
 * points at the uploaded image and is synced. On failure it stays unsynced for the next sync.
 */
public class NoteImageCallback implements Callback<UploadImage> {
	private RequestParams mParams;
	private Long mEntityId;
	private String mTable;

	public NoteImageCallback(RequestParams params, Long entityId, Bitmap bitmap) {
		this(params, entityId, "note");
	}

	NoteImageCallback(RequestParams params, Long entityId, String table) {
		mParams = params;
		mEntityId = entityId;
		mTable = table;
	}

	@Override
	public void success(UploadImage uploadImage, Response response) {
		Cursor cursor = AppgradeDatabase.select("SELECT _id FROM " + mTable + " WHERE ralf_id = ? AND event_slug = ?",
				mEntityId, mParams.eventSlug);
		if (cursor.moveToFirst() && uploadImage != null) {
			ContentValues cv = new ContentValues();
			cv.put("source", uploadImage.image != null ? uploadImage.image : uploadImage.thumbnail);
			cv.put("thumbnail", uploadImage.thumbnail);
			cv.put("sync", 1);
			AppgradeDatabase.mSqliteDatabase.update("attachment", cv, "mode = ? AND link = ? AND sync = 0",
					new String[] { mTable, cursor.getString(0) });
		}
		cursor.close();
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
