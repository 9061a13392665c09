/*
 * Requests one page of ongoing items with the shared filters (type, last update, language, source,
 * page, rpp), passing this object as the handler; saveData stores each reply under
 * mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;

public class OnGoingCallback extends GenericCallback<RawOnGoing> {

	public OnGoingCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseOnGoing(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawOnGoing> json) {
		InsertionContentManager.manageOnGoings(json, mParams.eventSlug);
	}
}
