package net.lanranor.contentmanager.callback.post;

import android.graphics.Bitmap;

import net.lanranor.contentmanager.RequestParams;

/** Reply of a lead photo upload by entity (lead server id): as NoteImageCallback, for the lead's photo. */
public class LeadImageCallback extends NoteImageCallback {

	public LeadImageCallback(RequestParams params, Long entityId, Bitmap bitmap) {
		super(params, entityId, "lead");
	}
}
