package net.lanranor.contentmanager.callback.post.jsonbody;

/** JSON body for creating a bookmark (wire keys). pub_date in seconds. */
public class CreateBookmark {
	public String name;
	public String info;
	public String type;
	public String mode;
	public String link;
	public int value;
	public long from_person;
	public long pub_date;
}
