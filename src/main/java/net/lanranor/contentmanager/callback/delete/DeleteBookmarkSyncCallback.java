package net.lanranor.contentmanager.callback.delete;

import net.lanranor.contentmanager.RequestParams;

/** The same reply handling as DeleteBookmarkCallback, for a delete sent by a sync. */
public class DeleteBookmarkSyncCallback extends DeleteBookmarkCallback {

	public DeleteBookmarkSyncCallback(RequestParams params) {
		super(params);
	}
}
