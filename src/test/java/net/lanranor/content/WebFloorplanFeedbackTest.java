package net.lanranor.content;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.feedback.FeedbackFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.*;

/** Web pages, about, floorplan, feedback and favorites (issue 9). */
public class WebFloorplanFeedbackTest extends ContentTestCase {

    @Test
    public void webPagesOfATypeSearchedThenAPageWithBackForwardReloadAndTheOfflineScreen() throws Exception {
        MainActivity main = startMain();
        WebviewListFragment list = open(main, "webview", "info", WebviewListFragment.class);
        // items builds each row from scratch and joins its texts, so an empty result appears as a
        // single text row.
        assertEquals(asList("Venue", "Wi-Fi", "Event site"), items(list));
        // Venue has an icon; Wi-Fi has none, also in the row view that Venue's row leaves to it.
        ListView rows = (ListView) list.getView().findViewById(R.id.listView);
        // Passing a null convertView builds a new row for Venue; that row is then handed to row 1
        // for reuse.
        TextView venue = (TextView) rows.getAdapter().getView(0, null, rows);
        assertNotNull(venue.getCompoundDrawables()[0]);
        assertNull(((TextView) rows.getAdapter().getView(1, venue, rows)).getCompoundDrawables()[0]);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setQuery("wi-", false);
        assertEquals(asList("Wi-Fi"), items(list));
        search.setQuery("lunch", false);
        // When nothing matches, the adapter returns one row holding the empty message, not an
        // empty list.
        assertEquals(asList("No results"), items(list));
        search.setQuery("", false);
        // A plain ListView has no header rows here, so position 2 is the third page.
        rows.performItemClick(null, 2, rows.getAdapter().getItemId(2));
        View page = shown(main, WebViewFragment.class).getView();
        WebView web = (WebView) page.findViewById(R.id.webview);
        ShadowWebView engine = shadowOf(web);
        assertEquals("https://demo-event.example", engine.getLastLoadedUrl());
        // The first page load is played back, which puts that page into history.
        loaded(engine);
        engine.getWebViewClient().shouldOverrideUrlLoading(web, "https://demo-event.example/program"); // a link tapped
        loaded(engine);
        assertEquals("https://demo-event.example/program", engine.getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.navigation).getVisibility());
        // With two entries in history, back is enabled; nothing lies ahead, so forward is not.
        assertTrue(page.findViewById(R.id.back_button).isEnabled() && !page.findViewById(R.id.forward_button).isEnabled());
        click(page.findViewById(R.id.back_button));
        click(page.findViewById(R.id.forward_button));
        click(page.findViewById(R.id.reload_button));
        // Each button makes exactly one call to the engine.
        assertEquals(asList(1, 1, 1), asList(engine.getGoBackInvocations(), engine.getGoForwardInvocations(), engine.getReloadInvocations()));
        online(false);
        // A host lookup error while offline replaces the page with the offline screen.
        engine.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://demo-event.example/program");
        TryConnectionFragment offline = shown(main, TryConnectionFragment.class);
        online(true);
        click(offline.getView().findViewById(R.id.try_connection_button));
        // Retrying reloads the page's own address from the list, not the link that was followed
        // last.
        assertEquals("https://demo-event.example", engine(shown(main, WebViewFragment.class)).getLastLoadedUrl());
    }

    @Test
    public void aTypeWithOnePageOpensItDirectlyAndAboutShowsTheBundledPageInTheAppsColours() throws Exception {
        MainActivity main = startMain();
        // A type with one page skips the list, and that page's HTML is loaded as data rather than
        // from a URL.
        String page = engine(open(main, "webview", "access", WebViewFragment.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<body><p>Metro: Harbour station, line 2.</p></body>"));
        String about = engine(open(main, "about_app", "", WebViewFragment.class)).getLastLoadDataWithBaseURL().data;
        // The 66 suffix is the alpha byte of CSS #RRGGBBAA notation, so pressed links and buttons
        // use the theme colours partly transparent.
        assertTrue(about.contains("<h2>Lanranor</h2>") && about.contains("h1, h2, h3 { color: #e8731c; }")
                && about.contains("a:active { background-color: #e8731c66; }") && about.contains(".button:active { background-color: #2e7d3266; }"));
    }

    @Test
    public void theFloorplanInEachModeAndOnePlaceShownOnIt() throws Exception {
        MainActivity main = startMain();
        open(main, "floorplan", "", FloorplanFragment.class);
        // Opening place 502 shows the interactive floorplan centred on that place, which is why a
        // tap in the middle hits it.
        NavigationManager.open(main, "place", 502);
        View map = ((ViewGroup) shown(main, FloorplanFragment.class).getView()).getChildAt(0);
        long t = SystemClock.uptimeMillis(); // a tap in the middle, where the place is
        // A down event followed 50 ms later by an up event at the same point forms a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
        // Moves the main looper's clock forward 500 ms so that any work posted with a delay after
        // the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Borealis Labs", texts(shown(main, CompanyDetailFragment.class).getView()).get(0));
        // With the image type selected, the floorplan opens as a web page loading the configured
        // image URL.
        config("floorplan_type", "floorplan_image");
        config("floorplan_image_url", "https://demo-event.example/plan.png");
        assertEquals("https://demo-event.example/plan.png", engine(open(main, "floorplan", "", WebViewFragment.class)).getLastLoadedUrl());
        config("floorplan_image_url", "");
        // An empty image URL makes the screen load the bundled empty-floorplan string in its
        // place.
        assertEquals(main.getString(R.string.html_empty_floorplan), engine(open(main, "floorplan", "", WebViewFragment.class)).getLastLoadedUrl());
        online(false);
        TryConnectionFragment offline = open(main, "floorplan", "", TryConnectionFragment.class);
        click(offline.getView().findViewById(R.id.try_connection_button));
        // Retrying while still offline only shows a toast and stays on the offline screen.
        assertEquals("Check your internet connection and try again.", ShadowToast.getTextOfLatestToast());
        online(true);
        click(offline.getView().findViewById(R.id.try_connection_button));
        shown(main, WebViewFragment.class);
    }

    @Test
    public void feedbackKeepsItsDraftUntilItIsSent() throws Exception {
        MainActivity main = startMain();
        fill(open(main, "feedback", "general", FeedbackFragment.class), "Lina", "lina@example.org", "Wi-Fi", "The network was slow.");
        // Leaving for another screen and coming back must not lose the draft.
        open(main, "about_app", "", WebViewFragment.class);
        FeedbackFragment form = open(main, "feedback", "general", FeedbackFragment.class);
        assertEquals(asList("Lina", "lina@example.org", "Wi-Fi", "The network was slow."), fields(form));
        stopServer();
        click(form.getView().findViewById(R.id.feedbackSend));
        idleUntil(() -> "Your feedback was not sent. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList("Lina", "lina@example.org", "Wi-Fi", "The network was slow."), fields(form));
        startServer();
        click(form.getView().findViewById(R.id.feedbackSend));
        idleUntil(() -> "Thank you! Your feedback was sent.".equals(ShadowToast.getTextOfLatestToast()));
        open(main, "about_app", "", WebViewFragment.class);
        // Only a successful send clears the draft.
        assertEquals(asList("", "", "", ""), fields(open(main, "feedback", "general", FeedbackFragment.class)));
    }

    @Test
    public void feedbackIsNotSentWithoutAMessageWithAWrongEmailOrOfflineAndLogoutDropsTheDraft() throws Exception {
        MainActivity main = signedIn();
        FeedbackFragment form = open(main, "feedback", "general", FeedbackFragment.class);
        // Each row gives an e-mail, a message and the toast expected; the checks run in the order
        // message, e-mail, connection.
        String[][] cases = {{"lina@example.org", "", "Write a message before sending."}, {"lina@", "Slow.", "Check your e-mail address."}, {"", "Slow.", "No internet connection"}};
        for (String[] c : cases) {
            fill(form, "Lina", c[0], "Wi-Fi", c[1]);
            // Only the third case, with an empty e-mail, goes offline; so an empty e-mail passes
            // the e-mail check and the connection check gives the toast.
            online(!c[0].isEmpty());
            click(form.getView().findViewById(R.id.feedbackSend));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        online(true);
        click(open(main, "login", "", ProfileFragment.class).getView().findViewById(R.id.buttonLogout));
        // The logout asks for confirmation, and the positive button carries it out.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(User.isLoggedIn());
        assertEquals(asList("", "", "", ""), fields(open(main, "feedback", "general", FeedbackFragment.class)));
    }

    @Test
    public void theFavoritesScreenHasATabPerListOfTheMenu() throws Exception {
        FavoriteFragment screen = open(signedIn(), "favorite", "", FavoriteFragment.class);
        PagerAdapter tabs = ((ViewPager) screen.getView()).getAdapter();
        List<CharSequence> titles = new ArrayList<CharSequence>();
        for (int i = 0; i < tabs.getCount(); i++) titles.add(tabs.getPageTitle(i));
        assertEquals(asList("Agenda", "Speakers", "Participants", "Exhibitors", "Products"), titles);
        assertRows(asList("B:", "Borealis Labs 1 product *"), tab(screen, 3));
        // The data is fresh for each test, so the product favorite from another test is absent and
        // the products tab shows its empty state.
        assertEquals(asList("No favorites yet", "Tap the star on any item to add it to your favorites."), texts(tab(screen, 4).getView()));
    }

    /**
     * The order of these ids is the order of the values in fill and fields.
     */
    static final int[] FIELDS = {R.id.feedbackUserName, R.id.feedbackUserMail, R.id.feedbackSubject, R.id.feedbackMessage};

    /**
     * values needs at least four entries; any extra entries are ignored, and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    static void fill(Fragment form, String... values) {
        for (int i = 0; i < FIELDS.length; i++) ((EditText) form.getView().findViewById(FIELDS[i])).setText(values[i]);
    }

    static List<String> fields(Fragment form) {
        List<String> values = new ArrayList<String>();
        for (int field : FIELDS) values.add(((EditText) form.getView().findViewById(field)).getText().toString());
        return values;
    }

    static List<String> items(Fragment list) {
        ListView view = (ListView) list.getView().findViewById(R.id.listView);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) items.add(String.join(" ", texts(view.getAdapter().getView(i, null, view))));
        return items;
    }

    static ShadowWebView engine(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.webview));
    }

    /** The web engine (which tests do not have) has loaded the page: history, callbacks, then progress 100. */
    static void loaded(ShadowWebView engine) {
        // Pushing the loaded URL into history is what later enables the back button.
        engine.pushEntryToHistory(engine.getLastLoadedUrl());
        engine.performSuccessfulPageLoadClientCallbacks();
        // Idling first runs the work the load callbacks posted, before progress 100 marks the page
        // as finished.
        shadowOf(Looper.getMainLooper()).idle();
        engine.getWebChromeClient().onProgressChanged(null, 100);
    }

    static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) AppgradeApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection; otherwise a
        // connected Wi-Fi network is reported.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
