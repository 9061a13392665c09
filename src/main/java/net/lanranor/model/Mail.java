/*
 * Loads one "mail" row into a Mail, adding sender, recipient, status, time range, alarm flag,
 * local and dates to the base fields. The start and end getters convert stored seconds to
 * milliseconds, while the other dates stay in seconds. The other party is not loaded here; the
 * caller sets it.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/** A "mail" row: meeting, meeting_response, appointment or message. */
public class Mail extends Entity {

    public final static String ENTITY = "mail";

    private long mFrom;
    private long mTo;
    private int mStatus;
    private long mStartDate;
    private long mEndDate;
    private int mAlarm;
    private String mLocal;
    private long mCreatedDate;
    private long mReadDate;
    /**
     * Stays null until setPerson is called; retrieveData never sets it.
     */
    private Person mPerson;

    public Mail() {
        super(ENTITY);
    }

    /** An empty Mail (id 0) when there is none. */
    public static Mail retrieveData(long mailId) {
        Mail mail = new Mail();
        // An id with no row leaves every field at its default, including id 0.
        Cursor cursor = AppgradeDatabase.select("SELECT * FROM mail WHERE _id = ?", mailId);
        if (cursor.moveToFirst()) {
            mail.fill(cursor);
            mail.mFrom = cursor.getLong(cursor.getColumnIndex("from_person"));
            mail.mTo = cursor.getLong(cursor.getColumnIndex("to_person"));
            mail.mStatus = cursor.getInt(cursor.getColumnIndex("status"));
            mail.mStartDate = cursor.getLong(cursor.getColumnIndex("startdate"));
            mail.mEndDate = cursor.getLong(cursor.getColumnIndex("enddate"));
            mail.mAlarm = cursor.getInt(cursor.getColumnIndex("alarm"));
            mail.mLocal = cursor.getString(cursor.getColumnIndex("local"));
            mail.mCreatedDate = cursor.getLong(cursor.getColumnIndex("createddate"));
            mail.mReadDate = cursor.getLong(cursor.getColumnIndex("readdate"));
        }
        cursor.close();
        return mail;
    }

    public long getFrom() {
        return mFrom;
    }

    public long getTo() {
        return mTo;
    }

    /** 0 pending, 1 confirmed, 2 declined, 3 cancelled. */
    public int getStatus() {
        return mStatus;
    }

    /** In milliseconds, 0 when none. */
    public long getStartDate() {
        // The column holds seconds: a stored 90 returns 90000.
        return mStartDate * 1000L;
    }

    public long getEndDate() {
        // Same conversion as getStartDate, seconds times 1000.
        return mEndDate * 1000L;
    }

    public boolean hasAlarm() {
        // Only the stored value 1 means the alarm is on.
        return mAlarm == 1;
    }

    public String getLocal() {
        return mLocal;
    }

    /** In seconds. */
    public long getCreatedDate() {
        return mCreatedDate;
    }

    /** In seconds, 0 when unread. */
    public long getReadDate() {
        return mReadDate;
    }

    /** The other party, set by the caller. */
    public Person getPerson() {
        return mPerson;
    }

    public void setPerson(Person person) {
        mPerson = person;
    }
}
