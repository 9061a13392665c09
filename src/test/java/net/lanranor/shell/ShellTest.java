/*
 * Robolectric tests of the app's shell: the drawer menu built from event data, switching screens
 * and the back stack, moving into and back out of a sub-event, detail links the navigator refuses,
 * and resource lookup that checks the event config first. The expected menu is read straight from
 * the event server's sample-data.json, and the drawer is read as shown, so tests compare the two
 * lists. tapMenu, back and enterWorkshop each act on the UI and then wait with idleUntil, and the
 * assertions after them rely on that wait. Tests start from startMain and share the app database
 * and the current event slug.
 */
package net.lanranor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.main.SplashActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eventserver.EventServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShellTest extends AppTestCase {

    /** The sample menu of the event: "info mode link" per item. */
    static List<String> sampleMenu(String slug) {
        List<String> menu = new ArrayList<String>();
        // Parses the resource again on every call. If the path events → slug → menu is missing,
        // getAsJsonObject returns null and the chain throws a NullPointerException.
        for (JsonElement item : new JsonParser().parse(new InputStreamReader(EventServer.class.getResourceAsStream("sample-data.json")))
                .getAsJsonObject().getAsJsonObject("events").getAsJsonObject(slug).getAsJsonArray("menu")) {
            // Each entry becomes "info mode", e.g. info "Information" and mode "webview" give
            // "Information webview". Callers split at the last space, so an info may contain
            // spaces but a mode must not.
            menu.add(item.getAsJsonObject().get("info").getAsString() + " " + item.getAsJsonObject().get("mode").getAsString());
        }
        return menu;
    }

    /** The drawer's items as shown. */
    static List<String> drawer(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.main_menu_list);
        List<String> items = new ArrayList<String>();
        // getView with a null convertView inflates a fresh row for each position, so rows that are
        // not on screen are read as well. The cast fails unless every row view is a TextView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        return items;
    }

    /** Taps the drawer's item and waits for the new screen. */
    static Fragment tapMenu(MainActivity main, int position) throws Exception {
        // The current fragment is kept so the wait below can tell the new screen from the old one.
        Fragment before = content(main);
        ListView list = (ListView) main.findViewById(R.id.main_menu_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Waits for a different fragment whose view exists. An item that leaves the same fragment
        // instance in place would never meet this condition.
        idleUntil(() -> content(main) != before && content(main) != null && content(main).getView() != null);
        return content(main);
    }

    static void back(MainActivity main) throws Exception {
        main.onBackPressed();
        // The condition is already true, so this call only gives idleUntil its single check before
        // the next assertion runs.
        idleUntil(() -> true);
    }

    static void enterWorkshop(MainActivity main) throws Exception {
        Subevent.changeEvent(main, "demo-workshop");
        // The switch counts as done once the drawer lists "Sessions", an item these tests expect
        // only in the workshop's menu.
        idleUntil(() -> drawer(main).contains("Sessions"));
    }

    static List<String> infos(String slug) {
        List<String> infos = new ArrayList<String>();
        // Drops the mode after the last space, e.g. "Information webview" becomes "Information".
        for (String item : sampleMenu(slug)) infos.add(item.substring(0, item.lastIndexOf(' ')));
        return infos;
    }

    @Test
    public void startsAtMainWithTheEventMenu() throws Exception {
        MainActivity main = startMain();
        // Compares in order, so the drawer must keep the sample data's order as well as its items.
        assertEquals(infos("demo"), drawer(main));
        assertEquals("EntryFragment", content(main).getClass().getSimpleName());
    }

    @Test
    public void aRestrictedCurrentEventStartsAtLogin() throws Exception {
        // The workshop is made the current event before the splash starts, so the splash decides
        // its next activity from that event rather than from the main one.
        enterWorkshop(startMain());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent in place, and getNextStartedActivity on the
        // next line takes it.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // LoginActivity is built from the splash's own intent, so it receives whatever extras the
        // splash put in it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idleUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.base_content) instanceof FormLoginFragment);
    }

    @Test
    public void eachMenuItemOpensItsScreen() throws Exception {
        MainActivity main = startMain();
        // Signs in first, so items tied to the session open their signed-in screen, e.g. mode
        // "login" is expected to show ProfileFragment.
        signIn(main, "ana@example.org", "secret123");
        // Each entry pairs a mode with an accepted fragment class name. The check uses contains,
        // so a mode could be listed with more than one accepted class.
        List<String> screens = Arrays.asList("entry EntryFragment", "ongoing OnGoingFragment", "person PersonFragment",
                "company CompanyFragment", "product ProductFragment", "floorplan FloorplanFragment", "subevent SubeventFragment",
                "webview WebviewListFragment", "question SessionListFragment", "favorite FavoriteFragment", "note NoteFragment",
                "mail MailFragment", "calendar CalendarFragment", "lead LeadFragment", "feedback FeedbackFragment",
                "login ProfileFragment", "about_app WebViewFragment");
        List<String> menu = sampleMenu("demo");
        for (int i = 0; i < menu.size(); i++) {
            // The mode is the text after the last space of "info mode".
            String mode = menu.get(i).substring(menu.get(i).lastIndexOf(' ') + 1);
            assertTrue(menu.get(i), screens.contains(mode + " " + tapMenu(main, i).getClass().getSimpleName()));
            // After every tap the back stack holds exactly one entry, so a menu tap replaces the
            // previous screen instead of stacking on it.
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void backReturnsToTheScreenBeforeAndTheRootLeaves() throws Exception {
        MainActivity main = startMain();
        // Finds the position through infos, so the test follows the sample data's order. A missing
        // item would give -1 and make getView fail.
        Fragment list = tapMenu(main, infos("demo").indexOf("Information"));
        ListView rows = (ListView) list.getView().findViewById(R.id.listView);
        // Clicks row 0 with a null view and passes the adapter's id for that row.
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        idleUntil(() -> content(main) instanceof WebViewFragment);
        back(main);
        assertTrue(content(main) instanceof WebviewListFragment);
        assertFalse(main.isFinishing());
        // A second back at the root finishes the activity instead of leaving an empty content
        // area.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aScreenBackFromTheBackStackStillUpdates() throws Exception {
        MainActivity main = startMain();
        tapMenu(main, infos("demo").indexOf("Information"));
        // Opening company 201 pushes a detail screen over the list, so the list goes to the back
        // stack.
        NavigationManager.open(main, "company", 201);
        idleUntil(() -> content(main) instanceof CompanyDetailFragment);
        back(main);
        ContentValues row = new ContentValues();
        row.put("event_slug", "demo"); row.put("type", "info"); row.put("name", "Parking"); row.put("mode", "html"); row.put("search_ascii", "parking");
        // Adds a webview row for event "demo" directly in the database. The "update" broadcast
        // then has to reach the list that came back from the back stack, and the expected count of
        // 4 includes this row.
        AppgradeDatabase.mSqliteDatabase.insert("webview", null, row);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("update"));
        idleUntil(() -> true);
        assertEquals(4, ((ListView) content(main).getView().findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void backAtTheRootOfASubeventReturnsToTheMainEvent() throws Exception {
        MainActivity main = startMain();
        enterWorkshop(main);
        assertEquals(infos("demo-workshop"), drawer(main));
        // Back at the sub-event's root switches the current event back to "demo" instead of
        // finishing the activity.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("demo", AppgradeApplication.getCurrentEventSlug());
        assertEquals(infos("demo"), drawer(main));
        idleUntil(() -> content(main).getClass().getSimpleName().equals("EntryFragment"));
    }

    @Test
    public void aRefusedDetailSwitchesNothing() throws Exception {
        MainActivity main = startMain();
        Fragment home = content(main);
        // Four refused opens: id 0, an unknown mode, an unknown company id and person 121. Content
        // and back stack must stay as they were, and a dialog must be showing.
        NavigationManager.open(main, "company", 0);
        NavigationManager.open(main, "nothing", 201);
        NavigationManager.open(main, "company", 999);
        NavigationManager.open(main, "person", 121);
        idleUntil(() -> true);
        assertSame(home, content(main));
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resourcesResolveInTheEventConfigFirst() throws Exception {
        startMain();
        ContentValues row = new ContentValues();
        // This config row for "demo" must win over the app's own string resource for login_title.
        row.put("event_slug", "demo"); row.put("name", "login_title"); row.put("value", "Demo pass");
        AppgradeDatabase.mSqliteDatabase.insert("config", null, row);
        // The same ContentValues is reused, so event_slug stays "demo" and only name and value are
        // replaced.
        row.put("name", "empty_flag"); row.put("value", "");
        AppgradeDatabase.mSqliteDatabase.insert("config", null, row);
        assertEquals("Demo pass", ResourceManager.getString(R.string.login_title));
        assertEquals("Demo pass", ResourceManager.getString("login_title"));
        // For "demo-workshop" no config row exists, so the lookup falls back to the app's string
        // resource.
        assertEquals("My profile", ResourceManager.getString(R.string.login_title, "demo-workshop"));
        assertEquals("demo", ResourceManager.getString("app_event_slug"));
        assertEquals("Agenda", ResourceManager.getTitle("talk"));
        assertTrue(ResourceManager.getFlag("entry_interaction_enable"));
        assertFalse(ResourceManager.getFlag("event_restricted"));
        // A flag stored as an empty value reads as false, the same result as a flag with no row at
        // all.
        assertFalse(ResourceManager.getFlag("empty_flag"));
        assertFalse(ResourceManager.getFlag("no_such_flag"));
        List<String> fields = ResourceManager.getConfigList("login_register_required_fields", "demo");
        assertEquals(Arrays.asList("name", "email", "password"), fields);
        // Fails with UnsupportedOperationException if either call returns a fixed-size list. That
        // includes the list returned for a key that has no config.
        fields.add("phone");
        ResourceManager.getConfigList("no_such_list", "demo").add("phone");
    }
}
