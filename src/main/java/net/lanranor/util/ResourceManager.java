package net.lanranor.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * Texts, flags, colours and icons by name. A name resolves first in the event's stored config
 * (current event unless one is given), then in the app's resources of that entry name, so the
 * server can change them at run time.
 */
public class ResourceManager {

    private static Context context() {
        return AppgradeApplication.getContext();
    }

    private static int resourceId(String name, String type) {
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    /** Config value, else string (or bool) resource of that name; null when there is neither. */
    private static String value(String name, String eventSlug) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String value = AppgradeDatabase.getInstance().retrieveConfigValue(eventSlug, name);
        if (value == null) {
            int id = resourceId(name, "string");
            if (id != 0) {
                value = context().getString(id);
            } else if ((id = resourceId(name, "bool")) != 0) {
                value = String.valueOf(context().getResources().getBoolean(id));
            }
        }
        return value;
    }

    public static String getString(int resId) {
        return getString(resId, AppgradeApplication.getCurrentEventSlug());
    }

    /** The string resource, unless the event's config holds a value under its name; 0 gives "". */
    public static String getString(int resId, String eventSlug) {
        if (resId == 0) {
            return "";
        }
        String value = AppgradeDatabase.getInstance().retrieveConfigValue(eventSlug, context().getResources().getResourceEntryName(resId));
        return value != null ? value : context().getString(resId);
    }

    /** The text of that name, or "" when it has none. */
    public static String getString(String name) {
        String value = value(name, AppgradeApplication.getCurrentEventSlug());
        return value != null ? value : "";
    }

    public static boolean getFlag(String name) {
        return getFlag(name, AppgradeApplication.getCurrentEventSlug());
    }

    /** True for "true" or "1"; a flag with no value is false. */
    public static boolean getFlag(String name, String eventSlug) {
        String value = value(name, eventSlug);
        return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equals("1"));
    }

    /** Module title "<type>_title", else the type itself with spaces for underscores. */
    public static String getTitle(String type) {
        String title = getString(type + "_title");
        return !TextUtils.isEmpty(title) || type == null ? title : type.replace('_', ' ');
    }

    public static String getTitle(int resId) {
        return getString(resId);
    }

    /** SQL list of quoted types, e.g. 'news','rss'; "" when there is none. */
    public static String getAlias(String name) {
        return getString(name);
    }

    /** The colour (alpha kept), unless the config holds one under its name, e.g. "#FF8800". */
    public static int getColor(int colorRes) {
        String value = AppgradeDatabase.getInstance().retrieveConfigValue(AppgradeApplication.getCurrentEventSlug(), context().getResources().getResourceEntryName(colorRes));
        try {
            if (value != null) {
                return Color.parseColor(value.trim());
            }
        } catch (IllegalArgumentException e) {
            // a malformed value falls back to the resource
        }
        return ContextCompat.getColor(context(), colorRes);
    }

    /** Icon of a detail type, drawable "detail_icon_<type>". */
    public static int getDetailIcon(String type) {
        return getDrawableIdByName("detail_icon_" + type);
    }

    /** Drawable of that name; the launcher icon when there is none. */
    public static int getDrawableIdByName(String name) {
        int id = name == null ? 0 : resourceId(name, "drawable");
        return id != 0 ? id : R.drawable.ic_launcher;
    }

    /** The comma-separated value as a list the caller may change; empty when there is none. */
    public static List<String> getConfigList(String name, String eventSlug) {
        List<String> list = new ArrayList<String>();
        String value = value(name, eventSlug);
        if (value != null) {
            for (String item : value.split(",")) {
                if (item.trim().length() > 0) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }
}
