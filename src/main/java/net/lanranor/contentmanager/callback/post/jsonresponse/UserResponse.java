package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

/** Reply of a login or registration: the user id, its pass hash and the user's participant, if any. */
public class UserResponse {
	public String id;
	public String pass_hash;
	public RawPerson person;
}
