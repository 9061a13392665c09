/*
 * Cursor adapter for sub-event rows. newView inflates the row layout. bindView fills the name, a
 * date range and the address, and hides the address when it is empty. getDateRange formats start
 * and end times given in seconds with the app's date pattern, in the sub-event's own time zone
 * when one is set and in the default zone otherwise.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

/**
 * Sub-event rows: name, date range and address. Row ids are the sub-events' _id.
 */
public class SubeventCursorAdapter extends CursorAdapter {

    /**
     * The cursor needs _id, name, timezone, start_time, end_time and address columns; each is read
     * by name when a row is bound.
     */
    public SubeventCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_subevent, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(cursor.getString(cursor.getColumnIndex("name")));
        ((TextView) view.findViewById(R.id.textViewDateAndType)).setText(getDateRange(
                cursor.getString(cursor.getColumnIndex("timezone")),
                cursor.getLong(cursor.getColumnIndex("start_time")),
                cursor.getLong(cursor.getColumnIndex("end_time"))));

        // Visibility is set on every bind because rows are reused; a null or empty address hides
        // the line.
        String address = cursor.getString(cursor.getColumnIndex("address"));
        TextView textAddress = (TextView) view.findViewById(R.id.textViewSubtitle);
        textAddress.setText(address);
        textAddress.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
    }

    /**
     * "start - end" from times in seconds, shown in the sub-event's own time zone when it has one.
     */
    static String getDateRange(String timezone, long start, long end) {
        // A new formatter on each call keeps the time zone of one row from carrying over to
        // another.
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete),
                Locale.getDefault());
        if (!TextUtils.isEmpty(timezone)) {
            // TimeZone.getTimeZone returns GMT for an id it does not recognize.
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        // Times are in seconds, so start 3600 becomes 3600000 ms. Both ends use the same pattern
        // and zone.
        return format.format(start * 1000L) + " - " + format.format(end * 1000L);
    }
}
