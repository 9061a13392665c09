/*
 * Requests one page of menu items with the shared filters (type, last update, language, source,
 * page, rpp), passing this object as the handler; saveData stores each reply under
 * mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

public class MenuCallback extends GenericCallback<RawMenu> {

	public MenuCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseMenu(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawMenu> json) {
		InsertionContentManager.manageMenu(json, mParams.eventSlug);
	}
}
