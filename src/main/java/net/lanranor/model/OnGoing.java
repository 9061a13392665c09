/*
 * An ongoing entity with schedule, alarm, company, place and question settings. fill reads the
 * common Entity columns first and then its own; retrieveData loads the row through fillAll and
 * then runs separate queries for the company, the place name, the speakers and the question count.
 * Times are stored in seconds and the getters convert them to milliseconds.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/** An "ongoing" row (talk, session, ...). Stored times are seconds; the getters give milliseconds. */
public class OnGoing extends Entity {

    public final static String ENTITY = "ongoing";

    private long mStartDate;
    private long mEndDate;
    private int mAlarm;
    private long mCompanyId;
    private long mPlace;
    private int mQuestionEnable;
    /**
     * Preset so getCompany and getPersons return non-null values even when no row is found.
     */
    private Company mCompany = new Company();
    private String mPlaceName;
    private int mQuestionCount;
    private List<Entity> mPersons = new ArrayList<Entity>();

    public OnGoing() {
        super(ENTITY);
    }

    @Override
    protected void fill(Cursor cursor) {
        // The Entity columns must be read first; the subclass only adds its own.
        super.fill(cursor);
        mStartDate = cursor.getLong(cursor.getColumnIndex("startdate"));
        mEndDate = cursor.getLong(cursor.getColumnIndex("enddate"));
        mAlarm = cursor.getInt(cursor.getColumnIndex("alarm"));
        mCompanyId = cursor.getLong(cursor.getColumnIndex("company"));
        mPlace = cursor.getLong(cursor.getColumnIndex("place"));
        mQuestionEnable = cursor.getInt(cursor.getColumnIndex("question_enable"));
    }

    /** With bookmarks, categories, hyperlinks, attachment, company, place name, speakers and questions. */
    public static OnGoing retrieveData(long onGoingId) {
        OnGoing onGoing = new OnGoing();
        Cursor cursor = AppgradeDatabase.select("SELECT * FROM ongoing WHERE _id = ?", onGoingId);
        // Without a matching row the fresh OnGoing is returned with its default fields and the
        // extra queries are skipped.
        if (cursor.moveToFirst()) {
            onGoing.fillAll(cursor);
            onGoing.mCompany = Company.retrieveSimpleData(onGoing.mCompanyId);
            onGoing.mPlaceName = Company.retrievePlaceName(onGoing.mPlace);
            // Speakers are sorted by search_ascii, ignoring case.
            onGoing.mPersons = retrieveEntities(Person.ENTITY, "SELECT p.* FROM person p JOIN ongoing_person r"
                    + " ON r.person = p._id WHERE r.ongoing = ? ORDER BY p.search_ascii COLLATE NOCASE", onGoingId);
            Cursor count = AppgradeDatabase.select("SELECT COUNT(*) FROM question WHERE mode = ? AND link = ?",
                    ENTITY, onGoingId);
            // COUNT(*) returns one row, so 0 is only a guard for an unreadable cursor.
            onGoing.mQuestionCount = count.moveToFirst() ? count.getInt(0) : 0;
            count.close();
        }
        cursor.close();
        return onGoing;
    }

    public long getStartDate() {
        // The multiplication uses 1000L so it is done in long; e.g. 1500000000 s gives
        // 1500000000000 ms.
        return mStartDate * 1000L;
    }

    public long getEndDate() {
        return mEndDate * 1000L;
    }

    public boolean hasAlarm() {
        // Only the exact value 1 counts as set; any other stored number means no alarm.
        return mAlarm == 1;
    }

    /** Never null: an empty Company (id 0) when the ongoing has none. */
    public Company getCompany() {
        return mCompany;
    }

    /** The id of the ongoing's place, 0 when none. */
    public long getPlace() {
        return mPlace;
    }

    public String getPlaceName() {
        return mPlaceName;
    }

    public boolean isQuestionEnable() {
        return mQuestionEnable == 1;
    }

    public int getQuestionCount() {
        return mQuestionCount;
    }

    public List<Entity> getPersons() {
        return mPersons;
    }
}
