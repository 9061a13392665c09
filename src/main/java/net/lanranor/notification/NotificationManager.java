package net.lanranor.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import net.lanranor.AppgradeApplication;

/**
 * Push channels of the device: one per event and one per signed-in participant of an event. No
 * push service is on hand, so the channels are only kept in preferences.
 */
public class NotificationManager {
    private static final String PREFERENCES = "push-notifications";
    private static final String CHANNELS = "channels";

    private static synchronized void setChannel(String channel, boolean subscribed) {
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        Set<String> channels = new HashSet<String>(prefs.getStringSet(CHANNELS, new HashSet<String>()));
        if (subscribed) {
            channels.add(channel);
        } else {
            channels.remove(channel);
        }
        prefs.edit().putStringSet(CHANNELS, channels).commit();
    }

    public static void subscribe(String eventSlug) {
        setChannel(eventSlug, true);
    }

    public static void login(String eventSlug, long participantId) {
        setChannel(eventSlug + "_participant_" + participantId, true);
    }

    public static void logout(String eventSlug, long participantId) {
        setChannel(eventSlug + "_participant_" + participantId, false);
    }
}
