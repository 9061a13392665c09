package net.lanranor.contentmanager.callback.put.jsonbody;

/** JSON body for updating a bookmark (wire keys); id is the server id. pub_date in seconds. */
public class UpdateBookmark {
	public long id;
	public String name;
	public String info;
	public String type;
	public String mode;
	public String link;
	public int value;
	public long pub_date;
}
