/*
 * Writes server payloads into the database. Each manageX method passes its RequestJson to manage,
 * which stores every item in one transaction, so an exception rolls the whole batch back. Config
 * items become name/value rows. Every other item goes through save, which derives its table from
 * the Raw class name and then upserts it, removes it, or hands it to the lead, note and bookmark
 * paths that map server ids to local rows through ralf_id. Category, person, note-company and
 * attachment links are rewritten in full when the payload carries them.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.model.ralf.*;
import net.lanranor.model.User;

/**
 * Stores the content items the server sends. Content rows are upserted by server id (_id); an item
 * with active = 0 is removed. Leads, notes and bookmarks are matched by ralf_id and keep a row that
 * still has an unsynced local change; a mail with active = 0 is only marked inactive. A null
 * category or attachment list leaves the stored one unchanged.
 */
public class InsertionContentManager {

    /**
     * Wraps one item in a single-element content list, so a lone item can be stored through the
     * same manage path as a batch.
     */
    public static <T> RequestJson<T> createListItem(T item) {
        RequestJson<T> json = new RequestJson<T>();
        json.content = new ArrayList<T>();
        json.content.add(item);
        return json;
    }

    /**
     * Every typed entry funnels into manage; the parameter types only fix which Raw class a caller
     * may pass.
     */
    public static void manageConfig(RequestJson<RawConfig> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageMenu(RequestJson<RawMenu> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageCompanies(RequestJson<RawCompany> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageOnGoings(RequestJson<RawOnGoing> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageWebViews(RequestJson<RawWebView> json, String eventSlug) { manage(json, eventSlug); }
    public static void managePersons(RequestJson<RawPerson> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageEntries(RequestJson<RawEntry> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageProducts(RequestJson<RawProduct> json, String eventSlug) { manage(json, eventSlug); }
    public static void managePlaces(RequestJson<RawPlace> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageCategories(RequestJson<RawCategory> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageAdvertisements(RequestJson<RawAdvertisement> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageSubevents(RequestJson<RawSubevent> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageHyperlinks(RequestJson<RawHyperlink> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageQuestions(RequestJson<RawQuestion> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageBookmarks(RequestJson<RawBookmark> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageNotes(RequestJson<RawNote> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageLeads(RequestJson<RawLead> json, String eventSlug) { manage(json, eventSlug); }
    public static void manageMails(RequestJson<RawMail> json, String eventSlug) { manage(json, eventSlug); }

    /**
     * getInstance runs first so the static handle is open. Every write calls this, so a reopened
     * connection is picked up.
     */
    private static SQLiteDatabase db() {
        AppgradeDatabase.getInstance();
        return AppgradeDatabase.mSqliteDatabase;
    }

    private static void manage(RequestJson<?> json, String slug) {
        // A null payload or content list is a no-op and leaves the database untouched.
        if (json == null || json.content == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Null items are skipped. Any non-config item is cast to RawEntity, so an item of
            // another type would throw and roll back the batch.
            for (Object item : json.content) {
                if (item instanceof RawConfig) {
                    saveConfig((RawConfig) item, slug);
                } else if (item != null) {
                    save((RawEntity) item, slug);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void saveConfig(RawConfig config, String slug) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", slug);
        cv.put("name", config.name);
        cv.put("value", config.value);
        // Replaces by (event_slug, name), so the last value sent for a name wins.
        db().insertWithOnConflict("config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String[] args(Object... values) {
        // Same binding as AppgradeDatabase.select: each value becomes its String.valueOf text.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Maps null to "", so type, name and web view mode are never stored as NULL.
     */
    private static String nn(String value) {
        return value == null ? "" : value;
    }

    private static void save(RawEntity e, String slug) {
        // RawCompany -> "company", RawOnGoing -> "ongoing", ...: the class names match the tables.
        Class<?> raw = e.getClass();
        // Walks up to the direct subclass of RawEntity, so a subclass of RawCompany still maps to
        // "company". For example, RawOnGoing gives "OnGoing" after substring(3), and "ongoing"
        // after lower-casing.
        while (raw.getSuperclass() != RawEntity.class) {
            raw = raw.getSuperclass();
        }
        String table = raw.getSimpleName().substring(3).toLowerCase();
        // Bookmarks branch off before the active check, because an inactive bookmark is stored,
        // not removed.
        if (e instanceof RawBookmark) {
            saveBookmark((RawBookmark) e, slug);
            return;
        }
        // An inactive mail keeps its row and is only flagged. This test has to come before the
        // generic removal below, or the mail would be deleted.
        if (e instanceof RawMail && e.active == 0) {
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            db().update("mail", cv, "_id = ?", args(e.id));
            return;
        }
        // Leads and notes take the ralf_id path even when inactive; saveSynced handles their
        // removal.
        if (e instanceof RawNote || e instanceof RawLead) {
            saveSynced(e, table, slug);
            return;
        }
        // Any other inactive item is deleted together with its category links and attachments.
        if (e.active == 0) {
            remove(table, e.id);
            return;
        }
        // The four common columns go in first, then the per-type columns; a class matching no
        // branch stores only the common ones.
        ContentValues cv = values(e, slug);
        if (e instanceof RawMenu) {
            RawMenu m = (RawMenu) e;
            cv.put("mode", m.mode);
            cv.put("link", m.link);
            cv.put("icon", m.icon);
            cv.put("position", m.position);
            cv.put("home", m.home);
        } else if (e instanceof RawCompany) {
            RawCompany c = (RawCompany) e;
            cv.put("photo", c.photo);
            cv.put("premium", c.premium);
            cv.put("address", c.address);
            cv.put("phone", c.phone);
            cv.put("site", c.site);
            cv.put("email", c.email);
            cv.put("place", c.place);
            cv.put("search_ascii", AppgradeDatabase.searchText(c.name));
        } else if (e instanceof RawOnGoing) {
            RawOnGoing o = (RawOnGoing) e;
            // The server's start_time and end_time fill the startdate and enddate columns that the
            // ongoing queries read.
            cv.put("startdate", o.start_time);
            cv.put("enddate", o.end_time);
            cv.put("company", o.company);
            cv.put("place", o.place);
            cv.put("question_enable", o.question_enable);
            cv.put("search_ascii", AppgradeDatabase.searchText(o.name));
            // A null person list leaves the stored links unchanged, while an empty list clears
            // them.
            if (o.person != null) {
                db().delete("ongoing_person", "ongoing = ?", args(o.id));
                for (Long person : o.person) {
                    ContentValues relation = new ContentValues();
                    relation.put("event_slug", slug);
                    relation.put("ongoing", o.id);
                    relation.put("person", person);
                    db().insert("ongoing_person", null, relation);
                }
            }
        } else if (e instanceof RawWebView) {
            RawWebView w = (RawWebView) e;
            cv.put("mode", nn(w.mode));
            cv.put("icon", w.icon);
            cv.put("search_ascii", AppgradeDatabase.searchText(w.name));
        } else if (e instanceof RawPerson) {
            RawPerson p = (RawPerson) e;
            cv.put("mail", p.email);
            cv.put("photo", p.photo);
            cv.put("job_title", p.job_title);
            cv.put("phone", p.phone);
            cv.put("company_name", p.company_name);
            cv.put("company", p.company);
            cv.put("headline", p.headline);
            cv.put("team", p.team);
            cv.put("premium", p.premium);
            cv.put("is_available_for_meeting", p.is_available_for_meeting);
            cv.put("credential_id", p.credential_id);
            cv.put("user_id", p.user_id);
            // Social network entries are joined with newlines into a single text column.
            cv.put("social_network", p.social_network == null ? null : TextUtils.join("\n", p.social_network));
            // The search text is the name, then the company name, then the job title.
            cv.put("search_ascii", AppgradeDatabase.searchText(p.name, p.company_name, p.job_title));
        } else if (e instanceof RawEntry) {
            RawEntry n = (RawEntry) e;
            cv.put("mode", n.mode);
            cv.put("link", n.link);
            cv.put("premium", n.premium);
            cv.put("from_person", n.from_person);
            cv.put("pub_date", n.pub_date);
        } else if (e instanceof RawProduct) {
            RawProduct p = (RawProduct) e;
            cv.put("premium", p.premium);
            cv.put("company", p.company);
            cv.put("search_ascii", AppgradeDatabase.searchText(p.name));
        } else if (e instanceof RawPlace) {
            RawPlace p = (RawPlace) e;
            cv.put("floor", p.floor);
            cv.put("x", p.x);
            cv.put("y", p.y);
            cv.put("width", p.width);
            cv.put("height", p.height);
        } else if (e instanceof RawCategory) {
            RawCategory c = (RawCategory) e;
            cv.put("mode", c.mode);
            cv.put("link", c.link);
            cv.put("parent", c.parent);
        } else if (e instanceof RawAdvertisement) {
            RawAdvertisement a = (RawAdvertisement) e;
            cv.put("mode", a.mode);
            cv.put("link", a.link);
        } else if (e instanceof RawSubevent) {
            RawSubevent s = (RawSubevent) e;
            cv.put("ext_id", s.ext_id);
            cv.put("slug", s.slug);
            cv.put("address", s.address);
            cv.put("timezone", s.timezone);
            cv.put("start_time", s.start_time);
            cv.put("end_time", s.end_time);
            cv.put("pub_time", s.pub_time);
            cv.put("register_enable", s.register_enable);
            cv.put("restricted", s.restricted);
            cv.put("user_level", s.user_level);
            cv.put("search_ascii", AppgradeDatabase.searchText(s.name));
        } else if (e instanceof RawHyperlink) {
            RawHyperlink h = (RawHyperlink) e;
            cv.put("mode", h.mode);
            cv.put("link", h.link);
            cv.put("url", h.url);
            cv.put("icon", h.icon);
        } else if (e instanceof RawQuestion) {
            RawQuestion q = (RawQuestion) e;
            cv.put("mode", q.mode);
            cv.put("link", q.link);
            cv.put("from_person", q.from_person);
            cv.put("pub_date", q.pub_date);
            cv.put("status", q.status);
        } else if (e instanceof RawMail) {
            RawMail m = (RawMail) e;
            cv.put("status", m.status);
            cv.put("startdate", m.start_time);
            cv.put("enddate", m.end_time);
            cv.put("from_person", m.from_person);
            cv.put("to_person", m.to_person);
            cv.put("local", m.local);
            cv.put("createddate", m.created_date);
            // An active mail from the server re-activates a row flagged inactive earlier.
            cv.put("active", 1);
            // A mail read here but not yet on the server stays read.
            if (m.read_date != 0) {
                cv.put("readdate", m.read_date);
            }
        }
        // Upsert by server id: update first, and insert with _id set to the server id only when no
        // row matched. The update matches _id alone, across events.
        if (db().update(table, cv, "_id = ?", args(e.id)) == 0) {
            cv.put("_id", e.id);
            db().insert(table, null, cv);
        }
        // Category links are replaced only when the payload lists categories; an empty list clears
        // them.
        if (e.category != null) {
            db().delete("category_relation", "mode = ? AND link = ?", args(table, e.id));
            for (Long category : e.category) {
                ContentValues relation = new ContentValues();
                relation.put("event_slug", slug);
                relation.put("category", category);
                relation.put("mode", table);
                relation.put("link", e.id);
                db().insert("category_relation", null, relation);
            }
        }
        // Runs for every stored item; saveAttachment ignores an item that carries no image list.
        saveAttachment(table, e.id, e.attachment, slug);
    }

    /** event_slug, type, name and info of any item. */
    private static ContentValues values(RawEntity e, String slug) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", slug);
        cv.put("type", nn(e.type));
        cv.put("name", nn(e.name));
        cv.put("info", e.info);
        return cv;
    }

    private static void saveAttachment(String mode, long link, RawAttachment attachment, String slug) {
        // Without an image list, the stored attachments stay as they are.
        if (attachment == null || attachment.image == null) {
            return;
        }
        // Server images replace every attachment of the item, including local unsynced ones, and
        // are stored with sync 1.
        db().delete("attachment", "mode = ? AND link = ?", args(mode, link));
        for (int i = 0; i < attachment.image.size(); i++) {
            ContentValues cv = new ContentValues();
            cv.put("event_slug", slug);
            cv.put("mode", mode);
            cv.put("link", link);
            cv.put("source", attachment.image.get(i));
            // Thumbnails pair with images by index, so a missing or shorter thumbnail list leaves
            // the remaining thumbnails null.
            cv.put("thumbnail", attachment.thumbnail != null && attachment.thumbnail.size() > i
                    ? attachment.thumbnail.get(i) : null);
            cv.put("sync", 1);
            db().insert("attachment", null, cv);
        }
    }

    private static void remove(String table, long id) {
        db().delete(table, "_id = ?", args(id));
        db().delete("category_relation", "mode = ? AND link = ?", args(table, id));
        db().delete("attachment", "mode = ? AND link = ?", args(table, id));
        // Only ongoings have person links to clean up here; note links are removed in saveSynced.
        if (table.equals("ongoing")) {
            db().delete("ongoing_person", "ongoing = ?", args(id));
        }
    }

    /** Local row id for a server id, -1 when absent, 0 when it holds an unsynced local change. */
    private static long localId(String table, long ralfId, String slug) {
        Cursor cursor = AppgradeDatabase.select("SELECT _id, sync FROM " + table
                + " WHERE ralf_id = ? AND event_slug = ?", ralfId, slug);
        // Example: a row with ralf_id 42 and sync 1 returns its _id, with sync 0 it returns 0, and
        // no row returns -1. AUTOINCREMENT ids start at 1, so 0 never collides with a real _id.
        long id = !cursor.moveToFirst() ? -1 : cursor.getInt(1) == 0 ? 0 : cursor.getLong(0);
        cursor.close();
        return id;
    }

    /** Leads and notes: the local row is keyed by ralf_id. */
    private static void saveSynced(RawEntity e, String table, String slug) {
        long id = localId(table, e.id, slug);
        // A pending local change wins over the server copy, which is dropped for now.
        if (id == 0) {
            return;
        }
        // An inactive item deletes the local row and its links, or does nothing when the row was
        // never stored.
        if (e.active == 0) {
            if (id > 0) {
                remove(table, id);
                db().delete("note_relation", "note = ?", args(id));
            }
            return;
        }
        ContentValues cv = values(e, slug);
        // ralf_id keeps the server id while _id stays local; sync 1 marks the row as matching the
        // server.
        cv.put("ralf_id", e.id);
        cv.put("sync", 1);
        cv.put("active", 1);
        if (e instanceof RawLead) {
            RawLead l = (RawLead) e;
            cv.put("company_name", l.company_name);
            cv.put("job_title", l.job_title);
            cv.put("phone", l.phone);
            cv.put("email", l.email);
            cv.put("credential_id", l.credential_id);
            cv.put("scanned_info", l.scanned_info);
            cv.put("person_id", l.person_id);
            cv.put("from_person", l.from_person);
            cv.put("team", l.team);
            cv.put("search_ascii", AppgradeDatabase.searchText(l.name, l.company_name));
        } else {
            // The note table has no type column, so the common type value is dropped.
            cv.remove("type");
            cv.put("pub_date", ((RawNote) e).pub_date);
        }
        if (id > 0) {
            db().update(table, cv, "_id = ?", args(id));
        } else {
            // A new row gets an autoincrement _id, which the note links and attachments below use.
            id = db().insert(table, null, cv);
        }
        // Only notes carry company links; a null list leaves the existing links unchanged.
        List<Long> companies = e instanceof RawNote ? ((RawNote) e).company : null;
        if (companies != null) {
            db().delete("note_relation", "note = ?", args(id));
            for (Long company : companies) {
                ContentValues relation = new ContentValues();
                relation.put("event_slug", slug);
                relation.put("note", id);
                relation.put("mode", "company");
                relation.put("link", company);
                db().insert("note_relation", null, relation);
            }
        }
        // Attachments are linked by the local id, not the server id.
        saveAttachment(table, id, e.attachment, slug);
    }

    /** Bookmarks are matched by ralf_id; active is their own state (e.g. a like taken back). */
    private static void saveBookmark(RawBookmark b, String slug) {
        long id = localId("bookmark", b.id, slug);
        // As with leads and notes, a bookmark with an unsynced local change is left alone.
        if (id == 0) {
            return;
        }
        ContentValues cv = values(b, slug);
        cv.put("ralf_id", b.id);
        cv.put("mode", b.mode);
        cv.put("link", b.link);
        cv.put("value", b.value);
        cv.put("from_person", b.from_person);
        cv.put("pub_date", b.pub_date);
        // The server's active value is stored as is, so a withdrawn bookmark stays as an inactive
        // row instead of being deleted.
        cv.put("active", b.active);
        cv.put("sync", 1);
        if (id > 0) {
            db().update("bookmark", cv, "_id = ?", args(id));
        } else {
            // Only new rows get an owner, from User.getUserId(slug); updated rows keep the user_id
            // they already had.
            cv.put("user_id", User.getUserId(slug));
            db().insert("bookmark", null, cv);
        }
    }
}
