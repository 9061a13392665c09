/*
 * Requests one page of hyperlinks, filtered by type, last update, language and source with rpp
 * items per page, naming this object as the reply handler; saveData stores each reply under
 * mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

public class HyperlinkCallback extends GenericCallback<RawHyperlink> {

	public HyperlinkCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseHyperlink(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawHyperlink> json) {
		InsertionContentManager.manageHyperlinks(json, mParams.eventSlug);
	}
}
