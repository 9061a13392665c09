package net.lanranor.contentmanager.callback.post.jsonbody;

/** JSON body of a question asked on mode/link (e.g. "ongoing"/7) (wire keys). */
public class CreateQuestion {
	public String info;
	public String mode;
	public long link;
	public long from_person;
}
