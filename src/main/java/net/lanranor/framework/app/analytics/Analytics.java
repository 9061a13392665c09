package net.lanranor.framework.app.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import net.lanranor.AppgradeApplication;

/**
 * Page views and events, sent through the application's analytics tracker. Events carry the
 * screen as screen name, the kind of event as category, the module as action.
 */
public class Analytics {

	public static void trackPage(String page) {
		Tracker tracker = AppgradeApplication.getTracker();
		tracker.setScreenName(page);
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("&t", "screenview");
		tracker.send(hit);
	}

	private static void send(String screen, String category, String action, String label) {
		Tracker tracker = AppgradeApplication.getTracker();
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	public static void sendClickEvent(String screen, String module, String label) {
		send(screen, "Click", module, label);
	}

	public static void sendOpenDataEvent(String screen, String module, String label) {
		send(screen, "Open Data", module, label);
	}

	public static void sendFilterEvent(String screen, String module, String label) {
		send(screen, "Filter", module, label);
	}

	public static void sendShareEvent(String screen, String module, String label) {
		send(screen, "Share", module, label);
	}

	public static void sendLikeEvent(String name, String type, boolean liked) {
		AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder().setCategory("Like").setAction(type)
				.setLabel(name).setValue(liked ? 1 : 0).build());
	}

	/** A plain event; the text value goes in custom dimension 1 (event values are numbers). */
	public static void sendEvent(String category, String action, String label, String value) {
		Map<String, String> hit = new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build();
		hit.put("&cd1", value);
		AppgradeApplication.getTracker().send(hit);
	}
}
