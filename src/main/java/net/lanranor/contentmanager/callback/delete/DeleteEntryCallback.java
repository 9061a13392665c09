/*
 * Handles the server's reply to a delete of timeline posts. The ids given to the constructor, not
 * the list in the reply, are marked inactive locally. A failure leaves local data as it was.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Once the server deleted the posts, they are removed locally and "update_entry" reloads the timeline. */
public class DeleteEntryCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private List<Long> mIds;

	public DeleteEntryCallback(RequestParams params, List<Long> entriesId) {
		mParams = params;
		mIds = entriesId;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// Each id is wrapped as an entry with only its id and active 0, so the insertion path used
		// for downloaded entries applies the removal.
		RequestJson<RawEntry> json = new RequestJson<RawEntry>();
		json.content = new ArrayList<RawEntry>();
		for (Long id : mIds) {
			RawEntry entry = new RawEntry();
			entry.id = id;
			entry.active = 0;
			json.content.add(entry);
		}
		InsertionContentManager.manageEntries(json, mParams.eventSlug);
		// Sent after the write, so the timeline reloads from the stored rows.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_entry"));
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
