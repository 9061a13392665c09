/*
 * Reads feed entries with one query that also computes each entry's first image and its like and
 * comment counts. Both public methods append a WHERE clause to SELECT and hand it to retrieve.
 * retrieve fills each row, then runs a bookmark query for it and, when the entry has an author, a
 * person query. The counts come from the bookmark_count table rather than from counting bookmark
 * rows.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/** A feed item ("entry" row) with its like and comment counts and its author. */
public class Entry extends Entity {

    public final static String ENTITY = "entry";

    /**
     * The subqueries are correlated on entry._id, so the FROM must keep the table name entry
     * without an alias; image is the attachment with the lowest _id.
     */
    private static final String SELECT = "SELECT entry.*, (SELECT a.source FROM attachment a WHERE a.mode = 'entry'"
            + " AND a.link = entry._id ORDER BY a._id LIMIT 1) AS image, " + count("like") + " AS likes, "
            + count("comment") + " AS comments FROM entry";

    private int mPremium;
    private long mFromPerson;
    private long mPubDate;
    private String mImage;
    private int mLikes;
    private int mComments;
    private Person mPerson;

    public Entry() {
        super(ENTITY);
    }

    private static String count(String type) {
        // Falls back to 0 when bookmark_count has no row for this type, entry and event.
        return "IFNULL((SELECT c.count FROM bookmark_count c WHERE c.type = '" + type + "' AND c.mode = 'entry'"
                + " AND c.link = entry._id AND c.event_slug = entry.event_slug), 0)";
    }

    /**
     * The current event's entries of the given types, newest first. types is a quoted list as
     * ResourceManager.getAlias gives it, e.g. 'news','rss'.
     */
    public static List<Entry> retrieveAllData(String types) {
        List<Object> args = new ArrayList<Object>();
        args.add(AppgradeApplication.getCurrentEventSlug());
        String marks = "";
        // For 'news','rss' the loop yields news and rss, marks becomes ?,? and args holds the
        // event slug, news and rss in the order of the placeholders.
        for (String type : types.split(",")) {
            String value = type.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                // Strips the outer quotes and turns a doubled quote back into one, so 'it''s'
                // becomes it's; a value without quotes is used as it is.
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            marks += marks.isEmpty() ? "?" : ",?";
            args.add(value);
        }
        // _id breaks ties between entries with the same pub_date, so the order stays stable.
        return retrieve(SELECT + " WHERE entry.event_slug = ? AND entry.type IN (" + marks + ")"
                + " ORDER BY entry.pub_date DESC, entry._id DESC", args.toArray());
    }

    /** One entry; an empty Entry (id 0) when there is none. */
    public static Entry retrieveData(long entryId) {
        List<Entry> entries = retrieve(SELECT + " WHERE entry._id = ?", entryId);
        // An id matching no row gives an empty list, hence the fresh Entry.
        return entries.isEmpty() ? new Entry() : entries.get(0);
    }

    private static List<Entry> retrieve(String sql, Object... args) {
        List<Entry> entries = new ArrayList<Entry>();
        Cursor cursor = AppgradeDatabase.select(sql, args);
        while (cursor.moveToNext()) {
            Entry entry = new Entry();
            entry.fill(cursor);
            entry.mPremium = cursor.getInt(cursor.getColumnIndex("premium"));
            entry.mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
            entry.mPubDate = cursor.getLong(cursor.getColumnIndex("pub_date"));
            entry.mImage = cursor.getString(cursor.getColumnIndex("image"));
            entry.mLikes = cursor.getInt(cursor.getColumnIndex("likes"));
            entry.mComments = cursor.getInt(cursor.getColumnIndex("comments"));
            entry.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(entry));
            // A from_person of 0 means no author, which leaves mPerson null.
            if (entry.mFromPerson != 0) {
                entry.mPerson = Person.retrieveSimpleData(entry.mFromPerson);
            }
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }

    public int getPremium() {
        return mPremium;
    }

    public long getFromPerson() {
        return mFromPerson;
    }

    /** The author; null when the entry has none. */
    public Person getPerson() {
        return mPerson;
    }

    /** Publication date in seconds, 0 when none. */
    public long getPubDate() {
        return mPubDate;
    }

    public String getImage() {
        return mImage;
    }

    public int getLikes() {
        return mLikes;
    }

    public void setLikes(int likes) {
        mLikes = likes;
    }

    public int getComments() {
        return mComments;
    }

    public void setComments(int comments) {
        mComments = comments;
    }
}
