/*
 * Stores the posted question locally under the server's first id, then sends the list refresh and
 * shows a toast. On failure no row is written and no broadcast goes out; only the "not sent" toast
 * appears.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Reply to a new question: [new id]. The question is stored, lists are told to "update", and the user whether it was sent. */
public class CreateQuestionCallback implements Callback<List<Long>> {
	private RequestParams mParams;
	private CreateQuestion mQuestion;

	public CreateQuestionCallback(RequestParams params, CreateQuestion question) {
		mParams = params;
		mQuestion = question;
	}

	@Override
	public void success(List<Long> ids, Response response) {
		// A reply without a usable first id stores nothing, yet it still counts as sent, because
		// the broadcast and the sent toast follow anyway.
		if (ids != null && !ids.isEmpty() && ids.get(0) != null) {
			RawQuestion question = new RawQuestion();
			question.id = ids.get(0);
			question.info = mQuestion.info;
			question.mode = mQuestion.mode;
			question.link = mQuestion.link;
			question.from_person = mQuestion.from_person;
			// pub_date is the local clock in Unix seconds.
			question.pub_date = System.currentTimeMillis() / 1000L;
			InsertionContentManager.manageQuestions(InsertionContentManager.createListItem(question), mParams.eventSlug);
		}
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("update"));
		// The app's own Toast class is given null in the context slot, and the text is looked up
		// through ResourceManager.
		Toast.makeText(null, ResourceManager.getString(R.string.question_sent), android.widget.Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failure(RetrofitError error) {
		Toast.makeText(null, ResourceManager.getString(R.string.question_not_sent), android.widget.Toast.LENGTH_SHORT).show();
	}
}
