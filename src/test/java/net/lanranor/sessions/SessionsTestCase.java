/*
 * Base class for the sessions and mail tests. Before each test it restarts the server and sets the
 * default time zone to UTC, and after each test it puts the old zone back, so worked times such as
 * day + 11 × 3600 show as 11:00. Its helpers open screens through NavigationManager, find views by
 * visible text, read list rows, tabs, menus and dialogs, and query the server with the credentials
 * the app saved at sign-in.
 */
package net.lanranor.sessions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.*;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.net.URL;
import java.net.HttpURLConnection;
import java.util.*;

import org.junit.*;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Sessions' and mail tests: fresh sample data, times in UTC, screens read and tapped as a user does. */
public abstract class SessionsTestCase extends AppTestCase {

    /**
     * Default zone before the test, restored in zoneBack.
     */
    private TimeZone mZone;

    @Before
    public void freshServerInUtc() {
        // A restart per test keeps one test's changes from reaching the next.
        stopServer();
        startServer();
        mZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(mZone);
    }

    /**
     * Email and password, in that order, as startAs reads them.
     */
    protected static final String[] ANA = {"ana@example.org", "secret123"}, BRUNO = {"bruno@example.org", "secret456"};

    protected static MainActivity startAs(String[] account) throws Exception {
        MainActivity main = startMain();
        signIn(main, account[0], account[1]);
        return main;
    }

    protected static <T extends Fragment> T open(MainActivity main, String mode, String link, Class<T> screen) throws Exception {
        NavigationManager.open(main, mode, link);
        return shown(main, screen);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(MainActivity main, Class<T> screen) throws Exception {
        // Waits until the shown fragment is of the class and its view exists, so callers can read
        // it at once.
        idleUntil(() -> screen.isInstance(content(main)) && content(main).getView() != null);
        return (T) content(main);
    }

    /** The visible texts under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Text views with empty text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static View find(View view, String text) {
        // Depth-first search: the first exact match wins, and visibility is checked after the
        // children, so a hidden ancestor yields null even if a child matched.
        View found = view instanceof TextView && ((TextView) view).getText().toString().equals(text) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = find(((ViewGroup) view).getChildAt(i), text);
        return view.getVisibility() == View.VISIBLE ? found : null;
    }

    /** Taps the clickable view that shows this text. */
    protected static void tap(View view, String text) {
        // If no visible view shows the text, target is null and the test fails on the next line.
        View target = find(view, text);
        while (!target.isClickable()) target = (View) target.getParent();
        // Clicks the nearest clickable ancestor of the text, so a row's label taps the row.
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Fragment screen, int field, String text) {
        ((TextView) screen.getView().findViewById(field)).setText(text);
    }

    protected static ListView list(Fragment screen, int id) {
        View list = screen.getView().findViewById(id);
        // Sticky-header lists are unwrapped to the ListView that holds the rows.
        return list instanceof StickyListHeadersListView ? ((StickyListHeadersListView) list).getWrappedList() : (ListView) list;
    }

    /** Each row's texts (and its day header when it opens a day). */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Starts after the header views, which the adapter counts as positions; rows are built
        // with a null convertView.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Texts are joined with spaces, so "3:00 pm" and "Demo of the arm" give "3:00 pm Demo
            // of the arm".
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    protected static void tapRow(ListView list, String text) {
        // Searches from position 0 with no upper bound, so the text has to be present in some row.
        int i = 0;
        while (!texts(list.getAdapter().getView(i, null, list)).contains(text)) i++;
        // Clicks with a null view at that position and the adapter's id for it.
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
    }

    protected static Fragment tab(Fragment screen, int i) throws Exception {
        ((android.support.v4.view.ViewPager) screen.getView()).setCurrentItem(i);
        // The tag FragmentPagerAdapter gives page i, which is what findFragmentByTag looks up.
        String tag = "android:switcher:" + R.id.tab_pager + ":" + i;
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Chooses the item of the screen's menu, as inflated in the action bar. */
    protected static void menu(MainActivity main, Fragment screen, int item) {
        // Hands the activity's inflated menu item to the fragment's handler directly.
        screen.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog shown last, if open. */
    protected static List<String> dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog or a closed one gives an empty list, so a contains check on it is simply
        // false.
        return dialog == null || !dialog.isShowing() ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
    }

    protected static List<String> items() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<String>();
        // Items as text, in list order.
        for (int i = 0; i < list.getCount(); i++) items.add(String.valueOf(list.getItemAtPosition(i)));
        return items;
    }

    protected static void choose(String item) {
        // An item that is not shown gives index −1; the position also serves as id.
        int i = items().indexOf(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String api(String path) throws Exception {
        return api("GET", path);
    }

    /** The stand-in's answer to a request to the API of event "demo", as the signed-in user. */
    protected static String api(String method, String path) throws Exception {
        // Builds the request to event "demo" under the server's URL.
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/demo/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        // Sends the user id and the authorization saved in the "demo" preferences, or "" when none
        // is saved.
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences("demo", 0).getString(User.USER_AUTHORIZATION, ""));
        // The \A delimiter makes the whole body one token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    protected static void assertMatches(String regex, String actual) {
        // The actual text is the failure message, so a failing match shows the body.
        Assert.assertTrue(actual, actual.matches(regex));
    }

    /** The app's requests fail (the stand-in answers 404) while down. */
    protected static void serverDown(boolean down) {
        // Points the property at the server URL, with "/down" appended while down.
        System.setProperty("lanranor.server", sServer.url() + (down ? "/down" : ""));
    }
}
