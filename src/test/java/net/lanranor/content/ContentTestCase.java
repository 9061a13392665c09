package net.lanranor.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.*;

import net.lanranor.*;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.InputStreamReader;
import java.net.URLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Helpers of the content screens' tests: open a menu mode, read and tap what a screen shows. */
abstract class ContentTestCase extends AppTestCase {

    /** Each test starts from the sample data (tests change the stand-in's data). */
    @Before
    public void freshServer() {
        stopServer();
        startServer();
    }

    /** The app started and ana (participant 121, accredited) signed in. */
    static MainActivity signedIn() throws Exception {
        MainActivity main = startMain();
        signIn(main, "ana@example.org", "secret123");
        return main;
    }

    /** Opens the menu item (mode, link) and waits until its screen, of that class, shows. */
    static <T extends Fragment> T open(MainActivity main, String mode, String link, Class<T> screen) throws Exception {
        NavigationManager.open(main, mode, link);
        return shown(main, screen);
    }

    static <T extends Fragment> T shown(MainActivity main, Class<T> screen) throws Exception {
        idleUntil(() -> screen.isInstance(content(main)) && content(main).getView() != null);
        return (T) content(main);
    }

    /** The visible texts under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        find(view, null, texts);
        return texts;
    }

    /** Collects the visible texts; returns the text view showing text, if any. */
    private static View find(View view, String text, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (texts.get(texts.size() - 1).equals(text)) return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, texts);
            if (found != null) return found;
        }
        return null;
    }

    /** A tap; the looper runs on, as after a real one (ButterKnife takes the next tap only then). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the cell showing that text. */
    static void tap(View view, String text) {
        View target = find(view, text, new ArrayList<String>());
        while (!target.isClickable()) target = (View) target.getParent();
        click(target);
    }

    /** What a sticky list shows: each section's header, then its rows' texts (and * for a favorite). */
    static List<String> rows(Fragment list) {
        StickyListHeadersListView view = (StickyListHeadersListView) list.getView().findViewById(R.id.listView);
        StickyListHeadersAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                rows.add(texts(adapter.getHeaderView(i, null, view.getWrappedList())).get(0) + ":");
            }
            View row = adapter.getView(i, null, view.getWrappedList());
            ImageView star = (ImageView) row.findViewById(R.id.imageViewFavorite);
            rows.add(String.join(" ", texts(row)) + (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_on ? " *" : ""));
        }
        return rows;
    }

    /** The sticky list shows these rows (now, or once the sync under way has landed). */
    static void assertRows(List<String> expected, Fragment list) throws Exception {
        try {
            idleUntil(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    static void tapRow(Fragment list, int position) {
        StickyListHeadersListView view = (StickyListHeadersListView) list.getView().findViewById(R.id.listView);
        view.getWrappedList().performItemClick(null, position + view.getHeaderViewsCount(), view.getAdapter().getItemId(position));
    }

    /** The i-th tab of a tabbed screen, shown. */
    static Fragment tab(Fragment screen, int i) throws Exception {
        ((ViewPager) screen.getView()).setCurrentItem(i);
        String tag = "android:switcher:" + R.id.tab_pager + ":" + i;
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag(tag) != null);
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Chooses the item of the action bar's menu (the activity's own when it does not pass it on). */
    static void menu(Activity activity, Object screen, int item) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) activity.onCreateOptionsMenu(menu = new RoboMenu(activity));
        if (screen instanceof Fragment) ((Fragment) screen).onOptionsItemSelected(menu.findItem(item));
        else activity.onOptionsItemSelected(menu.findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowActivity.IntentForResult sFilterRequest;

    /** The category filter that the list screen started. */
    static CategoryList filterScreen(MainActivity main) {
        sFilterRequest = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CategoryList.class, sFilterRequest.intent).setup().get();
    }

    /** "Apply" on the filter: its result reaches the list screen. */
    static void applyFilter(MainActivity main, CategoryList filter) {
        menu(filter, null, R.id.menu_apply);
        shadowOf(main).receiveResult(sFilterRequest.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores an event config value, as the sync does. */
    static void config(String name, String value) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        cv.put("name", name);
        cv.put("value", value);
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The signed-in user's items of that kind on the stand-in (a plain GET of its API), as text. */
    static String serverItems(String kind) throws Exception {
        URLConnection c = new URL(sServer.url() + "/api/v1_1/event/demo/user/" + User.getUserId() + "/" + kind).openConnection();
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences("demo", 0).getString(User.USER_AUTHORIZATION, ""));
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().get("content").toString();
    }

    /** Whether the stand-in holds an active bookmark of the user of that type on that item. */
    static boolean serverBookmark(String type, String mode, long link) throws Exception {
        for (JsonElement e : new JsonParser().parse(serverItems("bookmark")).getAsJsonArray()) {
            JsonObject b = e.getAsJsonObject();
            if ((type + mode + link + 1).equals(b.get("type").getAsString() + b.get("mode").getAsString() + b.get("link").getAsString() + b.get("active").getAsInt())) return true;
        }
        return false;
    }
}
