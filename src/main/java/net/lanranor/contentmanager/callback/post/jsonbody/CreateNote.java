package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.ArrayList;

/** JSON body of a note (wire keys). id is the server id, 0 for a new note; company: ids of its companies. */
public class CreateNote {
	public long id;
	public String name;
	public String info;
	public long pub_date;
	public ArrayList<Long> company;
}
