package net.lanranor.contentmanager.callback.post.jsonbody;

/** Reply to a meeting (wire keys): id of the meeting mail, status 1 confirmed, 2 declined, 3 cancelled. */
public class MeetingResponse {
	public long id;
	public int status;
}
