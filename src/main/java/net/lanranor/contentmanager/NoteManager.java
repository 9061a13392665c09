package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawNote;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Note;

/**
 * The user's notes, like LeadManager: a change is stored at once as an unsynced row and sent; its
 * photo is uploaded once the note has a server id (CreateNoteCallback). A sync sends again the
 * current event's notes that are unsynced or have an unsynced photo.
 */
public class NoteManager {

	private String mEventSlug;

	public static NoteManager init(String eventSlug) {
		NoteManager noteManager = new NoteManager();
		noteManager.mEventSlug = eventSlug;
		return noteManager;
	}

	public static void saveNote(Note note) {
		String slug = AppgradeApplication.getCurrentEventSlug();
		if (note.getPubDate() == 0) note.setPubDate(System.currentTimeMillis() / 1000L);
		ContentValues cv = new ContentValues();
		cv.put("event_slug", slug);
		cv.put("ralf_id", note.getRalfId());
		cv.put("name", note.getName());
		cv.put("info", note.getInfo());
		cv.put("pub_date", note.getPubDate());
		cv.put("active", 1);
		cv.put("sync", 0);
		AppgradeDatabase.getInstance();
		String[] id = { String.valueOf(note.getId()) };
		if (note.getId() == 0 || AppgradeDatabase.mSqliteDatabase.update("note", cv, "_id = ?", id) == 0) {
			note.setId(AppgradeDatabase.mSqliteDatabase.insert("note", null, cv));
			id[0] = String.valueOf(note.getId());
		}

		AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note = ?", id);
		for (Map.Entry<String, ArrayList<Long>> assoc : note.getAssocHashMap().entrySet()) {
			for (Long link : assoc.getValue()) {
				ContentValues relation = new ContentValues();
				relation.put("event_slug", slug);
				relation.put("note", note.getId());
				relation.put("mode", assoc.getKey());
				relation.put("link", link);
				AppgradeDatabase.mSqliteDatabase.insert("note_relation", null, relation);
			}
		}

		// Photos no longer listed are dropped; new ones are stored unsynced.
		List<String> stored = new ArrayList<String>();
		Cursor cursor = AppgradeDatabase.select("SELECT source FROM attachment WHERE mode = 'note' AND link = ?", note.getId());
		while (cursor.moveToNext()) {
			if (note.getPhotoArrayList().contains(cursor.getString(0))) stored.add(cursor.getString(0));
			else AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = 'note' AND link = ? AND source = ?",
					new String[] { id[0], cursor.getString(0) });
		}
		cursor.close();
		for (String photo : note.getPhotoArrayList()) {
			if (stored.contains(photo)) continue;
			ContentValues attachment = new ContentValues();
			attachment.put("event_slug", slug);
			attachment.put("mode", "note");
			attachment.put("link", note.getId());
			attachment.put("source", photo);
			attachment.put("sync", 0);
			AppgradeDatabase.mSqliteDatabase.insert("attachment", null, attachment);
		}

		RequestsManager.createOrUpdateNote(note);
	}

	public static void deleteNote(Note note) {
		// Without a server id the note is only local; otherwise it stays inactive and unsynced
		// until the server confirms the delete.
		if (note.getRalfId() == 0) {
			deleteLocally(note.getId());
		} else {
			ContentValues cv = new ContentValues();
			cv.put("active", 0);
			cv.put("sync", 0);
			AppgradeDatabase.getInstance();
			AppgradeDatabase.mSqliteDatabase.update("note", cv, "_id = ?", new String[] { String.valueOf(note.getId()) });
			RequestsManager.deleteNote(note);
		}
	}

	public static void deleteLocally(long noteId) {
		String[] id = { String.valueOf(noteId) };
		AppgradeDatabase.getInstance();
		AppgradeDatabase.mSqliteDatabase.delete("note", "_id = ?", id);
		AppgradeDatabase.mSqliteDatabase.delete("note_relation", "note = ?", id);
		AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = 'note' AND link = ?", id);
	}

	/**
	 * Only the current event's notes: the requests carry the current event's user. The user's notes
	 * are fetched first, then the unsynced ones are sent, so no reply brings back a note still being created.
	 */
	public void syncNotes() {
		if (!mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) return;
		RequestParams params = RequestsManager.getRequestParamsForUser("note", mEventSlug);
		if (params == null) sendNotes();
		else params.request.responseNote(params.userId, params.lastUpdate, params.source, new GenericCallback<RawNote>(params) {
			protected void getPage() {}
			protected void saveData(RequestJson<RawNote> json) { InsertionContentManager.manageNotes(json, mEventSlug); }
			protected void onDone(boolean success) { sendNotes(); }
		});
	}

	private void sendNotes() {
		Cursor cursor = AppgradeDatabase.select("SELECT _id, ralf_id, active FROM note WHERE event_slug = ? AND (sync = 0"
				+ " OR _id IN (SELECT link FROM attachment WHERE mode = 'note' AND sync = 0))", mEventSlug);
		while (cursor.moveToNext()) {
			Note note = Note.retrieveNoteDetail(cursor.getLong(0));
			if (cursor.getInt(2) == 1) RequestsManager.createOrUpdateNote(note);
			else if (cursor.getLong(1) != 0) RequestsManager.deleteNote(note);
			else deleteLocally(cursor.getLong(0));
		}
		cursor.close();
	}
}
