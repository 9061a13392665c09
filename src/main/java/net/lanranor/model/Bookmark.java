/*
 * Maps "bookmark" rows into Bookmark objects and supplies the lookup tables used to show lead
 * ratings. retrieveSingleBookmarksByEntityId picks one of two queries depending on whether the
 * entity is a Lead, reads every column of each row into a new Bookmark, and keys the result by
 * type, so later rows replace earlier ones. The two hash methods build fresh maps on each call.
 * Both are keyed by rating 1 to 5, so the same rating finds its colour in one and its label in the
 * other.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

/**
 * A row of the "bookmark" table: a favorite, visited, rating or like of the user on an entity
 * (mode = entity name, link = its id; for a lead its server id, see AppgradeDatabase.leadBookmark).
 */
public class Bookmark {

    private long mId;
    private long mRalfId;
    private String mEventSlug;
    private String mType;
    private String mName;
    private String mInfo;
    private String mMode;
    private String mLink;
    private int mValue;
    private long mFromPerson;
    private long mPubDate;
    /**
     * Starts at 1, so a Bookmark built in code counts as active until set otherwise; rows read
     * from the table overwrite it with their active column.
     */
    private int mActive = 1;

    /**
     * The user's bookmarks on the entity keyed by type (the latest of each type). Lead ratings are
     * shared in the team, so every rating of the lead counts.
     */
    public static Map<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity) {
        Map<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();
        Cursor cursor;
        // A lead's bookmarks are matched through a join with the lead row found by its local _id,
        // using the condition AppgradeDatabase.leadBookmark builds over the aliases b and l; no
        // event or person filter is added here.
        if (entity instanceof Lead) {
            cursor = AppgradeDatabase.select("SELECT b.* FROM bookmark b, lead l WHERE l._id = ? AND b.mode = 'lead' AND "
                    + AppgradeDatabase.leadBookmark("b", "l") + " ORDER BY b._id", entity.getId());
        } else {
            // For other entities only bookmarks of the same event are read, and only those from
            // person 0 or from the user's participant id in that event.
            cursor = AppgradeDatabase.select("SELECT * FROM bookmark WHERE mode = ? AND link = ? AND event_slug = ?"
                    + " AND from_person IN (0, ?) ORDER BY _id", entity.getEntityName(), entity.getId(),
                    entity.getEventSlug(), User.getParticipantId(entity.getEventSlug()));
        }
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.mId = cursor.getLong(cursor.getColumnIndex("_id"));
            bookmark.mRalfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
            bookmark.mEventSlug = cursor.getString(cursor.getColumnIndex("event_slug"));
            bookmark.mType = cursor.getString(cursor.getColumnIndex("type"));
            bookmark.mName = cursor.getString(cursor.getColumnIndex("name"));
            bookmark.mInfo = cursor.getString(cursor.getColumnIndex("info"));
            bookmark.mMode = cursor.getString(cursor.getColumnIndex("mode"));
            bookmark.mLink = cursor.getString(cursor.getColumnIndex("link"));
            bookmark.mValue = cursor.getInt(cursor.getColumnIndex("value"));
            bookmark.mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
            bookmark.mPubDate = cursor.getLong(cursor.getColumnIndex("pub_date"));
            bookmark.mActive = cursor.getInt(cursor.getColumnIndex("active"));
            // Rows come in ascending _id order, so when two rows share a type the later put
            // replaces the earlier: two rows of type like with _id 4 and 9 leave the one with _id
            // 9.
            bookmarks.put(bookmark.mType, bookmark);
        }
        // With no rows the map is empty, not null.
        cursor.close();
        return bookmarks;
    }

    /** Star colours of the lead ratings 1 to 5, from cold to hot. */
    public static HashMap<Integer, Integer> hashRatingColors() {
        HashMap<Integer, Integer> colors = new HashMap<Integer, Integer>();
        // Index i holds the colour of rating i + 1, so values[0] belongs to rating 1.
        int[] values = {0xFF9E9E9E, 0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFFF44336};
        for (int i = 0; i < values.length; i++) {
            colors.put(i + 1, values[i]);
        }
        return colors;
    }

    /** Labels of the lead ratings 1 to 5. */
    public static HashMap<Integer, String> hashRatingQualification() {
        HashMap<Integer, String> labels = new HashMap<Integer, String>();
        int[] values = {R.string.lead_rating_1, R.string.lead_rating_2, R.string.lead_rating_3, R.string.lead_rating_4,
                R.string.lead_rating_5};
        for (int i = 0; i < values.length; i++) {
            // The label text is resolved through the application context on each call, not stored.
            labels.put(i + 1, AppgradeApplication.getContext().getString(values[i]));
        }
        return labels;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getRalfId() {
        return mRalfId;
    }

    public void setRalfId(long ralfId) {
        mRalfId = ralfId;
    }

    public String getEventSlug() {
        return mEventSlug;
    }

    public void setEventSlug(String eventSlug) {
        mEventSlug = eventSlug;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    public String getMode() {
        return mMode;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
    }

    public long getFromPerson() {
        return mFromPerson;
    }

    public void setFromPerson(long fromPerson) {
        mFromPerson = fromPerson;
    }

    public long getPubDate() {
        return mPubDate;
    }

    public void setPubDate(long pubDate) {
        mPubDate = pubDate;
    }

    public int getActive() {
        return mActive;
    }

    public void setActive(int active) {
        mActive = active;
    }
}
