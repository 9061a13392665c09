package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.ArrayList;

/** Image urls of a new item; image and thumbnail in the same order. */
public class CreateAttachment {
	public ArrayList<String> image;
	public ArrayList<String> thumbnail;
}
