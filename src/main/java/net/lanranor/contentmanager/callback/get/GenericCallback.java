package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the GETs that reply RequestJson: saves each page, asks for the next one while pages
 * remain, then stores the server time of the first page as the last update of mParams.type for the
 * event, and calls onDone. A 404 counts as a success with nothing new.
 */
public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

	/** Sent by onDone for every content type fetched: extras event_slug, type, success. */
	public static final String BROADCAST_DONE = "content_request_done";

	protected RequestParams mParams;
	private long mLastUpdate = -1;

	public GenericCallback(RequestParams params) {
		mParams = params;
	}

	protected abstract void getPage();

	protected abstract void saveData(RequestJson<T> json);

	@Override
	public void success(RequestJson<T> json, Response response) {
		if (json != null) {
			if (mLastUpdate < 0) mLastUpdate = json.last_update;
			if (json.content != null) saveData(json);
			if (mParams.hasPagination && mParams.page < json.pages) {
				mParams.page++;
				getPage();
				return;
			}
			if (!TextUtils.isEmpty(mParams.type))
				AppgradeDatabase.updateLastUpdateForTable(mParams.type, mLastUpdate, mParams.eventSlug);
		}
		onDone(true);
	}

	@Override
	public void failure(RetrofitError error) {
		onDone(error.getResponse() != null && error.getResponse().getStatus() == 404);
	}

	protected void onDone(boolean success) {
		Intent intent = new Intent(BROADCAST_DONE);
		intent.putExtra("event_slug", mParams.eventSlug);
		intent.putExtra("type", mParams.type);
		intent.putExtra("success", success);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
