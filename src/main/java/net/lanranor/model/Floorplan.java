package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * The event's floor plan, from its "config" values: floorplan_type ("floorplan_interactive" or
 * "floorplan_image", the default) and floorplan_image_url. Stands are the "place" rows.
 */
public class Floorplan {

    static String config(String name) {
        return AppgradeDatabase.getInstance().retrieveConfigValue(AppgradeApplication.getCurrentEventSlug(), name);
    }

    public static String retrieveFloorplanType() {
        String type = config("floorplan_type");
        return type == null ? "floorplan_image" : type;
    }

    public static boolean hasStands() {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllStands();
        boolean hasStands = cursor.getCount() > 0;
        cursor.close();
        return hasStands;
    }

    public static String retrieveFloorplanImageUrl() {
        return config("floorplan_image_url");
    }
}
