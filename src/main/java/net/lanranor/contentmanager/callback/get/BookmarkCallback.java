package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Saves bookmarks: those of one entity (type ""), or the user's or team's ones (type
 * "userbookmark" / "teambookmark", whose last update is then stored).
 */
public class BookmarkCallback extends GenericCallback<RawBookmark> {

	public BookmarkCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
	}

	@Override
	protected void saveData(RequestJson<RawBookmark> json) {
		InsertionContentManager.manageBookmarks(json, mParams.eventSlug);
	}

	@Override
	protected void onDone(boolean success) {
	}
}
