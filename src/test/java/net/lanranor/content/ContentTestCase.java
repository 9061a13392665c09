package net.lanranor.content;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Helpers of the content screens' tests: open a menu mode, read what a screen or a list shows. */
abstract class ContentTestCase extends AppTestCase {

    /** Opens the menu item (mode, link) and waits until its screen, of that class, shows. */
    @SuppressWarnings("unchecked")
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** What a sticky list shows: each section's header letter, then its rows' texts. */
    static List<String> rows(Fragment list) {
        StickyListHeadersListView view = (StickyListHeadersListView) list.getView().findViewById(R.id.listView);
        StickyListHeadersAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                rows.add(texts(adapter.getHeaderView(i, null, view.getWrappedList())).get(0) + ":");
            }
            rows.add(String.join(" ", texts(adapter.getView(i, null, view.getWrappedList()))));
        }
        return rows;
    }

    /** The i-th tab's fragment of a tabbed screen. */
    static Fragment tab(Fragment screen, int i) throws Exception {
        idleUntil(() -> screen.getChildFragmentManager().getFragments().size() > i);
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().endsWith(":" + i)) return f;
        }
        throw new AssertionError("no tab " + i);
    }

    /** Stores an event config value, as the sync does. */
    static void config(String name, String value) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        cv.put("name", name);
        cv.put("value", value);
        AppgradeDatabase.getInstance();
        AppgradeDatabase.mSqliteDatabase.delete("config", "event_slug = ? AND name = ?", new String[] {AppgradeApplication.getCurrentEventSlug(), name});
        AppgradeDatabase.mSqliteDatabase.insert("config", null, cv);
    }
}
