package net.lanranor.contentmanager.callback.get;

import java.util.Iterator;

import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Saves bookmarks: those of one entity (type ""), or the user's or team's ones (type
 * "userbookmark" / "teambookmark", whose last update is then stored).
 */
public class BookmarkCallback extends GenericCallback<RawBookmark> {

	private final long mTurn = BookmarkManager.nextTurn();

	public BookmarkCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
	}

	@Override
	protected void saveData(RequestJson<RawBookmark> json) {
		// A bookmark removed after this list was asked may still be active here: it stays removed.
		for (Iterator<RawBookmark> i = json.content.iterator(); i.hasNext();) {
			if (BookmarkManager.removedSince(i.next().id, mTurn)) i.remove();
		}
		InsertionContentManager.manageBookmarks(json, mParams.eventSlug);
	}

	@Override
	protected void onDone(boolean success) {
	}
}
