package net.lanranor.contentmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.GenericCallback;

/**
 * Updates one event (extra "event_slug", else the current one). When every fetch that
 * ContentManager.update() issued has replied, it sends "UPDATE_DONE" (extra event_slug) and "update".
 */
public class EventContentManager extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String extra = intent != null ? intent.getStringExtra("event_slug") : null;
		final String slug = extra != null ? extra : AppgradeApplication.getCurrentEventSlug();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		final int[] count = {Integer.MAX_VALUE, 0};
		manager.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent done) {
				if (!slug.equals(done.getStringExtra("event_slug")) || ++count[1] < count[0]) return;
				manager.unregisterReceiver(this);
				manager.sendBroadcast(new Intent("UPDATE_DONE").putExtra("event_slug", slug));
				manager.sendBroadcast(new Intent("update"));
				stopSelf(startId);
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
