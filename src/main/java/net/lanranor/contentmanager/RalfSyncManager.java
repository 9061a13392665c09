/*
 * Runs a one-time data sync for the current event. The constructor listens for the mail-request
 * completion broadcast. syncAllDataAfterGetAuthorization starts the bookmark, note and lead syncs,
 * then requests mails. The broadcast's success flag then saves the sync date and informs an
 * optional listener. The receiver is removed after its first broadcast, so each instance reports
 * at most one sync.
 */
package net.lanranor.contentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.model.User;

public class RalfSyncManager {
	
	/**
	 * Optional; it must be set before the mail broadcast arrives, or that sync's result goes
	 * unreported.
	 */
	private ProfileFragment.FinishSync mFinishSyncListener;
	
	public RalfSyncManager() {
		// Field initializers run before this constructor body, so the receiver object already
		// exists when it is registered here.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(
				mUpdateMailReceiver, new IntentFilter("MESSAGE_REQUEST_DONE"));
	}
	
	public void syncAllDataAfterGetAuthorization() {
		if (User.isLoggedIn()) {
			BookmarkManager.init(AppgradeApplication.getCurrentEventSlug()).syncBookmarks();
			NoteManager.init(AppgradeApplication.getCurrentEventSlug()).syncNotes();
			LeadManager.init(AppgradeApplication.getCurrentEventSlug()).syncLeads();
			
			// Mails are requested last; their completion broadcast finishes the sync
			RequestsManager.getMails();
		} else {
			// Nothing is requested, so no broadcast will come to release the receiver
			LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).unregisterReceiver(mUpdateMailReceiver);
		}
	}
	
	/**
	 * Reached only from the receiver; the sync date is saved only on success, while the listener
	 * hears either outcome.
	 */
	private void finishSyncAllData(boolean success) {
		if (success) User.saveSyncDate();
		
		if (mFinishSyncListener != null) mFinishSyncListener.updateTextView(success);
	}
	
	public void setFinishSyncListener(ProfileFragment.FinishSync listener) {
		mFinishSyncListener = listener;
	}
	
	private BroadcastReceiver mUpdateMailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A broadcast without extras counts as a failed sync.
			boolean success = false;
			if (bundle != null) {
				success = bundle.getBoolean("success");
			}
			// Unregistering on the first broadcast makes the receiver one-shot, so a later
			// MESSAGE_REQUEST_DONE does not finish this sync a second time.
			LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).unregisterReceiver(mUpdateMailReceiver);
			finishSyncAllData(success);
		}		
	};
}
