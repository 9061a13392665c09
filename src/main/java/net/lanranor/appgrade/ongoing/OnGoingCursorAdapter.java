/*
 * Binds rows of an ongoing-entries cursor to list cells and groups the cells under sticky headers
 * that show the start day. Each row stores its start and end in seconds, and the code multiplies
 * them by 1000 to get milliseconds before formatting or comparing. bindView fills one cell from
 * the current row. getHeaderView and getHeaderId move the cursor to a position and build a day
 * label from that row's start, so rows that start on the same formatted day share one header.
 */
package net.lanranor.appgrade.ongoing;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.StickyListHeader;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class OnGoingCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	final private static String STRING_TIME_FORMAT = ResourceManager.getString(R.string.time_format);
	final private static String STRING_DATE_FORMAT = ResourceManager.getString(R.string.date_format);

	final private static String STRING_ATTRACTION_HOUR = " " +ResourceManager.getString(R.string.attraction_hour)+ " ";

	final private SimpleDateFormat mDateFormat;
	final private SimpleDateFormat mTimeFormat;

    private LayoutInflater mInflater;

    public OnGoingCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);

        mInflater = LayoutInflater.from(context);

        // The header format adds " | EEEE", so each day label also carries the weekday name. The
        // same formatter feeds both the header text and the header id, which keeps the two
        // consistent.
        mDateFormat = new SimpleDateFormat(STRING_DATE_FORMAT+" | EEEE", Locale.getDefault());
        mTimeFormat = new SimpleDateFormat(STRING_TIME_FORMAT, Locale.getDefault());
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.cell_entity_ongoing, null);
    }


	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String title = mCursor.getString(mCursor.getColumnIndex("name"));
		String category = mCursor.getString(mCursor.getColumnIndex("category"));

		// Converts seconds to milliseconds for Date and SimpleDateFormat; for example, a stored
		// 5000 becomes 5,000,000 ms.
		long startDateTime = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000;
		long endDateTime = mCursor.getLong(mCursor.getColumnIndex("enddate")) * 1000;

		// Only an exact 1 counts as set; 0 or any other value reads as off.
		boolean isFavorite = mCursor.getInt(mCursor.getColumnIndex("favorite")) == 1 ? true : false;
		boolean hasAlarm = mCursor.getInt(mCursor.getColumnIndex("alarm")) == 1 ? true : false;

		Date startDate = new Date(startDateTime);
		Date endDate = new Date(endDateTime);
		Date now = new Date();

		int visibility;
		// The now marker shows only while now lies strictly inside the interval, so at the exact
		// start or end instant it is hidden. INVISIBLE keeps the marker's space, so cells stay
		// aligned.
		if (now.after(startDate) && now.before(endDate)) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.INVISIBLE;
		}

		ImageView imageViewNow = (ImageView) view.findViewById(R.id.imageViewNow);
		imageViewNow.setVisibility(visibility);

		TextView textViewDateAndType = (TextView) view.findViewById(R.id.textViewDateAndType);
		
		// Joins start and end with the localized separator padded by spaces, then passes the whole
		// range through DateFormatter.correctTime.
		String startAndEndTime = DateFormatter.correctTime(mTimeFormat.format(startDateTime) + STRING_ATTRACTION_HOUR + mTimeFormat.format(endDateTime));
		
		// A null or empty category leaves only the time range; otherwise the category follows " -
		// ".
		if (!TextUtils.isEmpty(category)) {
			textViewDateAndType.setText(startAndEndTime+" - "+category);
		} else {
			textViewDateAndType.setText(startAndEndTime);
		}

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		textViewTitle.setText(title);

		ImageView imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
		if (isFavorite) {
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_on);
		} else {
			imageViewFavorite.setImageResource(R.drawable.ic_favorite_off);
		}

		ImageView imageViewAlarm = (ImageView) view.findViewById(R.id.imageViewAlarm);
		if (hasAlarm) {
			imageViewAlarm.setImageResource(R.drawable.ic_alarm_on);
		} else {
			imageViewAlarm.setImageResource(R.drawable.ic_alarm_off);
		}

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = new StickyListHeader(mContext);
		}

		// The header depends on the row at this position, so the cursor must be moved there before
		// startdate is read.
		mCursor.moveToPosition(position);
		long startDateTime = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000;

		((StickyListHeader) convertView).mText.setText(mDateFormat.format(startDateTime).toUpperCase(Locale.getDefault()));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		mCursor.moveToPosition(position);
		long startDateTime = mCursor.getLong(mCursor.getColumnIndex("startdate")) * 1000;
		// The id is the hash of the upper-cased day label, so rows that start at different times
		// on the same day get equal ids and share one header.
		return mDateFormat.format(startDateTime).toUpperCase(Locale.getDefault()).hashCode();
	}

}
