/*
 * Builds a day-paged list of half-hour slots from rows read from the local database. update
 * reloads the user's items and, in meeting mode, the other participant's busy items. It then
 * collects the days to show into a sorted set and calls showDay, which fixes the hour range of the
 * chosen day and hands the slot start times to SlotAdapter. The adapter and openSlot both test a
 * slot against the loaded lists with overlapping, so what a row shows and what its tap does agree.
 * The day index survives reloads as long as it still falls inside the day list.
 */
package net.lanranor.appgrade.calendar;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.mail.MailDetailFragment;
import net.lanranor.appgrade.mail.NewMeetingFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;

/**
 * The user's agenda (meetings, appointments and favorite sessions) day by day in half-hour slots,
 * over the event's days and the days that hold an item. In "meeting" mode the participant's busy
 * slots (stored by ParticipantScheduleCallback) stand beside it, and a slot free for both asks for a
 * meeting; otherwise a free slot adds an appointment. A slot with an item opens it.
 */
public class CalendarFragment extends ContentFragment {

	private static final String PARTICIPANT_ID = "participantId";
	private static final String MODE = "mode";
	/**
	 * read also uses this as the shortest length of an item, so an item with no length still fills
	 * one slot.
	 */
	private static final int SLOT_MINUTES = 30;
	/**
	 * The default range is 08:00 up to but not including 20:00, so the last default slot begins at
	 * 19:30.
	 */
	private static final int FIRST_HOUR = 8;
	private static final int LAST_HOUR = 20;

	private long mParticipantId;
	private boolean mMeeting;
	/**
	 * The user's own items, each with its mode set; mBusy holds the participant's items with a
	 * null mode, and update rebuilds both lists.
	 */
	private final List<Item> mItems = new ArrayList<Item>();
	private final List<Item> mBusy = new ArrayList<Item>();
	private List<Long> mDays = new ArrayList<Long>();
	/**
	 * -1 means no day has been chosen yet; update then picks the starting day.
	 */
	private int mDay = -1;

	private TextView mDayText;
	private View mPrevious;
	private View mNext;
	private ListView mListView;

	/** An item in ms; mode "mail" or "ongoing" (mine) or null (busy). */
	private static class Item {
		long id, start, end;
		String name, mode;
	}

	public static CalendarFragment newInstance(long participantId, String mode) {
		CalendarFragment fragment = new CalendarFragment();
		Bundle args = new Bundle();
		args.putLong(PARTICIPANT_ID, participantId);
		args.putString(MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParticipantId = getArguments().getLong(PARTICIPANT_ID);
			// Any mode other than "meeting", including a missing one, gives the plain calendar.
			mMeeting = "meeting".equals(getArguments().getString(MODE));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getString(mMeeting ? R.string.meeting : R.string.calendar_title));
		View view = inflater.inflate(R.layout.fragment_calendar, container, false);
		view.findViewById(R.id.calendar_day_bar).setBackgroundColor(AppgradeApplication.mainColor);
		mDayText = (TextView) view.findViewById(R.id.calendar_day);
		mPrevious = view.findViewById(R.id.calendar_previous);
		mNext = view.findViewById(R.id.calendar_next);
		mPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows are hidden at the ends of the list, and showDay clamps the index in
				// any case.
				mDay--;
				showDay();
			}
		});
		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDay++;
				showDay();
			}
		});
		if (mMeeting) {
			view.findViewById(R.id.calendar_columns).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.calendar_column_mine)).setText(ResourceManager.getString(R.string.calendar_me));
			((TextView) view.findViewById(R.id.calendar_column_other)).setText(Person.retrieveData(mParticipantId).getName());
		}
		mListView = (ListView) view.findViewById(R.id.calendar_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Each row's item is its slot start in milliseconds, which openSlot takes as the
				// slot to open.
				openSlot((Long) parent.getItemAtPosition(position));
			}
		});
		update();
		return view;
	}

	@Override
	public void update() {
		// update can arrive before the view exists; without the list there is nothing to draw
		// into.
		if (mListView == null) {
			return;
		}
		String slug = AppgradeApplication.getCurrentEventSlug();
		long me = User.getParticipantId();
		mItems.clear();
		mBusy.clear();
		// Meetings count only in statuses 0 and 1, and appointments in any status but 3; a
		// startdate of 0 or less drops undated mails.
		read(mItems, "mail", "SELECT _id, name, startdate, enddate FROM mail WHERE event_slug = ? AND active = 1 AND startdate > 0"
				+ " AND (from_person = ? OR to_person = ?) AND ((type = 'meeting' AND status IN (0, 1))"
				+ " OR (type = 'appointment' AND status <> 3))", slug, me, me);
		// Only sessions of this event that the user has an active favorite bookmark for are
		// listed.
		read(mItems, "ongoing", "SELECT o._id, o.name, o.startdate, o.enddate FROM ongoing o WHERE o.event_slug = ? AND EXISTS(SELECT 1"
				+ " FROM bookmark b WHERE b.type = 'favorite' AND b.active = 1 AND b.mode = 'ongoing' AND b.link = o._id"
				+ " AND b.event_slug = o.event_slug)", slug);
		if (mMeeting) {
			read(mBusy, null, "SELECT _id, name, startdate, enddate FROM participant_agenda WHERE person_id = ? AND event_slug = ?",
					mParticipantId, slug);
		}

		TreeSet<Long> days = new TreeSet<Long>();
		try {
			// The event dates are resource strings in seconds; a non-numeric value throws and
			// skips the whole range.
			long end = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000L;
			// Walks one local day at a time from the start day's midnight through the end; the cap
			// of 366 days bounds the loop for a wide range.
			for (long day = midnight(Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000L, 0); day <= end
					&& days.size() < 366; day = midnight(day, 1)) {
				days.add(day);
			}
		} catch (NumberFormatException e) {
			// no event dates: only the days of the items
		}
		for (Item item : mItems) {
			days.add(midnight(item.start, 0));
		}
		for (Item item : mBusy) {
			days.add(midnight(item.start, 0));
		}
		long today = midnight(System.currentTimeMillis(), 0);
		// Keeps mDays non-empty, which showDay relies on when it reads the chosen day.
		if (days.isEmpty()) {
			days.add(today);
		}
		mDays = new ArrayList<Long>(days);
		// An index kept from an earlier load stays in use while it is in range, even if the days
		// before it changed.
		if (mDay < 0 || mDay >= mDays.size()) {
			// The first visit opens on today, or the next event day, or the first one.
			Long next = days.ceiling(today);
			// ceiling gives the first day at or after today; when today is past the last day it
			// returns null and the first day is shown.
			mDay = next != null ? mDays.indexOf(next) : 0;
		}
		showDay();
	}

	private static void read(List<Item> items, String mode, String sql, Object... args) {
		Cursor cursor = AppgradeDatabase.select(sql, args);
		while (cursor.moveToNext()) {
			Item item = new Item();
			item.id = cursor.getLong(0);
			item.name = cursor.getString(1);
			item.start = cursor.getLong(2) * 1000L;
			// Times are stored in seconds: a row with start 3600 and end 0 gives a start of
			// 3600000 ms and an end of 5400000 ms.
			item.end = Math.max(cursor.getLong(3) * 1000L, item.start + SLOT_MINUTES * 60000L);
			item.mode = mode;
			items.add(item);
		}
		cursor.close();
	}

	/** Local midnight of the day of time, moved by days. */
	private static long midnight(long time, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Days are added after the time is cleared, and as calendar days rather than 24-hour
		// steps, so the result stays on local midnight.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	private static List<Item> overlapping(List<Item> items, long start, long end) {
		List<Item> found = new ArrayList<Item>();
		for (Item item : items) {
			// The intervals are half-open: an item from 09:00 to 09:30 overlaps the 09:00 slot but
			// not the 09:30 one.
			if (item.start < end && item.end > start) {
				found.add(item);
			}
		}
		return found;
	}

	/** The slots of the day, from FIRST_HOUR to LAST_HOUR or wider to hold that day's items. */
	private void showDay() {
		// Clamps an index moved past either end by the arrows.
		mDay = Math.max(0, Math.min(mDay, mDays.size() - 1));
		long day = mDays.get(mDay);
		long nextDay = midnight(day, 1);
		mDayText.setText(new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault()).format(day));
		mPrevious.setVisibility(mDay > 0 ? View.VISIBLE : View.INVISIBLE);
		mNext.setVisibility(mDay < mDays.size() - 1 ? View.VISIBLE : View.INVISIBLE);

		int first = FIRST_HOUR, last = LAST_HOUR;
		List<Item> ofDay = overlapping(mItems, day, nextDay);
		ofDay.addAll(overlapping(mBusy, day, nextDay));
		Calendar calendar = Calendar.getInstance();
		for (Item item : ofDay) {
			// A start on an earlier day is clamped to this midnight, so it widens the range down
			// to hour 0.
			calendar.setTimeInMillis(Math.max(item.start, day));
			first = Math.min(first, calendar.get(Calendar.HOUR_OF_DAY));
			// The minus 1 makes an item ending at 21:00 read hour 20 and set last to 21, so the
			// last slot is 20:30; an item running past midnight sets 24.
			calendar.setTimeInMillis(Math.min(item.end, nextDay) - 1);
			last = Math.max(last, item.end >= nextDay ? 24 : calendar.get(Calendar.HOUR_OF_DAY) + 1);
		}
		List<Long> slots = new ArrayList<Long>();
		calendar.setTimeInMillis(day);
		calendar.set(Calendar.HOUR_OF_DAY, first);
		// Both tests are needed: with last at 24 the hour never reaches 24, so the next midnight
		// stops the loop.
		while (calendar.getTimeInMillis() < nextDay && calendar.get(Calendar.HOUR_OF_DAY) < last) {
			slots.add(calendar.getTimeInMillis());
			calendar.add(Calendar.MINUTE, SLOT_MINUTES);
		}
		mListView.setAdapter(new SlotAdapter(slots));
	}

	private class SlotAdapter extends ArrayAdapter<Long> {
		private final SimpleDateFormat mTimeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

		SlotAdapter(List<Long> slots) {
			super(getActivity(), R.layout.cell_calendar_slot, slots);
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			if (row == null) {
				row = LayoutInflater.from(getContext()).inflate(R.layout.cell_calendar_slot, parent, false);
			}
			long start = getItem(position);
			long end = start + SLOT_MINUTES * 60000L;
			// Several items can share a slot; their names show one per line.
			List<Item> mine = overlapping(mItems, start, end);
			boolean busy = !overlapping(mBusy, start, end).isEmpty();
			((TextView) row.findViewById(R.id.calendar_slot_time)).setText(DateFormatter.correctTime(mTimeFormat.format(start)));

			TextView mineView = (TextView) row.findViewById(R.id.calendar_slot_mine);
			if (!mine.isEmpty()) {
				List<String> names = new ArrayList<String>();
				for (Item item : mine) {
					names.add(item.name);
				}
				paint(mineView, TextUtils.join("\n", names), AppgradeApplication.listSectionColor);
			} else {
				// The plain calendar always offers an appointment; in meeting mode the meeting
				// prompt shows only when the participant is free too.
				int free = !mMeeting ? R.string.calendar_free_appointment : busy ? 0 : R.string.calendar_free_meeting;
				paint(mineView, ResourceManager.getString(free), Color.TRANSPARENT);
			}
			TextView otherView = (TextView) row.findViewById(R.id.calendar_slot_other);
			// The other column is still set in plain mode, because recycled rows must not keep old
			// text.
			otherView.setVisibility(mMeeting ? View.VISIBLE : View.GONE);
			paint(otherView, ResourceManager.getString(busy ? R.string.calendar_busy : R.string.calendar_free),
					busy ? AppgradeApplication.disabledColor : Color.TRANSPARENT);
			return row;
		}

		/** White text on a coloured slot, grey text on a free one. */
		private void paint(TextView view, String text, int background) {
			view.setText(text);
			view.setBackgroundColor(background);
			view.setTextColor(background == Color.TRANSPARENT ? 0xFF757575 : Color.WHITE);
		}
	}

	/** Opens the slot's first item, or asks for a meeting / adds an appointment in a free slot. */
	private void openSlot(long start) {
		long end = start + SLOT_MINUTES * 60000L;
		List<Item> mine = overlapping(mItems, start, end);
		// An item in the slot takes precedence over the free-slot action, and the first one in
		// list order is opened.
		if (!mine.isEmpty()) {
			Item item = mine.get(0);
			if ("mail".equals(item.mode)) {
				getBaseActivity().switchContent(MailDetailFragment.newInstance(item.id));
			} else {
				NavigationManager.open(getBaseActivity(), item.mode, item.id);
			}
		} else if (!mMeeting || overlapping(mBusy, start, end).isEmpty()) {
			Calendar datetime = Calendar.getInstance();
			datetime.setTimeInMillis(start);
			// An appointment is created with participant 0; the Calendar carries the slot's start
			// time.
			getBaseActivity().switchContent(NewMeetingFragment.newInstance(mMeeting ? mParticipantId : 0, mMeeting ? "meeting" : "appointment", datetime));
		}
	}

	@Override
	protected String getPageName() {
		return mMeeting ? "Compare Agenda" : "Calendar";
	}
}
