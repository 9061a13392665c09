/*
 * Exercises the timeline screens of MainActivity under Robolectric against the local EventServer:
 * the feed and its home header, refresh, opening entries, likes, authors and posting. Feeds are
 * opened through NavigationManager, and helpers wait with idleUntil until the fragment, its view
 * or a row exists, because loading and server answers arrive asynchronously. http, serverLikes and
 * serverBookmarks ask the server directly, so a test can compare what a row shows with what the
 * server holds. The tall screen set in the class's Config lets more rows be laid out at once,
 * which matters because row only scans rows the ListView currently holds as children.
 */
package net.lanranor.entry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import com.google.gson.JsonParser;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.entry.EntryPostFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.person.ParticipantDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The timeline: feed with home header, refresh, opening, likes, authors, posting (issue 5). */
@Config(qualifiers = "w400dp-h2000dp")
public class EntryTest extends AppTestCase {

    /** Each test starts from the sample data: a post would push an entry out of the first three, whose counts the feed asks. */
    @Before
    public void freshServer() {
        // Stopping before starting replaces the running server, so each test begins from the
        // sample data.
        stopServer();
        startServer();
    }

    private static EntryFragment openFeed(MainActivity main, String type) throws Exception {
        NavigationManager.open(main, "entry", type);
        // Casting before the fragment is current and has a view would fail, since navigation
        // completes asynchronously.
        idleUntil(() -> content(main) instanceof EntryFragment && content(main).getView() != null);
        return (EntryFragment) content(main);
    }

    private static ListView list(MainActivity main) {
        // The view is looked up on every call because navigation replaces the content fragment, so
        // a list kept from earlier could belong to a fragment that is gone.
        return (ListView) content(main).getView().findViewById(R.id.listView);
    }

    /** The row of the entry whose name or text holds this, once the list shows it. */
    private static View row(MainActivity main, String text) throws Exception {
        // The one-element array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        final View[] row = new View[1];
        idleUntil(() -> {
            ListView list = list(main);
            // Only laid-out children are scanned; each child is mapped to its adapter position by
            // adding the first visible position, and header views fail the Entry check.
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) instanceof Entry) {
                    Entry e = (Entry) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                    // Name and info are joined with "|" so that either can match. When several
                    // rows match, the last matching child wins.
                    if ((e.getName() + "|" + e.getInfo()).contains(text))
                        row[0] = list.getChildAt(i);
                }
            return row[0] != null;
        });
        return row[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapLike(View row) {
        // idleFor advances the main looper's clock by two seconds and runs the tasks that fall
        // due, so the tap is not swallowed as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        row.findViewById(R.id.like_button).performClick();
    }

    private static void clickRow(MainActivity main, View row) {
        ListView list = list(main);
        // performItemClick needs the adapter position, which counts header views, and that item's
        // id, both derived from the row view.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** A plain request to the stand-in's API of the event "demo"; auth = user id and pass hash. */
    private static HttpURLConnection http(String method, String path, String body, String... auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/demo/" + path).openConnection();
        c.setRequestMethod(method);
        // Headers are set only when auth is given, as user id then pass hash.
        if (auth.length > 0) {
            c.setRequestProperty("Ralf-User-Id", auth[0]);
            c.setRequestProperty("Ralf-Authorization", auth[1]);
        }
        // Output is enabled before the body is written, with the method already set; the
        // connection is returned unread so callers can pick the response code, a header or the
        // body.
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return c;
    }

    /** How many stored bookmarks match, e.g. "type = 'like' AND ralf_id > 0". */
    private static int stored(String where) {
        // Try-with-resources closes the cursor; only the number of matching rows is used.
        try (android.database.Cursor c = AppgradeDatabase.select("SELECT _id FROM bookmark WHERE " + where)) {
            return c.getCount();
        }
    }

    /** The stand-in's active bookmarks of an item (e.g. "company/201"), as text. */
    private static String serverBookmarks(String item) throws Exception {
        // The request is sent without user headers.
        return new java.util.Scanner(http("GET", item + "/bookmark", null).getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The stand-in's like count of an entry, asked as the app asks it. */
    private static String serverLikes(long entryId) throws Exception {
        // HEAD returns no body, so the count comes from the Ralf-Count-like header; the filter is
        // the URL-encoded form of "active>0".
        return http("HEAD", "entry/" + entryId + "/bookmark?filter=active%3E0", null).getHeaderField("Ralf-Count-like");
    }

    @Test
    public void feedShowsHomeHeaderEntriesAndHomeButtons() throws Exception {
        MainActivity main = startMain();
        openFeed(main, "timeline");
        ListView list = list(main);
        // The single header view is the home header, whose buttons are checked below.
        assertEquals(1, list.getHeaderViewsCount());
        View header = main.findViewById(R.id.layout_buttons);
        // The home pager is expected to hold two pages.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("Welcome to Demo", text(row(main, "Welcome to Demo"), R.id.text1));
        assertEquals("Come and see our new arm at stand A1!", text(row(main, "Come and see"), R.id.text2));
        assertEquals("Agenda", ((TextView) header.findViewById(R.id.buttonFirst)).getText().toString());
        assertEquals("Speakers", ((TextView) header.findViewById(R.id.buttonSecond)).getText().toString());
        // The first home button, labelled Agenda, must lead to OnGoingFragment.
        header.findViewById(R.id.buttonFirst).performClick();
        idleUntil(() -> content(main) instanceof OnGoingFragment);
    }

    /** Another attendee posts, straight to the stand-in; a pull to refresh brings the post. */
    @Test
    public void pullToRefreshSyncsAndReloads() throws Exception {
        MainActivity main = startMain();
        EntryFragment feed = openFeed(main, "timeline");
        // Signing in straight to the server with skip_creation returns a pass_hash, which then
        // authorizes a post by user 1 that the app has not seen.
        HttpURLConnection login = http("POST", "attendee?skip_creation=true", "{\"name\":\"ana@example.org\",\"password\":\"secret123\"}");
        String passHash = new JsonParser().parse(new InputStreamReader(login.getInputStream())).getAsJsonObject().get("pass_hash").getAsString();
        assertEquals(200, http("POST", "user/1/entry", "[{\"info\":\"Coffee is served\"}]", "1", passHash).getResponseCode());
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) feed.getView().findViewById(R.id.swipe_container);
        // Setting the spinner on and calling onRefresh directly mimics a pull, and the wait ends
        // when the fragment turns the spinner off after syncing and reloading.
        swipe.setRefreshing(true);
        feed.onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(main.getString(R.string.up_to_date), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana Silva", text(row(main, "Coffee is served"), R.id.personName));
    }

    @Test
    public void tapOpensDetailOrShortPostLink() throws Exception {
        MainActivity main = startMain();
        openFeed(main, "timeline");
        // A regular entry opens EntryDetailFragment, which shows the entry's full text.
        clickRow(main, row(main, "Keynote announced"));
        idleUntil(() -> content(main) instanceof EntryDetailFragment && content(main).getView() != null);
        assertEquals("Maria Costa opens the event.", text(content(main).getView(), R.id.text2));

        // A short_post entry whose mode is "ongoing" and link is "talk" is inserted straight into
        // the database; tapping it must open OnGoingFragment instead of the entry's detail.
        RawEntry post = new RawEntry();
        post.id = 799;
        post.type = "short_post";
        post.name = "See the keynote";
        post.mode = "ongoing";
        post.link = "talk";
        InsertionContentManager.manageEntries(InsertionContentManager.createListItem(post), "demo");
        // The short_post feed is opened so the inserted entry is listed.
        openFeed(main, "short_post");
        clickRow(main, row(main, "See the keynote"));
        idleUntil(() -> content(main) instanceof OnGoingFragment);
    }

    @Test
    public void likeAndUnlikeShowTheServerCounts() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        openFeed(main, "timeline");
        // Both counts come from the server after the feed opens, so the test waits for them before
        // tapping.
        idleUntil(() -> text(row(main, "Welcome to Demo"), R.id.like_count).equals("1")
                && text(row(main, "Welcome to Demo"), R.id.comment_count).equals("1"));
        tapLike(row(main, "Welcome to Demo"));
        // The new count shows at once, before the server answers.
        assertEquals("2", text(row(main, "Welcome to Demo"), R.id.like_count));
        // The unlike goes out once the like's server id is stored.
        idleUntil(() -> "2".equals(serverLikes(701)) && stored("type = 'like' AND link = '701' AND ralf_id > 0") == 1);
        tapLike(row(main, "Welcome to Demo"));
        assertEquals("1", text(row(main, "Welcome to Demo"), R.id.like_count));
        idleUntil(() -> "1".equals(serverLikes(701)));
    }

    /** A like and a star taken back before the server's answer to them: the next sync removes them there. */
    @Test
    public void likeAndStarUndoneBeforeTheirAnswerAreGoneAfterTheNextSync() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        openFeed(main, "timeline");
        // The like button is found once and clicked twice, so the second click hits the same view
        // even if the list redraws.
        View like = row(main, "Keynote announced").findViewById(R.id.like_button);
        like.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // past the double-tap guard; no answer is handled meanwhile
        like.performClick();
        NavigationManager.open(main, "company", 201);
        idleUntil(() -> content(main) instanceof CompanyDetailFragment && content(main).getView() != null);
        MenuItem star = shadowOf(main).getOptionsMenu().findItem(R.id.menu_favorite);
        // Selecting the star twice marks the company as a favorite and then undoes it.
        content(main).onOptionsItemSelected(star);
        content(main).onOptionsItemSelected(star);
        // The answers give the undone rows their server ids; they stay unsynced.
        idleUntil(() -> stored("link IN ('702', '201') AND ralf_id > 0 AND active = 0 AND sync = 0") == 2);
        main.onBackPressed();
        // The refresh runs a sync, which sends the removals of the two undone rows.
        openFeed(main, "timeline").onRefresh();
        idleUntil(() -> !serverBookmarks("entry/702").contains("like") && !serverBookmarks("company/201").contains("favorite"));
        awaitAnswers();
        openFeed(main, "timeline"); // its counts are asked again
        // The feed reopened after the sync must show the server's count, now 0.
        idleUntil(() -> text(row(main, "Keynote announced"), R.id.like_count).equals("0"));
        NavigationManager.open(main, "company", 201);
        idleUntil(() -> content(main) instanceof CompanyDetailFragment && content(main).getView() != null);
        // The star must read as unset from the stored state.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_favorite).isChecked());
    }

    @Test
    public void likeWhenSignedOutAsksToSignIn() throws Exception {
        MainActivity main = startMain();
        openFeed(main, "timeline");
        idleUntil(() -> text(row(main, "Welcome to Demo"), R.id.like_count).equals("1"));
        tapLike(row(main, "Welcome to Demo"));
        // Signed out, the tap leaves the count unchanged and shows a dialog instead.
        assertEquals("1", text(row(main, "Welcome to Demo"), R.id.like_count));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's positive button leads to the login form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> content(main) instanceof FormLoginFragment);
        // The server's count is unchanged, so nothing was sent.
        assertEquals("1", serverLikes(701));
    }

    @Test
    public void authorOfPersonPostOpens() throws Exception {
        MainActivity main = startMain();
        // Signing in as a different user than the post's author shows that the author's name and
        // avatar belong to the post, not to the viewer.
        signIn(main, "bruno@example.org", "secret456");
        openFeed(main, "timeline");
        View post = row(main, "Come and see");
        assertEquals("Ana Silva", text(post, R.id.personName));
        post.findViewById(R.id.correctorAvatarImage).performClick();
        idleUntil(() -> content(main) instanceof ParticipantDetailFragment && content(main).getView() != null);
        // The participant detail shows the author's name in upper case.
        assertEquals("ANA SILVA", text(content(main).getView(), R.id.usernameLabel));
    }

    @Test
    public void postingTextAndPhotoPutsThePostInTheFeed() throws Exception {
        MainActivity main = startMain();
        signIn(main, "bruno@example.org", "secret456");
        openFeed(main, "timeline");
        main.findViewById(R.id.text_send_button).performClick();
        idleUntil(() -> content(main) instanceof EntryPostFragment && content(main).getView() != null);
        View form = content(main).getView();
        ((TextView) form.findViewById(R.id.entry_post_text)).setText("Robots at stand B2");
        // Tapping the image starts an activity for a result; the test answers it with a 40x30
        // bitmap in the "data" extra.
        form.findViewById(R.id.imageView).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        form.findViewById(R.id.text_send_button).performClick();
        idleUntil(() -> content(main) instanceof EntryFragment && content(main).getView() != null);
        View post = row(main, "Robots at stand B2");
        assertEquals("Bruno Lima", text(post, R.id.personName));
        assertEquals(list(main).getHeaderViewsCount(), list(main).getPositionForView(post)); // newest first
        Entry entry = (Entry) list(main).getItemAtPosition(list(main).getPositionForView(post));
        // The stored image URL must point at the server, so the photo was uploaded rather than
        // kept only locally.
        assertTrue(entry.getImage().startsWith(sServer.url()));
        assertEquals(View.VISIBLE, post.findViewById(R.id.imageView).getVisibility());
    }

    /** A post that the server refuses stays in the form with a message; sent again, it is taken. */
    @Test
    public void refusedPostKeepsItsText() throws Exception {
        MainActivity main = startMain();
        signIn(main, "bruno@example.org", "secret456");
        openFeed(main, "timeline").getView().findViewById(R.id.text_send_button).performClick();
        idleUntil(() -> content(main) instanceof EntryPostFragment && content(main).getView() != null);
        View form = content(main).getView();
        ((TextView) form.findViewById(R.id.entry_post_text)).setText("Lunch at noon");
        System.setProperty("lanranor.server", sServer.url() + "/down"); // the stand-in answers 404
        form.findViewById(R.id.text_send_button).performClick();
        // The refusal is reported by a toast; the form must stay open with the typed text.
        idleUntil(() -> "Your post was not sent. Try again later.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(main) instanceof EntryPostFragment);
        assertEquals("Lunch at noon", text(form, R.id.entry_post_text));
        // With the server URL restored, sending the same form again must go through and return to
        // the feed.
        System.setProperty("lanranor.server", sServer.url());
        form.findViewById(R.id.text_send_button).performClick();
        idleUntil(() -> content(main) instanceof EntryFragment && content(main).getView() != null);
        assertEquals("Bruno Lima", text(row(main, "Lunch at noon"), R.id.personName));
    }

    @Test
    public void emptyFeedOfflineRefreshAndSignedOutPost() throws Exception {
        MainActivity main = startMain();
        // The featured feed has no entries in the sample data, so its empty text shows.
        EntryFragment feed = openFeed(main, "featured");
        TextView empty = (TextView) feed.getView().findViewById(R.id.timeline_empty_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.featured_empty), empty.getText().toString());
        // The featured feed hides the posting bar.
        assertEquals(View.GONE, feed.getView().findViewById(R.id.button_send_layout).getVisibility());

        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed.onRefresh();
        // The no-connection toast shows without idling, so no request is started.
        assertEquals(main.getString(R.string.no_connection_alt), ShadowToast.getTextOfLatestToast());

        // Signed out, the send button only shows a dialog and the feed stays open.
        openFeed(main, "timeline").getView().findViewById(R.id.text_send_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(content(main) instanceof EntryFragment);
    }
}
