package net.lanranor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.main.SplashActivity;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import eventserver.EventServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: the event server's stand-in runs on this machine and the app is pointed
 * at it; Retrofit's callbacks arrive on the main looper, which the tests run until what they wait for holds.
 * As Android would, the started services are created and run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static EventServer sServer;

    @BeforeClass
    public static void startServer() {
        sServer = EventServer.start(0);
        System.setProperty("lanranor.server", sServer.url());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Each test has a new application, but library singletons outlive it: the local broadcast
     * manager would keep the last test's receivers, ButterKnife a click lock left shut.
     * Requests still running would answer into the next test.
     */
    @After
    public void resetLibrarySingletons() throws Exception {
        awaitAnswers(); // they belong to this test
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * A date (seconds) of the stand-in's event "demo", which follows the day the stand-in starts: a
     * field of an item, e.g. ("ongoing", "301", "start_time"), or ("config", "event_start_date", "value").
     */
    protected static long time(String kind, String key, String field) {
        return Long.parseLong(sServer.value("demo", kind, key, field));
    }

    /** That time as the app shows it, in a format of its resources (e.g. R.string.date_format). */
    protected static String format(int pattern, long seconds) {
        return DateFormatter.correctTime(new SimpleDateFormat(RuntimeEnvironment.getApplication().getString(pattern),
                Locale.getDefault()).format(new Date(seconds * 1000)));
    }

    /** Runs until no request is on its way: Retrofit names its busy threads after the call. */
    protected static void awaitAnswers() throws Exception {
        idleUntil(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle"))
                    return false;
            return true;
        });
    }

    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /** The main screen that startMain started, to take it through Android's life cycle. */
    protected static ActivityController<MainActivity> sMain;

    /** Starts the app as Android does, at the splash, through the first sync into the main screen. */
    protected static MainActivity startMain() throws Exception {
        final boolean[] synced = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("update"));
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        sMain = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        final MainActivity main = sMain.get();
        idleUntil(() -> synced[0] && content(main) != null);
        return main;
    }

    /** The fragment that the activity shows in its content area. */
    protected static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.base_content);
    }

    /** Signs in through the menu's login form, as a user does. */
    protected static void signIn(MainActivity main, String email, String password) throws Exception {
        NavigationManager.open(main, "login", "login");
        idleUntil(() -> main.findViewById(R.id.loginButton) != null);
        ((TextView) main.findViewById(R.id.login_email)).setText(email);
        ((TextView) main.findViewById(R.id.passwordEditText)).setText(password);
        main.findViewById(R.id.loginButton).performClick();
        idleUntil(User::isLoggedIn);
    }
}
