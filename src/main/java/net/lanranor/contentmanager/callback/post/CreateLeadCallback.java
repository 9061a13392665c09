/*
 * Handles the server's reply to posting a batch of leads, where the reply is a list of server ids
 * matched to the leads by position. Each active lead gets its server id and synced flag written to
 * its local row, its photo uploaded if it has one, and its bookmark pointed at the server id.
 * Every other lead gets the server id set and a delete request sent instead. When a
 * SyncManagerCallback was given, finishPost runs after both success and failure so the sync can
 * continue.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateLeadCallback implements Callback<List<Long>> {
	private List<Lead> mLeads;
	private SyncManagerCallback mSyncManagerCallback;
	private RequestParams mParams;
	
	/**
	 * Without a SyncManagerCallback, neither outcome calls finishPost.
	 */
	public CreateLeadCallback(RequestParams params, List<Lead> leads) {
		mLeads = leads;
		mParams = params;
	}
	
	public CreateLeadCallback(RequestParams params, List<Lead> leads, SyncManagerCallback syncManagerCallback) {
		mLeads = leads;
		mParams = params;
		mSyncManagerCallback = syncManagerCallback;
	}
	
	@Override
	public void failure(RetrofitError error) {
		// The sync goes on to its next step; the leads stay unsynced and are posted again next time.
		if (mSyncManagerCallback != null) mSyncManagerCallback.finishPost();
	}

	@Override
	public void success(List<Long> ralfIds, Response response) {
		// ralfIds must be in lead order and at least as long as mLeads, e.g. leads [A, B, C] with
		// ids [51, 52, 53] give B the id 52; a shorter list makes get(i) throw.
		for (int i = 0; i < mLeads.size(); i++) {
			final Lead lead = mLeads.get(i);
			
			// Only active == 1 takes the sync path; any other value leads to deletion.
			if (lead.getActive() == 1) {
				lead.setRalfId(ralfIds.get(i));
				lead.setSynced(true);
				
				ContentValues cv = new ContentValues();
				cv.put("ralf_id", lead.getRalfId());
                cv.put("sync", lead.isSynced());
				cv.put("active", lead.getActive());
				// Matching on event_slug as well as _id leaves rows with the same _id in other
				// events untouched.
				AppgradeDatabase.mSqliteDatabase.update("lead", 
						cv, "_id = ? AND event_slug = ?", 
						new String[] {String.valueOf(lead.getId()), mParams.eventSlug});
				
				if (!TextUtils.isEmpty(lead.getPhoto())) {
					// loadImageSync blocks this thread until the bitmap is loaded; the upload is
					// keyed by the server id.
					RequestsManager.uploadLeadImage(ImageLoader.getInstance().loadImageSync(lead.getPhoto()), ralfIds.get(i));
				}

                // Point the lead's bookmark at the server id and resync bookmarks
                Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByAsyncEntityId(lead);
                // Only the first matching bookmark is repointed.
                if (cursor.moveToFirst()) {
                    long bookmarkId = cursor.getLong(cursor.getColumnIndex("_id"));

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("link", lead.getRalfId());
                    AppgradeDatabase.mSqliteDatabase.update("bookmark",
                            contentValues, "_id = ? AND event_slug = ?",
                            new String[]{String.valueOf(bookmarkId), mParams.eventSlug});

                    BookmarkManager.init(mParams.eventSlug).syncBookmarks();
                }
                cursor.close();
			} else {
				// The server id is set before deleteLead so the lead it receives carries it.
				mLeads.get(i).setRalfId(ralfIds.get(i));
				RequestsManager.deleteLead(mLeads.get(i));
			}
		}
		
		if (mSyncManagerCallback != null) mSyncManagerCallback.finishPost();
	}

}
