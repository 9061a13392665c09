/*
 * Handles the server reply to an appointment deletion. On success it writes a mail record, with
 * the stored id and marked inactive, into the local store for the request's event. In both cases
 * it broadcasts delete_appointment_broadcast with a boolean status.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteAppointmentCallback implements Callback<List<Long>> {

	/**
	 * Local id of the appointment; the id list returned by the server is not used.
	 */
	private long mId;
	private RequestParams mParams;

	public DeleteAppointmentCallback(RequestParams params, long appointment_id) {
		mParams = params;
		mId = appointment_id;
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinishedStatus(false);
	}

	@Override
	public void success(List<Long> id, Response response) {
		// Only the id and an active value of 0 are set on this record before it is handed to
		// manageMails.
		RawMail appointment = new RawMail();
		appointment.setId(mId);
		appointment.setActive(0);
		
		InsertionContentManager.manageMails(InsertionContentManager.createListItem(appointment), mParams.eventSlug);
		// The broadcast goes out after the local write, so a listener reading the store afterwards
		// sees the change.
		sendFinishedStatus(true);
	}
	
	private void sendFinishedStatus(boolean success) {
		Intent localIntent = new Intent("delete_appointment_broadcast");
		localIntent.putExtra("delete_appointment_status",success);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
	}
}
