/*
 * Loads the current event's menu rows through one private query helper that always filters by
 * event slug, adds an optional extra condition and orders by position, then _id. Each row becomes
 * a read-only item of label, mode, link and icon name, and the icon name is turned into a drawable
 * id only when asked. isFirstMenu uses the same query, narrowed to one mode, to test whether a
 * link belongs to that mode's first item.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/** An item of the current event's menu ("menu" rows, in position order). */
public class MenuApp {

    private String mInfo;
    private String mMode;
    private String mLink;
    private String mIcon;

    /** True when the first menu item of this mode opens this link. */
    public static boolean isFirstMenu(String mode, String link) {
        // The ordering puts the lowest position first, so get(0) is the mode's first item; an
        // empty result or a null link gives false.
        List<MenuApp> menu = retrieve(" AND mode = ?", mode);
        return !menu.isEmpty() && link != null && link.equals(menu.get(0).mLink);
    }

    /** The home-screen buttons. */
    public static List<MenuApp> retrieveHomeMenu() {
        return retrieve(" AND home = 1");
    }

    /** The whole menu. */
    public static List<MenuApp> retrieveMenu() {
        return retrieve("");
    }

    private static List<MenuApp> retrieve(String where, Object... args) {
        // The event slug goes first because the SQL begins with "event_slug = ?"; the caller's
        // args follow in the order of the placeholders in where, e.g. retrieve(" AND mode = ?",
        // "webview") binds [slug, "webview"].
        Object[] values = new Object[args.length + 1];
        values[0] = AppgradeApplication.getCurrentEventSlug();
        System.arraycopy(args, 0, values, 1, args.length);
        Cursor cursor = AppgradeDatabase.select("SELECT * FROM menu WHERE event_slug = ?" + where
                + " ORDER BY position, _id", values);
        List<MenuApp> menu = new ArrayList<MenuApp>();
        while (cursor.moveToNext()) {
            MenuApp item = new MenuApp();
            item.mInfo = cursor.getString(cursor.getColumnIndex("info"));
            item.mMode = cursor.getString(cursor.getColumnIndex("mode"));
            item.mLink = cursor.getString(cursor.getColumnIndex("link"));
            item.mIcon = cursor.getString(cursor.getColumnIndex("icon"));
            menu.add(item);
        }
        // Closed only after every row is copied into items, so the returned list does not depend
        // on the cursor.
        cursor.close();
        return menu;
    }

    /** The drawable "icon_" + the item's icon name. */
    public int getIcon() {
        // An icon name "map" looks up the drawable named "icon_map".
        return ResourceManager.getDrawableIdByName("icon_" + mIcon);
    }

    /** The label shown. */
    public String getInfo() {
        return mInfo;
    }

    public String getMode() {
        return mMode;
    }

    public String getLink() {
        return mLink;
    }
}
