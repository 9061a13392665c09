/*
 * Requests one page of subevents with the shared filters (type, last update, language, source,
 * page, rpp), passing this object as the reply handler; saveData hands each reply to
 * manageSubevents under mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

public class SubeventCallback extends GenericCallback<RawSubevent> {

	public SubeventCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseSubevent(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawSubevent> json) {
		InsertionContentManager.manageSubevents(json, mParams.eventSlug);
	}
}
