/*
 * Stores mail replies under mParams.eventSlug and broadcasts the final outcome. getPage is empty,
 * so this callback never requests a page itself and only handles replies to requests sent with it.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/** Saves the user's mail; the outcome goes out as "MESSAGE_REQUEST_DONE" with "success". */
public class MailCallback extends GenericCallback<RawMail> {

	public MailCallback(RequestParams params) {
		super(params);
	}

	@Override
	protected void getPage() {
	}

	@Override
	protected void saveData(RequestJson<RawMail> json) {
		InsertionContentManager.manageMails(json, mParams.eventSlug);
	}

	@Override
	protected void onDone(boolean success) {
		Intent intent = new Intent("MESSAGE_REQUEST_DONE");
		intent.putExtra("success", success);
		// LocalBroadcastManager reaches only receivers in this app's process, and the application
		// context is used so that no activity has to be alive.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}
}
