/*
 * Reports a password recovery request by broadcasting SEND_RECOVERY locally, with recovery_success
 * true for any successful response and false on failure; the response body is not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendPasswordRecoveryCallback implements Callback<String> {

	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	@Override
	public void success(String body, Response response) {
		sendFinishedStatus(true);
	}
	
	private void sendFinishedStatus(boolean status) {
		Intent localIntent = new Intent("SEND_RECOVERY");
		localIntent.putExtra("recovery_success", status);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
	}

}
