/*
 * Refreshes one participant's busy slots for the request's event. The local rows for that person
 * and event are cleared, and each fetched entry with status 1 is stored as a busy slot with a
 * localized name. A broadcast named after the person id then reports whether the refresh worked,
 * so a listener must build the same action string to receive it.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.ResourceManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantScheduleCallback implements Callback<RequestJson<RawMail>> {

	private long mPersonId;
	private RequestParams mParams;

	public ParticipantScheduleCallback(RequestParams params, long personId) {
		mPersonId = personId;
		mParams = params;

	}

	@Override
	public void failure(RetrofitError error) {
		// A 404 means the participant has no schedule (any stored slot is gone) and counts as
		// success. Any other error, including one with no response, reports failure.
		if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
			deleteParticipantSchedule();
			sendFinishedStatus(true);
		} else {
			sendFinishedStatus(false);
		}
	}

	@Override
	public void success(RequestJson<RawMail> items, Response response) {
		// Old rows are cleared before inserting, even when the reply is empty. The table then
		// holds only the accepted entries from this reply.
		deleteParticipantSchedule();

		if (items.content != null && items.content.size() > 0) {

			for (RawMail agenda : items.content) {
				// Entries with any other status are skipped and leave no row.
				if (agenda.getStatus() == 1) {
					ContentValues values = new ContentValues();
					values.put("event_slug", mParams.eventSlug);
					values.put("startdate", agenda.getStartTime());
					values.put("enddate", agenda.getEndTime());
					// recorddate is in seconds, e.g. 1234567 ms becomes 1234 s. _id is left to the
					// table, so slots stored within one millisecond do not replace each other.
					values.put("recorddate",
							Calendar.getInstance().getTimeInMillis() / 1000L);
					values.put("name",
							ResourceManager.getString(R.string.calendar_busy));
					// Ties each row to the person, so the delete in deleteParticipantSchedule can
					// find it on the next refresh.
					values.put("person_id", mPersonId);

					AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(
							"participant_agenda", null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
				}

			}
		}
		sendFinishedStatus(true);
	}

	private void sendFinishedStatus(boolean status) {
		// The action embeds the id, e.g. person 42 gives participant_agenda_finish_42, so each
		// waiting screen hears only its own participant.
		Intent localIntent = new Intent("participant_agenda_finish_"
				+ mPersonId);
		localIntent.putExtra("participant_callback", status);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext())
				.sendBroadcast(localIntent);
	}

	private void deleteParticipantSchedule() {
		AppgradeDatabase.mSqliteDatabase.delete("participant_agenda",
				"person_id = ? AND event_slug = ?", new String[] { String.valueOf(mPersonId), mParams.eventSlug });
	}
}
