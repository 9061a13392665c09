package net.lanranor.contentmanager.callback.head;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Counts come from the response headers. The body is ignored, which is why its type is Object.
 */
public class BookmarkCountCallback implements Callback<Object> {

	private long mEntityId;
	private int mPosition;
	private RequestParams mParams;

	public static String BROADCAST_BOOKMARK_COUNT = "bookmark_count";
	/**
	 * Headers are matched by exact name: "Ralf-Count-like" and "Ralf-Count-comment".
	 */
	private static String HEADER_COUNT = "Ralf-Count-";

	/**
	 * Instantiates a new bookmark callback. 
	 * 
	 * @param params request params; its type is used as the bookmark mode
	 * @param entityId Bookmark entityId
	 * @param position position of the item for which the bookmark count is requested. Used for Lists to update the corresponding listItem
	 */
	public BookmarkCountCallback(RequestParams params, Long entityId, int position) {
		mEntityId = entityId;
		mPosition = position;
		mParams = params;
	}

	@Override
	public void success(Object body, Response response) {
		List<Header> headers = response.getHeaders();
		int likeCount = 0;
		int commentCount = 0;

		// A missing header leaves its count at 0 and does not touch the table for that type, yet
		// the broadcast still reports 0. A non-integer value throws NumberFormatException from
		// parseInt.
		for (Header header : headers) {
			if ((HEADER_COUNT + "like").equalsIgnoreCase(header.getName())) {
				likeCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), likeCount);
			}
			if ((HEADER_COUNT + "comment").equalsIgnoreCase(header.getName())) {
				commentCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), commentCount);
			}
		}

		sendFinishedStatus(likeCount, commentCount);
	}

	@Override
	public void failure(RetrofitError error) {
		//A 404 on bookmark count is treated as no comments/likes
		if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
			// Other errors neither update the table nor broadcast, so receivers hear nothing.
			updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), 0);
			updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), 0);
			sendFinishedStatus(0, 0);
		}
	}

	/**
	 * Broadcasts finished status.
	 * 
	 * @param likeCount likes for a bookmark
	 * @param commentCount comments for a bookmark
	 */
	private void sendFinishedStatus(int likeCount, int commentCount) {
		Intent localIntent = new Intent(BROADCAST_BOOKMARK_COUNT);
		localIntent.putExtra("entity_id", mEntityId);
		localIntent.putExtra("like_count", likeCount);
		localIntent.putExtra("comment_count", commentCount);
		// Lets list receivers refresh only the item at this index.
		localIntent.putExtra("position", mPosition);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
	}

	/**
	 * Update bookmark count.
	 *
	 * @param type like or comment
	 * @param mode Bookmark mode
	 * @param link entityId as string since its saved as link field
	 * @param count Bookmark count
	 */
	public void updateBookmarkCount(String type, String mode, String link, int count){
		ContentValues values = new ContentValues();
		values.put("event_slug", mParams.eventSlug);
		values.put("type", type);
		values.put("mode", mode);
		values.put("link", link);
		values.put("count", count);
		// CONFLICT_REPLACE overwrites any existing row that clashes with this one under the
		// table's constraints. "mode" is the null-column hack, which only applies to empty values
		// and never here.
		AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode",
				values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
