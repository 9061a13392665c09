package net.lanranor.contentmanager.callback.post.jsonresponse;

import java.util.List;

/** Reply of a generic image upload: urls of the image and of its thumbnail. */
public class NewUploadImage {
	public List<String> image;
	public List<String> thumbnail;
}
