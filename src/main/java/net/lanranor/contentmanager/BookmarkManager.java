package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

/**
 * The user's bookmarks (like, favorite, visited, rating...). A change is stored at once as an
 * unsynced row and sent; a sync sends what is still unsynced, then fetches the user's and the
 * team's bookmarks. A lead without server id is bookmarked with link "0" and async_id = its local
 * id until CreateLeadCallback links it.
 */
public class BookmarkManager {

	private String mEventSlug;

	/** Lists asked and removals answered, counted in one sequence: a list asked before a removal is stale for it. */
	private static long sTurn;
	private static final Map<Long, Long> sRemovedAt = new HashMap<Long, Long>();

	public static BookmarkManager init(String eventSlug) {
		BookmarkManager bookmarkManager = new BookmarkManager();
		bookmarkManager.mEventSlug = eventSlug;
		return bookmarkManager;
	}

	public static long nextTurn() {
		return ++sTurn;
	}

	/** The removal of the bookmark with that server id was answered. */
	public static void removed(long ralfId) {
		sRemovedAt.put(ralfId, ++sTurn);
	}

	public static boolean removedSince(long ralfId, long turn) {
		Long at = sRemovedAt.get(ralfId);
		return at != null && at > turn;
	}

	public static void saveActionAsync(Entity entity, String type, int active) {
		saveActionAsync(entity, type, "", 0, active);
	}

	/** Updates entity.getBookmarks() at once, stores the bookmark, then sends it. */
	public static void saveActionAsync(Entity entity, String type, String info, int value, int active) {
		String slug = entity.getEventSlug() != null ? entity.getEventSlug() : AppgradeApplication.getCurrentEventSlug();
		Bookmark bookmark = entity.getBookmarks().get(type);
		if (bookmark == null) {
			bookmark = new Bookmark();
			entity.getBookmarks().put(type, bookmark);
		}
		long asyncId = 0;
		String link = String.valueOf(entity.getId());
		if (entity instanceof Lead) {
			long ralfId = ((Lead) entity).getRalfId();
			asyncId = ralfId == 0 ? entity.getId() : 0;
			link = String.valueOf(ralfId);
		}
		bookmark.setEventSlug(slug);
		bookmark.setType(type);
		bookmark.setMode(entity.getEntityName());
		bookmark.setLink(link);
		bookmark.setName(entity.getName());
		bookmark.setInfo(info);
		bookmark.setValue(value);
		bookmark.setActive(active);
		bookmark.setFromPerson(User.getParticipantId(slug));
		bookmark.setPubDate(System.currentTimeMillis() / 1000L);

		ContentValues cv = new ContentValues();
		cv.put("event_slug", slug);
		cv.put("type", type);
		cv.put("name", bookmark.getName());
		cv.put("info", info);
		cv.put("mode", bookmark.getMode());
		cv.put("link", link);
		cv.put("async_id", asyncId);
		cv.put("value", value);
		cv.put("from_person", bookmark.getFromPerson());
		cv.put("pub_date", bookmark.getPubDate());
		cv.put("active", active);
		cv.put("sync", 0);
		cv.put("user_id", User.getUserId(slug));
		AppgradeDatabase.getInstance();
		if (bookmark.getId() == 0 || AppgradeDatabase.mSqliteDatabase.update("bookmark", cv, "_id = ?",
				new String[] { String.valueOf(bookmark.getId()) }) == 0) {
			bookmark.setId(AppgradeDatabase.mSqliteDatabase.insert("bookmark", null, cv));
		}

		if (active == 1) {
			if (bookmark.getRalfId() == 0) RequestsManager.createBookmark(bookmark);
			else RequestsManager.updateBookmark(bookmark);
		} else if (bookmark.getRalfId() != 0) {
			RequestsManager.deleteBookmark(bookmark);
		}
		// Undone without a server id: the row stays unsynced. If its create still gets there, the
		// answer gives it the id and the next sync sends the removal; else that sync drops it.
	}

	/**
	 * Sends the unsynced bookmarks (only for the current event, whose user the requests carry), then
	 * asks for the user's and the team's bookmarks changed since the last update.
	 */
	public void syncBookmarks() {
		if (mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
			Cursor cursor = AppgradeDatabase.select("SELECT * FROM bookmark WHERE event_slug = ? AND sync = 0", mEventSlug);
			while (cursor.moveToNext()) {
				Bookmark bookmark = new Bookmark();
				bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
				bookmark.setEventSlug(mEventSlug);
				bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
				bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
				bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
				bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
				bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
				bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
				bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
				bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
				bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
				if (bookmark.getActive() == 0) {
					if (bookmark.getRalfId() != 0) RequestsManager.deleteBookmarkSync(bookmark);
					else AppgradeDatabase.mSqliteDatabase.delete("bookmark", "_id = ?", new String[] { String.valueOf(bookmark.getId()) });
				} else if (bookmark.getRalfId() == 0) {
					RequestsManager.createBookmarkSync(bookmark);
				} else {
					RequestsManager.updateBookmark(bookmark);
				}
			}
			cursor.close();
		}

		RequestParams params = RequestsManager.getRequestParamsForUser("userbookmark", mEventSlug);
		if (params != null) {
			params.request.responseUserBookmark(params.userId, params.lastUpdate, params.source, new BookmarkCallback(params));
		}
		params = RequestsManager.getRequestParamsForTeam("teambookmark", mEventSlug);
		if (params != null) {
			params.request.responseTeamBookmark(params.userId, params.lastUpdate, params.source, new BookmarkCallback(params));
		}
	}
}
