/*
 * Holds no state and stores nothing; it only reports the outcome. Any successful reply counts as
 * accepted, and any RetrofitError counts as refused.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Tells the feedback form whether the server took the feedback ("feedback_broadcast", "feedback_success"). */
public class CreateFeedbackCallback implements Callback<List<Long>> {

	public static final String BROADCAST = "feedback_broadcast";

	@Override
	public void success(List<Long> ids, Response response) {
		// The returned ids are not checked, so even a null or empty list reports true.
		send(true);
	}

	@Override
	public void failure(RetrofitError error) {
		send(false);
	}

	private void send(boolean success) {
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.sendBroadcast(new Intent(BROADCAST).putExtra("feedback_success", success));
	}
}
