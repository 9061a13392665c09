package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;

/** Saves the leads of the user's team, the last step of a lead sync. */
public class LeadCallback extends GenericCallback<RawLead> {

	public LeadCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
	}

	@Override
	protected void saveData(RequestJson<RawLead> json) {
		InsertionContentManager.manageLeads(json, mParams.eventSlug);
	}

	@Override
	protected void onDone(boolean success) {
	}
}
