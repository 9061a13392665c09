/*
 * Retrofit callback for a question status change. On success it writes each status that was sent
 * into the question rows of the request's event, then sends a local "update" broadcast. Failure
 * does nothing, so the local rows keep their old status.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Once the server has the new statuses, they are stored and lists are told to "update". */
public class UpdateStatusQuestionCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private List<UpdateQuestion> mQuestions;

	public UpdateStatusQuestionCallback(RequestParams params, List<UpdateQuestion> questions) {
		mParams = params;
		mQuestions = questions;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// Rows are matched by server id plus the event slug taken from the request params. A
		// question that is not stored locally makes the update touch zero rows and is skipped
		// silently.
		for (UpdateQuestion question : mQuestions) {
			ContentValues cv = new ContentValues();
			cv.put("status", question.status);
			AppgradeDatabase.mSqliteDatabase.update("question", cv, "_id = ? AND event_slug = ?",
					new String[] { String.valueOf(question.id), mParams.eventSlug });
		}
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update"));
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
