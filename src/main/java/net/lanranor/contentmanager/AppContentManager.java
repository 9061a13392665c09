package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.GenericCallback;

/**
 * Loads the current event's content at start-up. On the first run, once its config and menu are
 * stored, it clears isFirstRunning and sends "config_broadcast" (the splash waits for it); when
 * every fetch is done it sends "update".
 */
public class AppContentManager extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String slug = AppgradeApplication.getCurrentEventSlug();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		final int[] count = {Integer.MAX_VALUE, 0};
		final boolean[] stored = {false, false};
		manager.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent done) {
				if (!slug.equals(done.getStringExtra("event_slug"))) return;
				boolean success = done.getBooleanExtra("success", false);
				if ("config".equals(done.getStringExtra("type"))) stored[0] |= success;
				if ("menu".equals(done.getStringExtra("type"))) stored[1] |= success;
				SharedPreferences prefs = getSharedPreferences("application-preferences", MODE_PRIVATE);
				if (stored[0] && stored[1] && prefs.getBoolean("isFirstRunning", false)) {
					prefs.edit().putBoolean("isFirstRunning", false).commit();
					manager.sendBroadcast(new Intent("config_broadcast"));
				}
				if (++count[1] >= count[0]) {
					manager.unregisterReceiver(this);
					manager.sendBroadcast(new Intent("update"));
					stopSelf(startId);
				}
			}
		}, new IntentFilter(GenericCallback.BROADCAST_DONE));
		// Replies come on the main thread, so none is counted before update() returns.
		count[0] = new ContentManager(slug).update();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
