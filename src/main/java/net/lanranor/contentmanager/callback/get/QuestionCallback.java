/*
 * Requests one page of questions with the shared filters (type, last update, language, source,
 * page, rpp), passing this object as the reply handler; saveData hands each reply to
 * manageQuestions under mParams.eventSlug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

public class QuestionCallback extends GenericCallback<RawQuestion> {

	public QuestionCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
		mParams.request.responseQuestion(mParams.type, mParams.lastUpdate, mParams.language,
				mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawQuestion> json) {
		InsertionContentManager.manageQuestions(json, mParams.eventSlug);
	}
}
