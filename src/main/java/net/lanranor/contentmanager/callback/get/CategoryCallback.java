/*
 * Fetches categories page by page through GenericCallback and stores each page under the request's
 * event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryCallback extends GenericCallback<RawCategory> {

	public CategoryCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		// Called by GenericCallback after it advances mParams.page; the reply comes back to this
		// same callback.
		mParams.request.responseCategory(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawCategory> json) {
		InsertionContentManager.manageCategories(json, mParams.eventSlug);
	}
}
