package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Note;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to a note create or update: one server id per note, in order. Each note gets its server id
 * and is marked synced; its unsynced photo is then uploaded. On failure the notes stay unsynced.
 */
public class CreateNoteCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private ArrayList<Note> mNotes;

	public CreateNoteCallback(RequestParams params, ArrayList<Note> notes) {
		mParams = params;
		mNotes = notes;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		for (int i = 0; ids != null && i < ids.size() && i < mNotes.size(); i++) {
			Note note = mNotes.get(i);
			note.setRalfId(ids.get(i));
			ContentValues cv = new ContentValues();
			cv.put("ralf_id", note.getRalfId());
			cv.put("sync", 1);
			AppgradeDatabase.mSqliteDatabase.update("note", cv, "_id = ? AND event_slug = ?",
					new String[] { String.valueOf(note.getId()), mParams.eventSlug });

			Cursor photo = AppgradeDatabase.select("SELECT source FROM attachment WHERE mode = 'note' AND link = ?"
					+ " AND sync = 0", note.getId());
			// loadImageSync blocks until the bitmap is loaded.
			Bitmap bitmap = photo.moveToFirst() ? ImageLoader.getInstance().loadImageSync(photo.getString(0)) : null;
			if (bitmap != null) RequestsManager.uploadImage(bitmap, "note", note.getRalfId());
			photo.close();
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
