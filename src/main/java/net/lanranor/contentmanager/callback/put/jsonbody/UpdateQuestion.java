package net.lanranor.contentmanager.callback.put.jsonbody;

/** JSON body changing the status of a question (wire keys). */
public class UpdateQuestion {
	public long id;
	public int status;
}
