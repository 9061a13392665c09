/*
 * Requests one page of places with the shared filters (type, last update, language, source, page,
 * rpp), passing this object as the reply handler; saveData stores each reply under
 * mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

public class PlaceCallback extends GenericCallback<RawPlace> {

	public PlaceCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawPlace> json) {
		InsertionContentManager.managePlaces(json, mParams.eventSlug);
	}
}
