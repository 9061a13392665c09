package net.lanranor.contentmanager.callback.post.jsonbody;

/** Size asked for an uploaded image (wire keys). */
public class Image {
	public int height;
	public int width;
	public boolean crop;
}
