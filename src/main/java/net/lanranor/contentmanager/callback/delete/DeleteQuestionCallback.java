/*
 * Handles the server's reply to a delete of questions. The ids given to the constructor, not the
 * list in the reply, are marked inactive locally. A failure leaves local data as it was.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Once the server deleted the questions, they are removed locally and lists are told to "update". */
public class DeleteQuestionCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private List<Long> mIds;

	public DeleteQuestionCallback(RequestParams params, List<Long> questionsId) {
		mParams = params;
		mIds = questionsId;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// Each id becomes a question with only its id and active 0, so the insertion path used for
		// downloaded questions applies the removal.
		RequestJson<RawQuestion> json = new RequestJson<RawQuestion>();
		json.content = new ArrayList<RawQuestion>();
		for (Long id : mIds) {
			RawQuestion question = new RawQuestion();
			question.id = id;
			question.active = 0;
			json.content.add(question);
		}
		InsertionContentManager.manageQuestions(json, mParams.eventSlug);
		// Sent after the write, so lists listening for "update" reload without the removed
		// questions.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update"));
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
