package net.lanranor.contentmanager.callback.put;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Nothing to do: the mail was marked read locally before the request. */
public class ReadMailCallback implements Callback<List<Long>> {

	@Override
	public void success(List<Long> ids, Response response) {
	}

	@Override
	public void failure(RetrofitError error) {
	}
}
