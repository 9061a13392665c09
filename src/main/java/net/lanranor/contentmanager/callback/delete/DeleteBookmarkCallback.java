package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to a bookmark delete (the server ids deleted): removes those local rows unless they were
 * made active again meanwhile. On failure they stay unsynced for the next sync.
 */
public class DeleteBookmarkCallback implements Callback<List<Long>> {
	private RequestParams mParams;

	public DeleteBookmarkCallback(RequestParams params) {
		mParams = params;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		for (int i = 0; ids != null && i < ids.size(); i++) {
			if (AppgradeDatabase.mSqliteDatabase.delete("bookmark", "ralf_id = ? AND event_slug = ? AND active = 0",
					new String[] { String.valueOf(ids.get(i)), mParams.eventSlug }) > 0) BookmarkManager.removed(ids.get(i));
		}
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
