/*
 * Flattens the hyperlinks nested inside each returned person into one list and tags each with its
 * owner. It then stores the whole list in a single call under mParams.eventSlug, and ends with one
 * broadcast whatever the reply held.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.get.jsonresponse.PersonHyperlinks;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the hyperlinks of a person (deleted just before the request), then sends
 * "participant_finish" so the profile reloads, on failure too.
 */
public class SinglePersonHyperlinksCallback implements Callback<RequestJson<PersonHyperlinks>> {
	private RequestParams mParams;

	public SinglePersonHyperlinksCallback(RequestParams params) {
		mParams = params;
	}

	@Override
	public void success(RequestJson<PersonHyperlinks> json, Response response) {
		if (json != null && json.content != null) {
			RequestJson<RawHyperlink> hyperlinks = new RequestJson<RawHyperlink>();
			hyperlinks.content = new ArrayList<RawHyperlink>();
			for (PersonHyperlinks person : json.content) {
				// A person whose hyperlink list is null is skipped, so the loop does not fail on
				// it.
				if (person.hyperlink == null) continue;
				for (RawHyperlink hyperlink : person.hyperlink) {
					// Mode "person" plus link set to the person id ties each hyperlink to its
					// owner; for example, the hyperlinks of person 12 are stored with link 12.
					hyperlink.mode = "person";
					hyperlink.link = person.id;
					hyperlinks.content.add(hyperlink);
				}
			}
			// This also runs when no person had hyperlinks; in that case the content list is
			// empty.
			InsertionContentManager.manageHyperlinks(hyperlinks, mParams.eventSlug);
		}
		// Sent only after the store call returns, and also when the body or its content was null.
		sendFinished();
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinished();
	}

	private void sendFinished() {
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("participant_finish"));
	}
}
