/*
 * Fetches companies page by page through GenericCallback and saves each page for the event in
 * mParams.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;

public class CompanyCallback extends GenericCallback<RawCompany> {

	public CompanyCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		// Asks for the next page with the other parameters unchanged; the reply comes back to this
		// callback.
		mParams.request.responseCompany(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawCompany> json) {
		InsertionContentManager.manageCompanies(json, mParams.eventSlug);
	}
}
