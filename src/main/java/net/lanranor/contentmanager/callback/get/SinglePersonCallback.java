/*
 * Retrofit handler for a request that returns persons, which it stores directly in a single step;
 * it sends no further request and no broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Saves one person of mParams.eventSlug. */
public class SinglePersonCallback implements Callback<RequestJson<RawPerson>> {
	private RequestParams mParams;

	public SinglePersonCallback(RequestParams params) {
		mParams = params;
	}

	@Override
	public void success(RequestJson<RawPerson> json, Response response) {
		// A null body or null content list is ignored, so nothing is written for an empty reply.
		if (json != null && json.content != null) InsertionContentManager.managePersons(json, mParams.eventSlug);
	}

	/**
	 * On failure nothing is stored and nothing is broadcast.
	 */
	@Override
	public void failure(RetrofitError error) {
	}
}
