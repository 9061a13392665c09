/*
 * Reports whether the device has a network connection, asking the system connectivity service
 * through the application's context.
 */
package net.lanranor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lanranor.AppgradeApplication;

public class Reachability {

	/**
	 * True when the device has a connected network (needs ACCESS_NETWORK_STATE).
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppgradeApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
