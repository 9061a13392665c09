/*
 * Completes a server-side lead deletion. On success it removes each given lead and that lead's
 * attachments from the local database for the request's event. Then, if it was built with a sync
 * callback, it lets the sync go on through finishDelete.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteLeadCallback implements Callback<List<Long>> {

	private List<Lead> mLeads;
	private RequestParams mParams;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private SyncManagerCallback mSyncManagerCallback;

	public DeleteLeadCallback(RequestParams params, List<Lead> leads) {
		mLeads = leads;
		mParams = params;
	}
	
	public DeleteLeadCallback(RequestParams params, List<Lead> leads, SyncManagerCallback syncManagerCallback) {
		mLeads = leads;
		mParams = params;
		mSyncManagerCallback = syncManagerCallback;
	}

	@Override
	public void failure(RetrofitError error) {
		// The sync goes on to its next step; the leads stay inactive and unsynced for next time.
		if (mSyncManagerCallback != null) mSyncManagerCallback.finishDelete();
	}

	@Override
	public void success(List<Long> ralfIds, Response response) {
		// Rows are matched on both local id and event slug, so a lead with the same id in another
		// event stays. Attachments are found by mode lead and a link equal to the lead id. An
		// empty list deletes nothing.
		for (int i = 0; i < mLeads.size(); i++) {
			String id = String.valueOf(mLeads.get(i).getId());
			AppgradeDatabase.mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?", new String[] { id, mParams.eventSlug });
			AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", 
					new String[] { "lead", id, mParams.eventSlug });
		}

		// finishDelete is reached only when a sync callback was given.
		if (mSyncManagerCallback != null) mSyncManagerCallback.finishDelete();
	}
}
