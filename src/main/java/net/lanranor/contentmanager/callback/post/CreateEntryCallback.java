/*
 * Builds a local entry row from the posted body and the id the server returned, and stores it
 * under mParams.eventSlug. success then sends two broadcasts, first the timeline reload and then
 * the result; failure sends only the result, with false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntry;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to a timeline post: [new id]. The post is stored and "update_entry" reloads the timeline;
 * BROADCAST tells the post form whether the server took it (extra "success").
 */
public class CreateEntryCallback implements Callback<List<Long>> {
	public static final String BROADCAST = "entry_post_broadcast";

	private RequestParams mParams;
	private CreateEntry mEntry;

	public CreateEntryCallback(RequestParams params, CreateEntry entry) {
		mParams = params;
		mEntry = entry;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// Only the first id is used; a null or empty list, or one whose first item is null, stores
		// nothing, yet both broadcasts still go out with success true.
		if (ids != null && !ids.isEmpty() && ids.get(0) != null) {
			RawEntry entry = new RawEntry();
			entry.id = ids.get(0);
			entry.type = mEntry.type;
			entry.name = mEntry.name;
			entry.info = mEntry.info;
			entry.mode = mEntry.mode;
			entry.link = mEntry.link;
			entry.from_person = mEntry.from_person;
			// pub_date is the local clock in Unix seconds, not a server value; for example,
			// 12345678 ms becomes 12345.
			entry.pub_date = System.currentTimeMillis() / 1000L;
			// The image and thumbnail urls are copied only when the post had an attachment;
			// otherwise the stored entry has none.
			if (mEntry.attachment != null) {
				entry.attachment = new RawAttachment();
				entry.attachment.image = mEntry.attachment.image;
				entry.attachment.thumbnail = mEntry.attachment.thumbnail;
			}
			InsertionContentManager.manageEntries(InsertionContentManager.createListItem(entry), mParams.eventSlug);
		}
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_entry"));
		// The result reaches the form only after the reload broadcast has been sent.
		send(true);
	}

	@Override
	public void failure(RetrofitError error) {
		// On failure no row is written and "update_entry" is not sent.
		send(false);
	}

	private void send(boolean success) {
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.sendBroadcast(new Intent(BROADCAST).putExtra("success", success));
	}
}
