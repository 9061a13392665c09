/*
 * Rebuilds a local mail row from the posted body under the id the server returned and stores it
 * under mParams.eventSlug. It then broadcasts that id, which doubles as the success flag.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reply to a new meeting, appointment or message: [new id]. The mail is stored, and
 * "send_mail_broadcast" always goes out with "_id" (0 = not created) and "error_message".
 */
public class CreateMailCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private CreateMail mMail;

	public CreateMailCallback(RequestParams params, CreateMail mail) {
		mParams = params;
		mMail = mail;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// This is the first id, or 0 when the list is null, empty or starts with null; for
		// example, [42] gives 42 and [] gives 0.
		long id = ids != null && !ids.isEmpty() && ids.get(0) != null ? ids.get(0) : 0;
		// With an id of 0 nothing is stored, so receivers see the same _id as they would on
		// failure.
		if (id != 0) {
			RawMail mail = new RawMail();
			mail.id = id;
			mail.type = mMail.type;
			mail.name = mMail.name;
			mail.info = mMail.info;
			mail.local = mMail.local;
			mail.status = mMail.status;
			mail.start_time = mMail.start_time;
			mail.end_time = mMail.end_time;
			mail.from_person = mMail.from_person;
			mail.to_person = mMail.to_person;
			// created_date is the local clock in Unix seconds.
			mail.created_date = System.currentTimeMillis() / 1000L;
			InsertionContentManager.manageMails(InsertionContentManager.createListItem(mail), mParams.eventSlug);
		}
		// error_message is null here, and it is null on the failure path as well.
		sendFinished(id, null);
	}

	@Override
	public void failure(RetrofitError error) {
		sendFinished(0, null);
	}

	private void sendFinished(long id, String errorMessage) {
		Intent intent = new Intent("send_mail_broadcast");
		intent.putExtra("_id", id);
		intent.putExtra("error_message", errorMessage);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
