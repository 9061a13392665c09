package net.lanranor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

/**
 * Holds the app-wide state: context, the app's own and the current event slug, the theme colours
 * and the analytics tracker.
 */
public class AppgradeApplication extends Application {
    private static final String PREFERENCES = "application-preferences";
    private static final String CURRENT_EVENT_SLUG = "currentEventSlug";
    private static final Tracker TRACKER = new Tracker();

    private static Context sContext;
    private static String sAppEventSlug;
    private static String sCurrentEventSlug;

    public static int mainColor;
    public static int listSectionColor;
    public static int disabledColor;
    public static int buttonColor;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // SplashActivity waits for the first configuration while this is true; AppContentManager
        // sets it to false once that configuration is stored.
        if (!prefs.contains("isFirstRunning")) {
            prefs.edit().putBoolean("isFirstRunning", true).commit();
        }
        sAppEventSlug = getString(R.string.app_event_slug);
        sCurrentEventSlug = prefs.getString(CURRENT_EVENT_SLUG, sAppEventSlug);

        // Opens the database, whose static handle several callbacks use directly.
        AppgradeDatabase.getInstance();
        loadColors();

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        NotificationManager.subscribe(sCurrentEventSlug);
    }

    public static Context getContext() {
        return sContext;
    }

    /** Slug of the app's own (main) event. */
    public static String getAppEventSlug() {
        return sAppEventSlug;
    }

    public static String getCurrentEventSlug() {
        return sCurrentEventSlug;
    }

    /** Changes the current event; it is kept for the next start. */
    public static void setCurrentEventSlug(String eventSlug) {
        sCurrentEventSlug = eventSlug;
        sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(CURRENT_EVENT_SLUG, eventSlug).commit();
    }

    /** The theme colours of the current event: its config's values, else the app's resources. */
    public static void loadColors() {
        mainColor = ResourceManager.getColor(R.color.main_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        disabledColor = ResourceManager.getColor(R.color.disabled_color);
        buttonColor = ResourceManager.getColor(R.color.button_color);
    }

    public static Tracker getTracker() {
        return TRACKER;
    }
}
