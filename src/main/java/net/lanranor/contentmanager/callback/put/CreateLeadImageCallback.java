package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Records an uploaded lead image as a synced "lead" attachment, linked to the first id in the
 * reply.
 */
public class CreateLeadImageCallback implements Callback<List<Long>> {
	private UpdateImageLead mAttachemnt;
	private RequestParams mParams;
	
	public CreateLeadImageCallback(RequestParams p, UpdateImageLead u) {
		mAttachemnt = u;
		mParams = p;
	}

			
	@Override
	public void failure(RetrofitError error) {
	}

	@Override
	public void success(List<Long> response, Response arg1) {
		final ContentValues cv = new ContentValues();
		cv.put("event_slug", mParams.eventSlug);
		cv.put("mode", "lead");
		// Only the first id is used. An empty reply throws here, before anything is inserted.
		cv.put("link", response.get(0));
		// Stores the raw image URL, while the cache preload below uses its decoded form.
		cv.put("source", mAttachemnt.attachment.image.get(0));
		cv.put("sync", 1);
		AppgradeDatabase.mSqliteDatabase.insert("attachment",
				null, cv);
		
		// Preload the image into the cache
		ImageLoader.getInstance().loadImage(Uri.decode(mAttachemnt.attachment.image.get(0)),
				new SimpleImageLoadingListener(){
				});
	}

}
