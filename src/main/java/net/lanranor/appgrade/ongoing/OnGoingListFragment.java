/*
 * Shows a sticky-header list of ongoing entries of one type from the database, either those still
 * running or those already finished. onCreateView copies the arguments into fields, and
 * onActivityCreated attaches an adapter with no cursor and then loads it; update reloads it. Each
 * load turns the option, search text and selected day into extra SQL conditions and swaps the
 * adapter's cursor. setOptions and setCategoryIds only change fields, so callers must call update
 * afterwards.
 */
package net.lanranor.appgrade.ongoing;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

public class OnGoingListFragment extends StickyListFragment {

	/**
	 * Define an option to show all results
	 */
	public static final int OPT_ALL = 0;

	private String mCategoryIds;
	private OnGoingCursorAdapter mListAdapter;

	private static final String PAST_EVENTS = "past_events";
	/**
	 * Read from the PAST_EVENTS argument: true selects entries whose end is still ahead, false
	 * selects those already ended.
	 */
	private boolean isComing;

	private static final String OPT = "opt";
	private int mOpt;
	/**
	 * 0 means no day filter.
	 */
	private long mDate = 0;

	public static OnGoingListFragment newInstance(String type, boolean upcoming) {
		// Passing -1 matches no case in configureQuery, so this list gets no end-date condition
		// and shows both running and finished entries.
		return newInstance(type, -1, upcoming);
	}

	/**
	 * Create the list fragment
	 * 
	 * @param type
	 * @param opt
	 *            Options to filter list entries
	 * @param upcoming
	 *            Define which list I need to handle
	 */
	public static OnGoingListFragment newInstance(String type, int opt, boolean upcoming) {
		OnGoingListFragment listFragment = new OnGoingListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", type);
		args.putInt(OPT, opt);
		args.putBoolean(PAST_EVENTS, upcoming);
		listFragment.setArguments(args);
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListEntity = "ongoing";
		mListType = getArguments().getString("list_type");
		isComing = getArguments().getBoolean(PAST_EVENTS);
		mOpt = getArguments().getInt(OPT);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListAdapter = new OnGoingCursorAdapter(getActivity(), null, true);

		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);

		configureList();
	}

	private String configureQuery() {
		String query = "";

		switch (mOpt) {
		case OPT_ALL:
			// Event list - rules:
			// 1. Display list with upcoming events: enddate > NOW
			// 2. Display list with past events: enddate < NOW
			if (isComing) {
				// The database stores seconds, so now is divided by 1000; for example, 5,000,123
				// ms becomes 5000. An entry that ends exactly at that second falls in neither
				// list.
				query = " AND ongoing.enddate > " + Calendar.getInstance().getTimeInMillis() / 1000L;
			} else {
				query = " AND ongoing.enddate < " + Calendar.getInstance().getTimeInMillis() / 1000L;
			}
			break;
		}

		// LIKE with % on both sides matches the text anywhere in search_ascii.
		if (!TextUtils.isEmpty(mSearch)) {
			// Double quotes are doubled so the search text stays inside the literal
			query += " AND ongoing.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		}
		
		if (mDate != 0) {
			query += queryFilterDate();
		}

		return query;
	}

	/**
	 * Builds bounds for the selected day in the device time zone, from 00:00:00 to 23:59:59
	 * included.
	 */
	private String queryFilterDate() {
		Calendar calendarStart = Calendar.getInstance();
		calendarStart.setTimeInMillis(mDate);
		calendarStart.set(Calendar.HOUR_OF_DAY, 0);
		calendarStart.set(Calendar.MINUTE, 0);
		calendarStart.set(Calendar.SECOND, 0);

		Calendar calendarEnd = Calendar.getInstance();
		calendarEnd.setTimeInMillis(mDate);
		calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
		calendarEnd.set(Calendar.MINUTE, 59);
		calendarEnd.set(Calendar.SECOND, 59);

		// Milliseconds are never reset, but integer division by 1000 drops them, so the bounds are
		// whole seconds. Only startdate is tested, so an entry that began the day before is
		// excluded even while it is still running.
		return " AND ongoing.startdate >= " + calendarStart.getTimeInMillis() / 1000L
				+ " AND ongoing.startdate <= " + calendarEnd.getTimeInMillis() / 1000L;
	}

	private void configureList() {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType(mListType, configureQuery(),
				mIsFavorite, mCategoryIds);

		// changeCursor closes the previous cursor, so each reload releases the cursor from the
		// last query.
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();

		if (cursor.getCount() == 0) {
			// The flag is true when search, category or day filtering is active; the favorite flag
			// does not count.
			showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds)  || mDate != 0);
		} else {
			hideEmptyView();
		}
	}

	@Override
	public void update() {
		configureList();
	}

	public void setOptions(long date) {
		// Choosing a day clears the category filter, and neither setter reloads the list.
		mCategoryIds = "";
		mDate = date;
	}

	public void setCategoryIds(String categoryId) {
		// Choosing categories clears the day filter.
		mDate = 0;
		mCategoryIds = categoryId;
	}

}
