/*
 * After a lead image upload succeeds, passes the lead id and the first image and thumbnail of the
 * response to RequestsManager.deleteLeadImage; a failed upload does nothing.
 */
package net.lanranor.contentmanager.callback.post;

import android.graphics.Bitmap;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadLeadImageCallback implements Callback<NewUploadImage> {
    private Bitmap mBitmap;
    private long mLeadId;

    public UploadLeadImageCallback(Bitmap bitmap, long leadId) {
        mBitmap = bitmap;
        mLeadId = leadId;
    }
    @Override
    public void failure(RetrofitError error) {

    }

    @Override
    public void success(NewUploadImage uploadImage, Response response) {
        // Both lists must be non-empty, or get(0) throws.
        RequestsManager.deleteLeadImage(mLeadId, uploadImage.image.get(0), uploadImage.thumbnail.get(0));
    }
}
