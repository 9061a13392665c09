package net.lanranor.contentmanager.callback.post;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Feedback is sent and forgotten. */
public class CreateFeedbackCallback implements Callback<List<Long>> {

	@Override
	public void success(List<Long> ids, Response response) {
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
