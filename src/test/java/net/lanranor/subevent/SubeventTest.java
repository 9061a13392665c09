/*
 * Robolectric tests of the sub-event flows: the upcoming and past lists with search, the detail's
 * sign-in and register buttons, and entering a sub-event and coming back to the main event. The
 * tall w400dp-h2000dp window lets the list lay out more rows as children, and rows() and
 * tapWorkshop read only those laid-out children. The flows chain openList → tapWorkshop → button,
 * and each step waits with idleUntil for its screen before the next one acts. signInToWorkshop and
 * openRegisterForm fill their forms by view id. awaitHome and assertInWorkshop then check the
 * current event slug, the drawer menu, the home feed and the stored push channels.
 */
package net.lanranor.subevent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Sub-events: upcoming and past lists, detail, signing in, registering, entering, coming back (issue 8). */
@Config(qualifiers = "w400dp-h2000dp")
public class SubeventTest extends AppTestCase {

    private static SubeventFragment openList(MainActivity main) throws Exception {
        // Opens mode "subevent" filtered to type "workshop". The wait needs both the fragment and
        // its listView in the activity's view tree.
        NavigationManager.open(main, "subevent", "workshop");
        idleUntil(() -> content(main) instanceof SubeventFragment && main.findViewById(R.id.listView) != null);
        return (SubeventFragment) content(main);
    }

    private static ListView list(MainActivity main) {
        // The cast assumes the current screen's view contains R.id.listView. Otherwise
        // findViewById returns null and the callers fail.
        return (ListView) content(main).getView().findViewById(R.id.listView);
    }

    /** Titles of the list's rows, as shown. */
    private static String rows(MainActivity main) {
        StringBuilder titles = new StringBuilder();
        ListView list = list(main);
        // Loops over laid-out children, not over the adapter, so only rows that have been rendered
        // count.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.textViewTitle);
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text1);
            // Uses textViewTitle, then text1, then an empty string, and ends each row with '|'.
            // For example, a title row, a row with neither view and a text1 row give "Demo
            // Workshop||No results|", so a match on "Demo Workshop|" covers the end of a whole
            // title.
            titles.append(title != null ? title.getText() : text != null ? text.getText() : "").append('|');
        }
        return titles.toString();
    }

    private static void tapWorkshop(MainActivity main) throws Exception {
        idleUntil(() -> rows(main).contains("Demo Workshop|"));
        ListView list = list(main);
        // Every child that has a title view is clicked. Its adapter position is the first visible
        // position plus the child's index, e.g. child 1 with position 0 visible gives position 1.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.textViewTitle) != null)
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
    }

    /** The detail's action button with this text. */
    private static View button(MainActivity main, int text) throws Exception {
        // Waits for the detail and its view before searching, because the buttons exist only once
        // that view is built.
        idleUntil(() -> content(main) instanceof SubeventDetailFragment && content(main).getView() != null);
        return findButton(content(main).getView(), main.getString(text));
    }

    private static View findButton(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given string,
        // or null when none does. contentEquals compares the characters of any CharSequence, so
        // styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Signed out, the restricted sub-event shows its detail; its sign-in form is filled and sent. */
    private static void signInToWorkshop(MainActivity main, String password) throws Exception {
        openList(main);
        tapWorkshop(main);
        // The register button shows that the signed-out user got the restricted detail rather than
        // entering the workshop.
        assertNotNull(button(main, R.string.subevent_register));
        button(main, R.string.subevent_sign_in).performClick();
        idleUntil(() -> content(main) instanceof FormLoginFragment && main.findViewById(R.id.loginButton) != null);
        ((TextView) main.findViewById(R.id.login_email)).setText("ana@example.org");
        ((TextView) main.findViewById(R.id.passwordEditText)).setText(password);
        main.findViewById(R.id.loginButton).performClick();
    }

    /** The workshop's register form, opened from its detail once the detail has fetched its config. */
    private static void openRegisterForm(MainActivity main) throws Exception {
        openList(main);
        tapWorkshop(main);
        // Waits until the workshop's required-fields config is in the database, because the
        // register form is built from it. Opened earlier, the form would follow another event's
        // fields.
        idleUntil(() -> AppgradeDatabase.getInstance().retrieveConfigValue("demo-workshop", "login_register_required_fields") != null);
        button(main, R.string.subevent_register).performClick();
        idleUntil(() -> content(main) instanceof SubeventFormRegisterFragment && main.findViewById(R.id.register_button) != null);
        ((TextView) main.findViewById(R.id.register_email)).setText("dora@example.org");
        ((TextView) main.findViewById(R.id.register_password)).setText("secret000");
        ((TextView) main.findViewById(R.id.register_password_confirmation)).setText("secret000");
    }

    private static void awaitHome(MainActivity main, String slug) throws Exception {
        // The home counts as ready when that slug is current, the entry screen has a view, and its
        // list has laid out more than one row.
        idleUntil(() -> slug.equals(AppgradeApplication.getCurrentEventSlug()) && content(main) instanceof EntryFragment
                && content(main).getView() != null && list(main).getChildCount() > 1);
    }

    private static String menu(MainActivity main) {
        StringBuilder items = new StringBuilder();
        ListView menu = (ListView) main.findViewById(R.id.main_menu_list);
        // Reads every adapter item, not only laid-out rows, and casts each one to MenuApp. Bars
        // join the items, so "|Workshops|" matches a whole item that is not the first.
        for (int i = 0; i < menu.getCount(); i++)
            items.append(((MenuApp) menu.getItemAtPosition(i)).getInfo()).append('|');
        return items.toString();
    }

    /** The workshop's menu, home feed and push channel. */
    private static void assertInWorkshop(MainActivity main) throws Exception {
        assertEquals("demo-workshop", AppgradeApplication.getCurrentEventSlug());
        assertTrue(menu(main).startsWith("News|Sessions|"));
        idleUntil(() -> content(main) instanceof EntryFragment && content(main).getView() != null
                && list(main).getChildCount() > 1);
        // Checks the second laid-out row of the workshop's home feed.
        assertEquals("Bring a laptop", ((TextView) list(main).getChildAt(1).findViewById(R.id.text1)).getText().toString());
        // Reads the "channels" set of the "push-notifications" preferences. With the null default,
        // a missing set throws a NullPointerException and the test fails.
        assertTrue(main.getSharedPreferences("push-notifications", 0).getStringSet("channels", null).contains("demo-workshop"));
    }

    /** Arranged as a sync would store it: a workshop that is over, when the past session was. */
    private static void storePastWorkshop() {
        RawSubevent past = new RawSubevent();
        past.id = 1002;
        past.type = "workshop";
        past.name = "Last Year's Workshop";
        past.slug = "demo-workshop-past";
        // Copies the start and end times of sample session 303 in "ongoing", so the stored
        // workshop's span matches that session's span.
        past.start_time = time("ongoing", "303", "start_time");
        past.end_time = time("ongoing", "303", "end_time");
        // Stored through InsertionContentManager under the parent "demo", the same path a sync
        // uses.
        InsertionContentManager.manageSubevents(InsertionContentManager.createListItem(past), "demo");
    }

    @Test
    public void upcomingListHasBannerAndPastEventsButton() throws Exception {
        MainActivity main = startMain();
        storePastWorkshop();
        openList(main);
        idleUntil(() -> rows(main).contains("Demo Workshop|"));
        // Takes child 1, because the workshop is expected as the second laid-out row, with the
        // banner's pager counted separately below.
        View row = list(main).getChildAt(1);
        assertEquals("Room 2, Harbour Congress Centre", ((TextView) row.findViewById(R.id.textViewSubtitle)).getText().toString());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        // The past workshop is stored but must stay out of the upcoming list.
        assertFalse(rows(main).contains("Last Year"));
        assertNotNull(findButton(list(main), main.getString(R.string.button_past_event)));
    }

    @Test
    public void pastEventsButtonListsPastOnes() throws Exception {
        MainActivity main = startMain();
        storePastWorkshop();
        openList(main);
        idleUntil(() -> findButton(list(main), main.getString(R.string.button_past_event)) != null);
        // Clicks the button found in the list's view tree, which the wait above has already shown
        // to exist.
        findButton(list(main), main.getString(R.string.button_past_event)).performClick();
        idleUntil(() -> content(main) instanceof SubeventFragment && rows(main).contains("Last Year's Workshop|"));
        assertFalse(rows(main).contains("Demo Workshop"));
        // The past list offers no past-events button of its own.
        assertNull(findButton(list(main), main.getString(R.string.button_past_event)));
    }

    @Test
    public void signingInFromTheDetailEntersTheWorkshop() throws Exception {
        MainActivity main = startMain();
        signInToWorkshop(main, "secret123");
        // Sign-in alone has to switch the current event, with no further tap.
        awaitHome(main, "demo-workshop");
        assertInWorkshop(main);
        assertTrue(User.isLoggedIn());
    }

    @Test
    public void registeringFromTheDetailEntersTheWorkshop() throws Exception {
        MainActivity main = startMain();
        openRegisterForm(main);
        ((TextView) main.findViewById(R.id.register_name)).setText("Dora Reis");
        // Sends the form after the required name has been filled.
        main.findViewById(R.id.register_button).performClick();
        awaitHome(main, "demo-workshop");
        assertInWorkshop(main);
        assertTrue(User.isLoggedIn());
    }

    /** The workshop's config requires a name (the main event's form is another event's). */
    @Test
    public void workshopRegisterFormAsksForTheNameAndRefusesItEmpty() throws Exception {
        MainActivity main = startMain();
        openRegisterForm(main);
        // The asterisk in the hint marks the name as required by the workshop's config.
        assertEquals("Name *", ((TextView) main.findViewById(R.id.register_name)).getHint().toString());
        // Sending with the name empty is refused in a dialog, and the assertion reads that
        // dialog's message view.
        main.findViewById(R.id.register_button).performClick();
        assertEquals(main.getString(R.string.login_error_form_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(User.isLoggedIn("demo-workshop"));
    }

    /** With its menu stored and the user signed in for it, a tap enters the sub-event at once, in its colour. */
    @Test
    public void enteringSubeventWithStoredMenuInItsColourThenBackToMainEvent() throws Exception {
        MainActivity main = startMain();
        signInToWorkshop(main, "secret123");
        awaitHome(main, "demo-workshop");
        // First back at the workshop's home returns to the main event, as awaitHome(main, "demo")
        // then checks.
        main.onBackPressed();
        awaitHome(main, "demo");
        openList(main);
        // The user is already signed in for the workshop, so this second tap enters it directly
        // instead of showing the detail.
        tapWorkshop(main);
        assertInWorkshop(main); // menu switched by the tap itself, no waiting for a sync
        // The status bar and the drawer header both take the workshop's colour, and the status bar
        // returns to the main event's colour after back.
        assertEquals(Color.parseColor("#2E7D32"), main.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) main.findViewById(R.id.main_menu_header).getBackground()).getColor());

        main.onBackPressed();
        awaitHome(main, "demo");
        assertEquals(Color.parseColor("#1E5AA8"), main.getWindow().getStatusBarColor());
        // The main event's own menu, which lists the Workshops item, is back in the drawer.
        assertTrue(menu(main).contains("|Workshops|"));
    }

    @Test
    public void wrongPasswordKeepsOutAndSearchWithoutHitSaysSo() throws Exception {
        MainActivity main = startMain();
        signInToWorkshop(main, "wrong");
        // A failed sign-in shows a dialog and leaves the user on the login form.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(User.isLoggedIn("demo-workshop"));
        assertTrue(content(main) instanceof FormLoginFragment);

        openList(main);
        idleUntil(() -> rows(main).contains("Demo Workshop|"));
        // The SearchView is the action view of the search item in the activity's options menu.
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.menu_search));
        search.setQuery("robots", false);
        // With no hit, the list shows a row carrying the empty-search title and no workshop rows.
        idleUntil(() -> rows(main).contains("|" + main.getString(R.string.search_empty_title) + "|") && !rows(main).contains("Demo"));
        // A matching query brings the workshop row back, so the empty state does not stick.
        search.setQuery("workshop", false);
        idleUntil(() -> rows(main).contains("Demo Workshop|"));
    }
}
