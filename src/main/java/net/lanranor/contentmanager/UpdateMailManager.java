/*
 * A started service that asks for the user's mails and sends "MESSAGE_UPDATE_DONE" once
 * "MESSAGE_REQUEST_DONE" arrives, or at once when there is no user.
 */
package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.model.User;

/** Fetches the user's mail of the current event, then sends "MESSAGE_UPDATE_DONE". */
public class UpdateMailManager extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		if (TextUtils.isEmpty(User.getUserId())) {
			// No user: nothing to fetch.
			manager.sendBroadcast(new Intent("MESSAGE_UPDATE_DONE"));
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// Registered before the request starts so that its done broadcast is not missed; it
		// unregisters itself, so it acts only once.
		manager.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent done) {
				manager.unregisterReceiver(this);
				manager.sendBroadcast(new Intent("MESSAGE_UPDATE_DONE"));
				// Stops only if no later start of the service is pending.
				stopSelf(startId);
			}
		}, new IntentFilter("MESSAGE_REQUEST_DONE"));
		RequestsManager.getMails();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
