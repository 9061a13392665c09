/*
 * Applies a meeting reply locally only once the server has accepted it, writing the new status
 * into the mail row in mParams.eventSlug. The ids returned by the server are ignored.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Once the server has the reply, the meeting's stored status becomes the replied one; lists are told to "update".
 * A failure goes out as "send_mail_broadcast" with "_id" 0.
 */
public class ReplyMeetingCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private MeetingResponse mResponse;

	public ReplyMeetingCallback(RequestParams params, MeetingResponse response) {
		mParams = params;
		mResponse = response;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		ContentValues cv = new ContentValues();
		// status holds the MeetingResponse codes; for example, 2 is stored for a declined meeting.
		cv.put("status", mResponse.status);
		// The row is matched on the local _id column using mResponse.id; if no row matches,
		// nothing changes, but the broadcast still goes out.
		AppgradeDatabase.mSqliteDatabase.update("mail", cv, "_id = ? AND event_slug = ?",
				new String[] { String.valueOf(mResponse.id), mParams.eventSlug });
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update"));
	}

	@Override
	public void failure(RetrofitError error) {
		// The stored status is left unchanged on failure; _id is put as a long 0, the same extra
		// type that CreateMailCallback sends.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("send_mail_broadcast").putExtra("_id", 0L));
	}
}
