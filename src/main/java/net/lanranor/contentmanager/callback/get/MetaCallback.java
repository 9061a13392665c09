/*
 * Fetches one page of config records using the shared filters and page size, with this object as
 * the reply handler; saveData passes each reply to manageConfig under mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

public class MetaCallback extends GenericCallback<RawConfig> {

	public MetaCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseMeta(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawConfig> json) {
		InsertionContentManager.manageConfig(json, mParams.eventSlug);
	}
}
