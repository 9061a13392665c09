package net.lanranor.model;

import android.database.Cursor;
import android.graphics.Point;
import android.util.SparseArray;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A floor-plan place ("place" row). The map size and the floor colours are "config" values:
 * floorplan_map_size "<width>x<height>" and floor_color_<floor> as a hex colour in the stand
 * colour format (e.g. "828282FF").
 */
public class Place {

    private long mId;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public static SparseArray<Integer> getFloorsColor() {
        SparseArray<Integer> colors = new SparseArray<Integer>();
        Cursor cursor = AppgradeDatabase.select("SELECT name, value FROM config WHERE event_slug = ?"
                + " AND name LIKE 'floor_color_%'", AppgradeApplication.getCurrentEventSlug());
        while (cursor.moveToNext()) {
            try {
                colors.put(Integer.parseInt(cursor.getString(0).substring(12)),
                        (int) Long.parseLong(cursor.getString(1).replace("#", ""), 16));
            } catch (NumberFormatException e) {
                // A malformed entry gives that floor no colour
            }
        }
        cursor.close();
        return colors;
    }

    /** 2048x2048 when the size is not configured. */
    public static Point getMapSize() {
        String size = Floorplan.config("floorplan_map_size");
        try {
            String[] values = size.split("x");
            return new Point(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()));
        } catch (Exception e) {
            return new Point(2048, 2048);
        }
    }
}
