package net.lanranor.contentmanager.callback.post.jsonbody;

/** JSON body of a meeting, appointment or message (wire keys). Times in seconds. */
public class CreateMail {
	public String name;
	public String local;
	public String info;
	public long start_time;
	public long end_time;
	public String type;
	public long to_person;
	public long from_person;
	public int status;
}
