/*
 * Reads "note" rows through one retrieve helper that runs the caller's query and then, for each
 * note, runs two more queries: the photo sources from its "note" attachments and its entity links
 * from note_relation, grouped by mode. There are three ways in: the current event's active notes,
 * one note by local id, and the active notes linked to one entity. The photo list and link map are
 * returned as the live objects, so callers that change them change the note itself.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A "note" row: id is the local _id, ralfId the server id (0 until synced). Its photos are
 * "attachment" rows (mode "note"), its links "note_relation" rows (mode -> entity ids).
 */
public class Note {

    private long mId;
    private long mRalfId;
    private String mName;
    private String mInfo;
    private long mPubDate;
    private ArrayList<String> mPhotoArrayList = new ArrayList<String>();
    /**
     * Maps a mode to the ids linked in it, kept free of duplicates within a mode by addAssoc.
     */
    private HashMap<String, ArrayList<Long>> mAssocHashMap = new HashMap<String, ArrayList<Long>>();

    /** The current event's notes, newest first. */
    public static ArrayList<Note> retrieveAllData() {
        return retrieve("SELECT * FROM note WHERE event_slug = ? AND active = 1 ORDER BY pub_date DESC, _id DESC",
                AppgradeApplication.getCurrentEventSlug());
    }

    /** An empty Note (id 0) when there is none. */
    public static Note retrieveNoteDetail(long noteId) {
        ArrayList<Note> notes = retrieve("SELECT * FROM note WHERE _id = ?", noteId);
        // Callers get a Note with id 0 rather than null, so they can test getId() to tell a
        // missing note.
        return notes.isEmpty() ? new Note() : notes.get(0);
    }

    public static ArrayList<Note> retrieveAllByEntityId(String mode, long link) {
        // Only active notes; unlike retrieveAllData there is no event filter and no _id tiebreak
        // between notes with the same pub_date.
        return retrieve("SELECT n.* FROM note n JOIN note_relation r ON r.note = n._id WHERE r.mode = ? AND r.link = ?"
                + " AND n.active = 1 ORDER BY n.pub_date DESC", mode, link);
    }

    private static ArrayList<Note> retrieve(String sql, Object... args) {
        ArrayList<Note> notes = new ArrayList<Note>();
        Cursor cursor = AppgradeDatabase.select(sql, args);
        while (cursor.moveToNext()) {
            Note note = new Note();
            note.mId = cursor.getLong(cursor.getColumnIndex("_id"));
            note.mRalfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
            note.mName = cursor.getString(cursor.getColumnIndex("name"));
            note.mInfo = cursor.getString(cursor.getColumnIndex("info"));
            note.mPubDate = cursor.getLong(cursor.getColumnIndex("pub_date"));
            // Runs once per note, so N notes cost 1 + 2N queries in all.
            Cursor photos = AppgradeDatabase.select("SELECT source FROM attachment WHERE mode = 'note' AND link = ?"
                    + " ORDER BY _id", note.mId);
            while (photos.moveToNext()) {
                note.mPhotoArrayList.add(photos.getString(0));
            }
            photos.close();
            Cursor relations = AppgradeDatabase.select("SELECT mode, link FROM note_relation WHERE note = ?", note.mId);
            while (relations.moveToNext()) {
                note.addAssoc(relations.getString(0), relations.getLong(1));
            }
            relations.close();
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    /** Links the note to an entity (e.g. "company", 12) once. */
    public void addAssoc(String mode, long link) {
        // The list for a mode is created on its first link, e.g. the first ("company", 12) creates
        // the "company" list.
        ArrayList<Long> links = mAssocHashMap.get(mode);
        if (links == null) {
            links = new ArrayList<Long>();
            mAssocHashMap.put(mode, links);
        }
        // contains compares boxed Longs with equals, so adding ("company", 12) twice still leaves
        // [12].
        if (!links.contains(link)) {
            links.add(link);
        }
    }

    /** True without text and photo. */
    public boolean isEmpty() {
        // TextUtils.isEmpty counts both null and "" as empty; the name plays no part.
        return TextUtils.isEmpty(mInfo) && mPhotoArrayList.isEmpty();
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

    public String getName() {
        return mName;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String info) {
        mInfo = info;
    }

    /** In seconds. */
    public long getPubDate() {
        return mPubDate;
    }

    public void setPubDate(long pubDate) {
        mPubDate = pubDate;
    }

    public ArrayList<String> getPhotoArrayList() {
        return mPhotoArrayList;
    }

    public HashMap<String, ArrayList<Long>> getAssocHashMap() {
        return mAssocHashMap;
    }
}
