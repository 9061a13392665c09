/*
 * Toggles a reminder for a session or a mail. Each click flips an in-memory flag, writes it to the
 * "alarm" column of the entity's row, sends an analytics event, schedules or cancels an
 * AlarmManager broadcast, and shows a toast. The broadcast reaches the nested Receiver, which
 * builds a notification from the title, text and id packed into the intent. The flag is read from
 * the entity only at construction; after that only this listener tracks it.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Mail;
import net.lanranor.model.OnGoing;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Switches the reminder of a session or a meeting: the "alarm" mark of its row (read by hasAlarm()
 * and the lists) and a local notification REMINDER_BEFORE ms before its start.
 * DetailFragment.addAlarmView switches the icon itself before calling onClick.
 */
public class AlarmOnClickListener implements View.OnClickListener {

	/**
	 * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
	 */
	private static final long REMINDER_BEFORE = 10 * 60 * 1000L;
	/**
	 * Channel id used both to create the channel and to build the notification.
	 */
	private static final String CHANNEL = "reminders";

	private final Context mContext;
	private final Entity mEntity;
	private final String mScreenName;
	private final long mStartDate;
	private boolean mHasAlarm;

	public AlarmOnClickListener(Activity activity, OnGoing onGoing, String screenName) {
		this(activity, onGoing, screenName, onGoing.getStartDate(), onGoing.hasAlarm());
	}

	public AlarmOnClickListener(Activity activity, Mail mail, String screenName) {
		this(activity, mail, screenName, mail.getStartDate(), mail.hasAlarm());
	}

	private AlarmOnClickListener(Activity activity, Entity entity, String screenName, long startDate, boolean hasAlarm) {
		// Only the application context is kept; it is used for the alarm service, the broadcast
		// intents and the toasts.
		mContext = activity.getApplicationContext();
		mEntity = entity;
		mScreenName = screenName;
		mStartDate = startDate;
		mHasAlarm = hasAlarm;
	}

	@Override
	public void onClick(View view) {
		// Flipped first, so the database write, the analytics label, the scheduling and the toast
		// all use the new state.
		mHasAlarm = !mHasAlarm;
		int value = mHasAlarm ? 1 : 0;
		// The table is the entity name: "ongoing" or "mail" (the only two constructors).
		ContentValues cv = new ContentValues();
		cv.put("alarm", value);
		AppgradeDatabase.getInstance();
		// Updates the single row whose _id matches the entity, in the table named by the entity.
		AppgradeDatabase.mSqliteDatabase.update(mEntity.getEntityName(), cv, "_id = ?", new String[] { String.valueOf(mEntity.getId()) });
		Analytics.sendClickEvent(mScreenName, mEntity.getEntityName(), mHasAlarm ? "Set Alarm" : "Clear Alarm");
		// Runs after the row is written, with the flipped flag deciding whether to schedule or
		// cancel.
		setReminder();
		Toast.makeText(mContext, ResourceManager.getString(mHasAlarm ? R.string.ongoing_alarm_set : R.string.ongoing_alarm_cleared), android.widget.Toast.LENGTH_SHORT).show();
	}

	/** Schedules the notification (at once when the start is less than REMINDER_BEFORE away), or cancels it. */
	private void setReminder() {
		// The start time is formatted with the app's time pattern in the default locale, then
		// passed through DateFormatter.correctTime.
		String time = DateFormatter.correctTime(new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault()).format(mStartDate));
		// The id extra equals the request code, so every entity has one notification id and a
		// second reminder for it replaces the first.
		Intent intent = new Intent(mContext, Receiver.class).putExtra("id", requestCode()).putExtra("title", mEntity.getName())
				.putExtra("text", String.format(ResourceManager.getString(R.string.ongoing_alarm_starts), time));
		// The same request code and target class let cancel() match the alarm scheduled earlier.
		// FLAG_UPDATE_CURRENT swaps in fresh title and text extras.
		PendingIntent pending = PendingIntent.getBroadcast(mContext, requestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | immutable());
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		// Nothing is scheduled for a start already past; that case falls through to cancel.
		if (mHasAlarm && mStartDate > now) {
			// Example: start at 10:05 and now 10:00, so max(09:55, 10:00) gives now and the
			// reminder fires at once. With the start at 11:00, it fires at 10:50.
			alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(mStartDate - REMINDER_BEFORE, now), pending);
		} else {
			alarmManager.cancel(pending);
		}
	}

	private int requestCode() {
		// Example: entity "ongoing" with id 42 gives "ongoing42".hashCode(), the same value on
		// every call for that entity.
		return (mEntity.getEntityName() + mEntity.getId()).hashCode();
	}

	private static int immutable() {
		// FLAG_IMMUTABLE exists only from API 23; older versions get no extra flag.
		return Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	/** Shows the reminder; a tap opens the app. */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification channels are required from API 26. Creating a channel that already
			// exists does not reset the user's settings for it.
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, ResourceManager.getString(R.string.ongoing_alarm_channel),
						NotificationManager.IMPORTANCE_DEFAULT));
			}
			// Returns null when the package has no launch activity; the notification then has no
			// tap action.
			Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL).setSmallIcon(R.drawable.ic_alarm_on)
					.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("text")).setAutoCancel(true);
			if (open != null) {
				builder.setContentIntent(PendingIntent.getActivity(context, 0, open, immutable()));
			}
			// Uses the same id as the request code, defaulting to 0 when the extra is absent.
			manager.notify(intent.getIntExtra("id", 0), builder.build());
		}
	}
}
