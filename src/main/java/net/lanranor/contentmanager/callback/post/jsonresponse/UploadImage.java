package net.lanranor.contentmanager.callback.post.jsonresponse;

/** Reply of an entity image upload: urls of the image and of its thumbnail. */
public class UploadImage {
	public String image;
	public String thumbnail;
}
