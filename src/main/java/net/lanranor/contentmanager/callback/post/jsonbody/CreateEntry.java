package net.lanranor.contentmanager.callback.post.jsonbody;

/** JSON body for a timeline post (wire keys). */
public class CreateEntry {
	public String type;
	public String info;
	public String name;
	public String mode;
	public String link;
	public long from_person;
	public CreateAttachment attachment;
}
