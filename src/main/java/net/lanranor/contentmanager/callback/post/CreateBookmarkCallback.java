package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to a bookmark create or update: one server id per bookmark, in order. Each local row gets
 * its server id and is marked synced. On failure the rows stay unsynced for the next sync.
 */
public class CreateBookmarkCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private ArrayList<Bookmark> mBookmarks;

	public CreateBookmarkCallback(RequestParams params, ArrayList<Bookmark> bookmarks) {
		mParams = params;
		mBookmarks = bookmarks;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		for (int i = 0; ids != null && i < ids.size() && i < mBookmarks.size(); i++) {
			Bookmark bookmark = mBookmarks.get(i);
			bookmark.setRalfId(ids.get(i));
			ContentValues cv = new ContentValues();
			cv.put("ralf_id", ids.get(i));
			String[] row = { String.valueOf(bookmark.getId()), mParams.eventSlug };
			// A list reply that came first may have stored the same bookmark as a row of its own.
			AppgradeDatabase.mSqliteDatabase.delete("bookmark", "_id != ? AND event_slug = ? AND ralf_id = ?",
					new String[] { row[0], row[1], String.valueOf(ids.get(i)) });
			AppgradeDatabase.mSqliteDatabase.update("bookmark", cv, "_id = ? AND event_slug = ?", row);
			// Undone while the create was on its way: it stays unsynced, so the next sync sends the removal.
			cv.put("sync", 1);
			AppgradeDatabase.mSqliteDatabase.update("bookmark", cv, "_id = ? AND event_slug = ? AND active = 1", row);
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
