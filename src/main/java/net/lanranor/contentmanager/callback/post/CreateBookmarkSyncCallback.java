package net.lanranor.contentmanager.callback.post;

import java.util.ArrayList;
import java.util.Collections;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.model.Bookmark;

/** The same reply handling as CreateBookmarkCallback, for one bookmark sent by a sync. */
public class CreateBookmarkSyncCallback extends CreateBookmarkCallback {

	public CreateBookmarkSyncCallback(RequestParams params, Bookmark bookmark) {
		super(params, new ArrayList<Bookmark>(Collections.singletonList(bookmark)));
	}
}
