/*
 * After the server confirms a lead image deletion, asks RequestsManager to create or update that
 * lead's image with the stored image and thumbnail; a failed deletion does nothing.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteLeadImageCallback implements Callback<List<Long>> {
	
	private RequestParams mParams;
	/**
	 * Passed on unchanged, with both strings, only once the delete succeeds.
	 */
	private long mLeadId;
	private String mImage;
	private String mThumbnail;

	public DeleteLeadImageCallback(RequestParams params, long leadId, String image, String thumbnail) {
		mParams = params;
		mLeadId = leadId;
		mImage = image;
		mThumbnail = thumbnail;
	}

	@Override
	public void failure(RetrofitError error) {
		
	}

	@Override
	public void success(List<Long> ids, Response response) {
		RequestsManager.createOrUpdateLeadImage(mLeadId, mImage, mThumbnail);
	}
}
