package net.lanranor.contentmanager.callback.post.jsonbody;

/** JSON body of a feedback form (wire keys). */
public class CreateFeedback {
	public String user_name;
	public String user_mail;
	public String name;
	public String info;
}
