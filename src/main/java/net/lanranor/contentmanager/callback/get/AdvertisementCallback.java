/*
 * Fetches advertisements page by page through GenericCallback and stores each page for the
 * request's event.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

public class AdvertisementCallback extends GenericCallback<RawAdvertisement> {

	public AdvertisementCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		// Sends the same query again with the page GenericCallback just advanced; passing this
		// brings the reply back to success.
		mParams.request.responseAdvertisement(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawAdvertisement> json) {
		InsertionContentManager.manageAdvertisements(json, mParams.eventSlug);
	}
}
