/*
 * Requests one page of web views with the shared filters (type, last update, language, source,
 * page, rpp), passing this object as the reply handler; saveData stores each reply under
 * mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

public class WebViewCallback extends GenericCallback<RawWebView> {

	public WebViewCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawWebView> json) {
		InsertionContentManager.manageWebViews(json, mParams.eventSlug);
	}
}
