package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;
import android.database.Cursor;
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
 * Records an uploaded lead image as the synced "lead" attachment of the lead.
 */
public class CreateLeadImageCallback implements Callback<List<Long>> {
	private UpdateImageLead mLeadImage;
	private RequestParams mParams;
	
	public CreateLeadImageCallback(RequestParams params, UpdateImageLead leadImage) {
		mLeadImage = leadImage;
		mParams = params;
	}

			
	@Override
	public void failure(RetrofitError error) {
	}

	@Override
	public void success(List<Long> ids, Response response) {
		final ContentValues cv = new ContentValues();
		cv.put("event_slug", mParams.eventSlug);
		cv.put("mode", "lead");
		// Lead attachments are linked by the local lead _id (the request carried the server id),
		// and this synced row replaces the lead's unsynced one.
		Cursor lead = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM lead WHERE ralf_id = ? AND event_slug = ?",
				new String[] { String.valueOf(mLeadImage.id), mParams.eventSlug });
		String link = lead.moveToFirst() ? lead.getString(0) : String.valueOf(mLeadImage.id);
		lead.close();
		AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
				new String[] { "lead", link, mParams.eventSlug });
		cv.put("link", Long.parseLong(link));
		// Stores the raw image URL, while the cache preload below uses its decoded form.
		cv.put("source", mLeadImage.attachment.image.get(0));
		cv.put("sync", 1);
		AppgradeDatabase.mSqliteDatabase.insert("attachment",
				null, cv);
		
		// Preload the image into the cache
		ImageLoader.getInstance().loadImage(Uri.decode(mLeadImage.attachment.image.get(0)),
				new SimpleImageLoadingListener(){
				});
	}

}
