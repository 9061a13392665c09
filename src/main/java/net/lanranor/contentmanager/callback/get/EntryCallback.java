/*
 * Fetches timeline entries page by page through GenericCallback and saves each page for the
 * request's event.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryCallback extends GenericCallback<RawEntry> {

	public EntryCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		// Sends the same query with the advanced page number; the reply comes back to this
		// callback.
		mParams.request.responseEntry(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawEntry> json) {
		// Saving runs once for each page, so "update_entry" is sent once per page, not once per
		// fetch.
		InsertionContentManager.manageEntries(json, mParams.eventSlug);
		// The timeline reloads on it.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update_entry"));
	}
}
