package net.lanranor.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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

    /** Opens the menu item (mode, link) and waits until its screen, of that class, shows. */
    static <T extends Fragment> T open(MainActivity main, String mode, String link, Class<T> screen) throws Exception {
        NavigationManager.open(main, mode, link);
        return shown(main, screen);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(MainActivity main, Class<T> screen) throws Exception {
        idleUntil(() -> screen.isInstance(content(main)) && content(main).getView() != null);
        return (T) content(main);
    }

    /** The visible texts under the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** A tap on the view; the looper runs on, as after a real tap (ButterKnife takes the next tap only then). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the (clickable ancestor of the) visible text under the view. */
    static void tap(View view, String text) throws Exception {
        View target = find(view, text);
        if (target == null) throw new AssertionError("no " + text + " in " + texts(view));
        while (!target.isClickable()) target = (View) target.getParent();
        click(target);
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
            boolean favorite = shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_on;
            rows.add(String.join(" ", texts(row)) + (favorite ? " *" : ""));
        }
        return rows;
    }

    /** The sticky list shows these rows (now, or once the sync that is under way has landed). */
    static void assertRows(List<String> expected, Fragment list) throws Exception {
        try {
            idleUntil(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    /** Taps the row of a sticky list at that position. */
    static void tapRow(Fragment list, int position) {
        StickyListHeadersListView view = (StickyListHeadersListView) list.getView().findViewById(R.id.listView);
        view.getWrappedList().performItemClick(null, position + view.getHeaderViewsCount(), view.getAdapter().getItemId(position));
    }

    /** The i-th tab's fragment of a tabbed screen, shown. */
    static Fragment tab(Fragment screen, int i) throws Exception {
        ((android.support.v4.view.ViewPager) screen.getView()).setCurrentItem(i);
        idleUntil(() -> screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":" + i) != null);
        return screen.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":" + i);
    }

    /** Chooses the item of the menu the screen put in the action bar (the activity's own when it keeps it). */
    static void menu(Activity activity, Object screen, int item) throws Exception {
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
        }
        if (screen instanceof Fragment) ((Fragment) screen).onOptionsItemSelected(menu.findItem(item));
        else activity.onOptionsItemSelected(menu.findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowActivity.IntentForResult sFilterRequest;

    /** The category filter the list screen started. */
    static CategoryList filterScreen(MainActivity main) {
        sFilterRequest = shadowOf(main).getNextStartedActivityForResult();
        CategoryList filter = Robolectric.buildActivity(CategoryList.class, sFilterRequest.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return filter;
    }

    /** "Apply" on the filter: its result reaches the list screen. */
    static void applyFilter(MainActivity main, CategoryList filter) throws Exception {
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
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("config", null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The signed-in user's items of that kind on the stand-in, by a plain GET of its API. */
    static List<JsonObject> serverItems(String kind) throws Exception {
        String slug = AppgradeApplication.getCurrentEventSlug();
        HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/v1_1/event/" + slug + "/user/" + User.getUserId() + "/" + kind).openConnection();
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences(slug, 0).getString(User.USER_AUTHORIZATION, ""));
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonArray("content")) {
            items.add(e.getAsJsonObject());
        }
        return items;
    }

    /** Whether the stand-in holds an active bookmark of the user of that type on that item. */
    static boolean serverBookmark(String type, String mode, long link) throws Exception {
        for (JsonObject b : serverItems("bookmark")) {
            if (b.get("type").getAsString().equals(type) && b.get("mode").getAsString().equals(mode)
                    && b.get("link").getAsString().equals(String.valueOf(link)) && b.get("active").getAsInt() == 1) return true;
        }
        return false;
    }
}
