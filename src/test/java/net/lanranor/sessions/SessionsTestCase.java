package net.lanranor.sessions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Helpers of the sessions' and mail tests: fresh sample data, times in UTC, screens read and tapped as a user does. */
public abstract class SessionsTestCase extends AppTestCase {

    private TimeZone mZone;

    @Before
    public void freshServerInUtc() {
        stopServer();
        startServer();
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(mZone);
    }

    protected static <T extends Fragment> T open(MainActivity main, String mode, String link, Class<T> screen) throws Exception {
        NavigationManager.open(main, mode, link);
        return shown(main, screen);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(MainActivity main, Class<T> screen) throws Exception {
        idleUntil(() -> screen.isInstance(content(main)) && content(main).getView() != null);
        return (T) content(main);
    }

    /** The visible texts under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the clickable view that shows this text. */
    protected static void tap(View view, String text) {
        View target = find(view, text);
        if (target == null) throw new AssertionError("no " + text + " in " + texts(view));
        while (!target.isClickable()) target = (View) target.getParent();
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ListView list(Fragment screen, int id) {
        View list = screen.getView().findViewById(id);
        return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (ListView) list;
    }

    /** Each row's texts (with its day header when it opens a day). */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** Taps the row that shows this text. */
    protected static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The i-th tab of a tabbed screen, shown. */
    protected static Fragment tab(Fragment screen, int i) throws Exception {
        ((android.support.v4.view.ViewPager) screen.getView()).setCurrentItem(i);
        String tag = "android:switcher:" + R.id.tab_pager + ":" + i;
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Chooses the item of the screen's menu, as inflated in the action bar. */
    protected static void menu(MainActivity main, Fragment screen, int item) {
        Menu menu = shadowOf(main).getOptionsMenu();
        if (menu == null || menu.findItem(item) == null) {
            menu = new RoboMenu(main);
            screen.onCreateOptionsMenu(menu, main.getMenuInflater());
        }
        screen.onOptionsItemSelected(menu.findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog shown last; none when it is closed. */
    protected static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    /** The items of the list dialog shown last. */
    protected static List<String> items() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) items.add(String.valueOf(list.getItemAtPosition(i)));
        return items;
    }

    /** Chooses that item of the list dialog shown last. */
    protected static void choose(String item) {
        int i = items().indexOf(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's answer to a GET of the event's API (user/... as the signed-in user). */
    protected static String api(String path) throws Exception {
        String slug = AppgradeApplication.getCurrentEventSlug();
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/" + slug + "/" + path).openConnection();
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences(slug, 0).getString(User.USER_AUTHORIZATION, ""));
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    protected static void assertMatches(String regex, String actual) {
        org.junit.Assert.assertTrue(actual, actual.matches(regex));
    }

    /** The app's requests fail (the stand-in answers 404) while down. */
    protected static void serverDown(boolean down) {
        System.setProperty("lanranor.server", sServer.url() + (down ? "/down" : ""));
    }
}
