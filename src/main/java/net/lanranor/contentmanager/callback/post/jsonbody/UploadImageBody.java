package net.lanranor.contentmanager.callback.post.jsonbody;

/** The "body" part of an image upload (wire keys). */
public class UploadImageBody {
	public Image image;
	public Image thumbnail;
}
