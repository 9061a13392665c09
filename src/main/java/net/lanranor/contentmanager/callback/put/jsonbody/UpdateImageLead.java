package net.lanranor.contentmanager.callback.put.jsonbody;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;

/** JSON body setting the image of a lead (wire keys); id is the lead's server id. */
public class UpdateImageLead {
	public long id;
	public CreateAttachment attachment;
}
