/*
 * Keeps one SQLite connection behind a static handle, with query and write helpers for event
 * content, leads, bookmarks, categories and mails. getInstance (re)opens the helper and refreshes
 * mSqliteDatabase. select and count call it first, while the instance methods write through
 * mSqliteDatabase directly and so rely on an earlier getInstance. Most reads are scoped to the
 * current event slug read from the application, and list builds the filtered listing SQL shared by
 * several entity tables. Cursors returned to callers must be closed by them; the private helpers
 * close their own.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.StringNormalizer;

/**
 * The app's SQLite store. Content rows use the server id as _id and carry the event slug; leads,
 * bookmarks and notes have a local _id plus the server id in ralf_id. Times are in seconds.
 */
public class AppgradeDatabase extends SQLiteOpenHelper {

    /**
     * Shared static handle, replaced each time getInstance opens a new helper; other classes write
     * through it as well.
     */
    public static SQLiteDatabase mSqliteDatabase;
    private static AppgradeDatabase sInstance;
    /**
     * The context the current instance was built with, compared by identity to detect a changed
     * application context.
     */
    private static Context sContext;

    /**
     * onCreate runs these statements in order, only on a fresh database. Because the version stays
     * 1 and onUpgrade is empty, an edit here does not alter tables already on a device.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE config (event_slug TEXT, name TEXT, value TEXT, PRIMARY KEY(event_slug, name))",
            "CREATE TABLE last_update (event_slug TEXT, type TEXT, value INTEGER, PRIMARY KEY(event_slug, type))",
            "CREATE TABLE menu (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, mode TEXT,"
                    + " link TEXT, icon TEXT, position INTEGER, home INTEGER)",
            "CREATE TABLE company (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, photo TEXT,"
                    + " premium INTEGER, address TEXT, phone TEXT, site TEXT, email TEXT, place INTEGER, search_ascii TEXT)",
            "CREATE TABLE ongoing (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " startdate INTEGER, enddate INTEGER, company INTEGER, place INTEGER, question_enable INTEGER,"
                    + " alarm INTEGER DEFAULT 0, search_ascii TEXT)",
            "CREATE TABLE ongoing_person (event_slug TEXT, ongoing INTEGER, person INTEGER)",
            "CREATE TABLE webview (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, mode TEXT,"
                    + " icon TEXT, search_ascii TEXT)",
            "CREATE TABLE person (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, mail TEXT,"
                    + " photo TEXT, job_title TEXT, phone TEXT, company_name TEXT, company INTEGER, headline TEXT,"
                    + " team INTEGER, premium INTEGER, is_available_for_meeting INTEGER, credential_id TEXT,"
                    + " user_id TEXT, social_network TEXT, search_ascii TEXT)",
            "CREATE TABLE entry (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, mode TEXT,"
                    + " link TEXT, premium INTEGER, from_person INTEGER, pub_date INTEGER)",
            "CREATE TABLE product (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " premium INTEGER, company INTEGER, search_ascii TEXT)",
            "CREATE TABLE place (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " floor INTEGER, x REAL, y REAL, width INTEGER, height INTEGER)",
            "CREATE TABLE category (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, mode TEXT,"
                    + " link TEXT, parent INTEGER)",
            "CREATE TABLE category_relation (event_slug TEXT, category INTEGER, mode TEXT, link INTEGER)",
            "CREATE TABLE advertisement (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " mode TEXT, link TEXT)",
            "CREATE TABLE subevent (_id INTEGER PRIMARY KEY, event_slug TEXT, ext_id TEXT, name TEXT, info TEXT,"
                    + " type TEXT, address TEXT, timezone TEXT, start_time INTEGER, end_time INTEGER, pub_time INTEGER,"
                    + " slug TEXT, register_enable INTEGER, restricted INTEGER, user_level INTEGER, search_ascii TEXT)",
            "CREATE TABLE hyperlink (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " mode TEXT, link INTEGER, url TEXT, icon TEXT)",
            "CREATE TABLE question (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT,"
                    + " mode TEXT, link INTEGER, from_person INTEGER, pub_date INTEGER, status INTEGER)",
            "CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_slug TEXT, mode TEXT, link INTEGER,"
                    + " source TEXT, thumbnail TEXT, sync INTEGER DEFAULT 0)",
            "CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0,"
                    + " async_id INTEGER DEFAULT 0, event_slug TEXT, type TEXT, name TEXT, info TEXT, mode TEXT,"
                    + " link TEXT, value INTEGER DEFAULT 0, from_person INTEGER DEFAULT 0, pub_date INTEGER DEFAULT 0,"
                    + " active INTEGER DEFAULT 1, sync INTEGER DEFAULT 0, user_id TEXT DEFAULT '')",
            "CREATE TABLE bookmark_count (event_slug TEXT, type TEXT, mode TEXT, link TEXT, count INTEGER,"
                    + " UNIQUE(event_slug, type, mode, link))",
            "CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0, event_slug TEXT,"
                    + " name TEXT, info TEXT, pub_date INTEGER, active INTEGER DEFAULT 1, sync INTEGER DEFAULT 0)",
            "CREATE TABLE note_relation (event_slug TEXT, note INTEGER, mode TEXT, link INTEGER)",
            "CREATE TABLE lead (_id INTEGER PRIMARY KEY AUTOINCREMENT, ralf_id INTEGER DEFAULT 0, event_slug TEXT,"
                    + " type TEXT, name TEXT, info TEXT, company_name TEXT, job_title TEXT, phone TEXT, email TEXT,"
                    + " credential_id TEXT, scanned_info TEXT, person_id INTEGER, from_person INTEGER, team INTEGER,"
                    + " sync INTEGER DEFAULT 0, active INTEGER DEFAULT 1, search_ascii TEXT)",
            "CREATE TABLE mail (_id INTEGER PRIMARY KEY, event_slug TEXT, type TEXT, name TEXT, info TEXT, status INTEGER,"
                    + " startdate INTEGER, enddate INTEGER, from_person INTEGER, to_person INTEGER, local TEXT,"
                    + " readdate INTEGER DEFAULT 0, createddate INTEGER, active INTEGER DEFAULT 1, alarm INTEGER DEFAULT 0)",
            "CREATE TABLE participant_agenda (_id INTEGER PRIMARY KEY, event_slug TEXT, person_id INTEGER, name TEXT,"
                    + " startdate INTEGER, enddate INTEGER, recorddate INTEGER)"};

    /** Tables hasEntityById may name (a table name cannot be bound as a parameter). */
    private static final List<String> ENTITY_TABLES = Arrays.asList("company", "entry", "product", "lead",
            "ongoing", "subevent", "person", "webview", "place", "mail", "note", "advertisement", "question");

    /**
     * Private, so instances come only from getInstance; the file name and version 1 fix which
     * on-disk database is opened.
     */
    private AppgradeDatabase(Context context) {
        super(context, "appgrade.db", null, 1);
    }

    /** Opens the database on first use (and again if the application context changed). */
    public static synchronized AppgradeDatabase getInstance() {
        Context context = AppgradeApplication.getContext();
        // The null check comes first, so mSqliteDatabase is only dereferenced once an instance
        // exists. A closed connection or a different context yields a new helper and a fresh
        // writable database.
        if (sInstance == null || sContext != context || !mSqliteDatabase.isOpen()) {
            sContext = context;
            sInstance = new AppgradeDatabase(context);
            mSqliteDatabase = sInstance.getWritableDatabase();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
    }

    /**
     * Does nothing, so a version bump alone would leave existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- helpers

    /** rawQuery with every argument bound as a String. */
    public static Cursor select(String sql, Object... args) {
        // Each argument becomes text through String.valueOf, so a null argument is bound as the
        // text "null", not as SQL NULL.
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        // Makes sure the static connection is open before the raw query runs.
        getInstance();
        return mSqliteDatabase.rawQuery(sql, values);
    }

    private static long count(String sql, Object... args) {
        Cursor cursor = select(sql, args);
        // Reads the first column of the first row, or 0 when there is no row. It serves both
        // COUNT(*) and single-value lookups such as last_update.value, where a missing row reads
        // as 0.
        long count = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return count;
    }

    /** Normalised text of the non-empty parts, for the search_ascii columns (the name comes first). */
    static String searchText(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped. For example, ("Ana", null, "Acme") builds "Ana
            // Acme" before normalisation, and all-empty parts build an empty string.
            if (!TextUtils.isEmpty(part)) {
                text.append(part).append(' ');
            }
        }
        return StringNormalizer.normalize(text.toString().trim());
    }

    private static String slug() {
        // Read on every call, so queries follow the application's current event.
        return AppgradeApplication.getCurrentEventSlug();
    }

    private static long nowSeconds() {
        // Seconds since the epoch, the unit of every stored time column.
        return System.currentTimeMillis() / 1000L;
    }

    /** 1 when the item (entity name mode, row alias table) has an active bookmark of this type. */
    private static String bookmarked(String type, String mode, String table) {
        // The three names are pasted into the SQL text. For example, ("favorite", "company",
        // "company") tests for an active favorite bookmark whose mode is 'company' and whose link
        // equals company._id within the same event.
        return "EXISTS(SELECT 1 FROM bookmark b WHERE b.type = '" + type + "' AND b.active = 1 AND b.mode = '" + mode
                + "' AND b.link = " + table + "._id AND b.event_slug = " + table + ".event_slug)";
    }

    /**
     * The list query shared by persons, ongoings, companies, products and subevents: the rows of the
     * current event of the given type (all types when empty), plus the favorite filter, the
     * category filter ("3,17") and the caller's " AND ..." fragment.
     */
    private Cursor list(String table, String columns, String type, String extraWhere, boolean favorite,
                        String categoryIds, String order, Object... whereArgs) {
        // The favorite column is computed for every row, whether or not the favorite filter is on.
        // Example: list("product", "", "food", null, true, "3,17", "product.name") binds [slug,
        // "food", "3", "17"]. It returns the current event's food products that are favorites and
        // are linked in category_relation to category 3 or 17.
        String sql = "SELECT " + table + ".*, " + bookmarked("favorite", table, table) + " AS favorite" + columns
                + " FROM " + table + " WHERE " + table + ".event_slug = ?";
        // The bind order must follow the ? marks: slug, then type, then category ids, then
        // whereArgs, which belong to marks inside extraWhere, appended last.
        List<Object> args = new ArrayList<Object>();
        args.add(slug());
        if (!TextUtils.isEmpty(type)) {
            sql += " AND " + table + ".type = ?";
            args.add(type);
        }
        if (favorite) {
            sql += " AND " + bookmarked("favorite", table, table);
        }
        if (!TextUtils.isEmpty(categoryIds)) {
            String marks = "";
            // Blank items are skipped and the rest are trimmed, so "3,,17 " gives two marks. When
            // every item is blank, the SQL ends with an empty IN () list.
            for (String id : categoryIds.split(",")) {
                if (!id.trim().isEmpty()) {
                    marks += marks.isEmpty() ? "?" : ",?";
                    args.add(id.trim());
                }
            }
            sql += " AND " + table + "._id IN (SELECT link FROM category_relation WHERE mode = '" + table
                    + "' AND category IN (" + marks + "))";
        }
        args.addAll(Arrays.asList(whereArgs));
        // extraWhere is appended right after the generated conditions and before ORDER BY, so it
        // has to start with " AND".
        return select(sql + (extraWhere == null ? "" : extraWhere) + " ORDER BY " + order, args.toArray());
    }

    // ---- last update and configuration

    public static long getLastUpdateForTable(String type, String eventSlug) {
        // count falls back to 0 when no row exists, so a type that was never recorded reads as
        // last update 0.
        return count("SELECT value FROM last_update WHERE event_slug = ? AND type = ?", eventSlug, type);
    }

    public static void updateLastUpdateForTable(String type, long lastUpdate) {
        updateLastUpdateForTable(type, lastUpdate, slug());
    }

    public static void updateLastUpdateForTable(String type, long lastUpdate, String eventSlug) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", eventSlug);
        cv.put("type", type);
        cv.put("value", lastUpdate);
        getInstance();
        // CONFLICT_REPLACE on the (event_slug, type) primary key replaces the previous value
        // instead of failing on a duplicate.
        mSqliteDatabase.insertWithOnConflict("last_update", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** A value of the event's "config" content, or null when absent. */
    public String retrieveConfigValue(String eventSlug, String name) {
        // The (event_slug, name) primary key allows at most one row, so the first row is the
        // value.
        Cursor cursor = select("SELECT value FROM config WHERE event_slug = ? AND name = ?", eventSlug, name);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    // ---- user

    public void deleteAllMails() {
        // Only the current event's mails are removed; other events keep theirs.
        mSqliteDatabase.delete("mail", "event_slug = ?", new String[]{slug()});
    }

    public void removeUserIdFromBookmarks() {
        ContentValues cv = new ContentValues();
        cv.put("user_id", "");
        // Clears the owner of every bookmark of the current event, active or not, so
        // updateUserIdFromBookmarks can later hand them to whoever logs in.
        mSqliteDatabase.update("bookmark", cv, "event_slug = ?", new String[]{slug()});
    }

    /** Gives the bookmarks saved while logged out to the user who just logged in. */
    public void updateUserIdFromBookmarks() {
        ContentValues cv = new ContentValues();
        cv.put("user_id", User.getUserId());
        // Rows already owned by a user keep their user_id; only unowned rows of the current event
        // change.
        mSqliteDatabase.update("bookmark", cv, "event_slug = ? AND (user_id IS NULL OR user_id = '')",
                new String[]{slug()});
    }

    // ---- subevents and menu

    public Cursor retrieveSubeventById(long id) {
        return select("SELECT * FROM subevent WHERE _id = ?", id);
    }

    public Cursor retrieveSubeventBySlug(String slug) {
        return select("SELECT * FROM subevent WHERE slug = ?", slug);
    }

    public boolean hasMenuByEventSlug(String eventSlug) {
        return count("SELECT COUNT(*) FROM menu WHERE event_slug = ?", eventSlug) > 0;
    }

    public Cursor retrieveAllSubeventByType(String type, String extraWhere, boolean favorite, String categoryIds) {
        // Ordered by start time, with name breaking ties between subevents that start together.
        return list("subevent", "", type, extraWhere, favorite, categoryIds, "subevent.start_time, subevent.name");
    }

    public boolean hasAnyPastSubeventByType(String type) {
        // end_time is compared with now in seconds; a subevent ending exactly now is not counted
        // as past.
        return count("SELECT COUNT(*) FROM subevent WHERE event_slug = ? AND type = ? AND end_time < ?", slug(), type,
                nowSeconds()) > 0;
    }

    public Cursor retrieveAdvertisementsByType(String type) {
        return select("SELECT * FROM advertisement WHERE event_slug = ? AND type = ? ORDER BY _id", slug(), type);
    }

    // ---- generic

    public boolean hasEntityById(String table, long id) {
        // A table outside the list returns false without querying. Only _id is matched, not the
        // event slug.
        return ENTITY_TABLES.contains(table) && count("SELECT COUNT(*) FROM " + table + " WHERE _id = ?", id) > 0;
    }

    public void deleteHyperlink(String mode, long link, String eventSlug) {
        mSqliteDatabase.delete("hyperlink", "mode = ? AND link = ? AND event_slug = ?",
                new String[]{mode, String.valueOf(link), eventSlug});
    }

    public Cursor retrieveAttachByEntityId(String mode, long link) {
        // The newest attachment (highest _id) comes first; saveLeadPhoto relies on this when it
        // reads the first row as the current photo.
        return select("SELECT * FROM attachment WHERE mode = ? AND link = ? ORDER BY _id DESC", mode, link);
    }

    public void updateBookmarkCount(String type, String mode, String link, int count) {
        ContentValues cv = new ContentValues();
        cv.put("event_slug", slug());
        cv.put("type", type);
        cv.put("mode", mode);
        cv.put("link", link);
        cv.put("count", count);
        // The UNIQUE(event_slug, type, mode, link) key makes this replace the stored count for
        // that item instead of adding a row.
        mSqliteDatabase.insertWithOnConflict("bookmark_count", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---- categories

    private static final String CATEGORY_SCOPE = "SELECT * FROM category WHERE event_slug = ? AND mode = ?"
            + " AND (link = ? OR link IS NULL OR link = '')";

    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {
        // Binds follow CATEGORY_SCOPE: slug, then the entity name as mode, then the entity type as
        // link. Categories whose link is null or empty apply to every type.
        return select(CATEGORY_SCOPE + " ORDER BY name", slug(), entityName, entityType);
    }

    /** Top-level categories that are not the parent of another one. */
    public Cursor retrieveNoParentCategory(String mode, String link) {
        // IFNULL lets a null parent count as top level. The subquery drops NULL parents because
        // NOT IN against a list holding a NULL yields NULL and would exclude every row.
        return select(CATEGORY_SCOPE + " AND IFNULL(parent, 0) = 0 AND _id NOT IN (SELECT parent FROM category"
                + " WHERE parent IS NOT NULL) ORDER BY name", slug(), mode, link);
    }

    public Cursor retrieveSuperCategoryByEntity() {
        // Every category of the event that is some category's parent, with no mode or link filter.
        return select("SELECT * FROM category WHERE event_slug = ? AND _id IN (SELECT parent FROM category)"
                + " ORDER BY name", slug());
    }

    public Cursor retrieveSubcategoryByEntity(String mode, String link) {
        // A null parent fails "parent > 0", so only categories with a positive parent are
        // returned.
        return select(CATEGORY_SCOPE + " AND parent > 0 ORDER BY name", slug(), mode, link);
    }

    // ---- persons

    public Cursor retrievePersonById(long id) {
        return select("SELECT * FROM person WHERE _id = ?", id);
    }

    public Cursor retrieveAllPersonsByType(String type, String extraWhere, boolean favorite, String categoryIds,
                                          Interaction interaction) {
        // With an interaction: the persons who liked its item
        if (interaction != null && interaction.getId() != 0) {
            // With a non-zero interaction, its mode and id fill the two marks in the inserted
            // fragment. An interaction id of 0 falls through to the plain listing.
            return list("person", "", type, " AND person._id IN (SELECT from_person FROM bookmark WHERE type = 'like'"
                    + " AND active = 1 AND mode = ? AND link = ?)" + extraWhere, favorite, categoryIds,
                    "person.search_ascii COLLATE NOCASE", interaction.getMode(), interaction.getId());
        }
        return list("person", "", type, extraWhere, favorite, categoryIds, "person.search_ascii COLLATE NOCASE");
    }

    // ---- ongoings

    public Cursor retrieveAllOnGoingsByType(String type, String extraWhere, boolean favorite, String categoryIds) {
        // The category column holds the name of one linked category (LIMIT 1, with no order among
        // several), or null when there is none.
        return list("ongoing", ", (SELECT c.name FROM category c JOIN category_relation r ON r.category = c._id"
                        + " WHERE r.mode = 'ongoing' AND r.link = ongoing._id LIMIT 1) AS category", type, extraWhere,
                favorite, categoryIds, "ongoing.startdate, ongoing.name");
    }

    /** One row per day (device time zone) that has an ongoing of this type: column startdate. */
    public Cursor retrieveOnGoingsDatesByType(String type, String extraWhere, long fromDate) {
        // The device's UTC offset in seconds right now, for example 7200 at UTC+2; it shifts start
        // times before they are split into days.
        long offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000L;
        // fromDate is in milliseconds and is divided to seconds. (startdate + offset) / 86400 is
        // integer division, giving the local day number, and MIN keeps that day's earliest start.
        // With offset 7200, a start at 23:00 UTC falls into the next local day.
        return select("SELECT MIN(startdate) AS startdate FROM ongoing WHERE event_slug = ? AND type = ?"
                + " AND startdate >= ?" + (extraWhere == null ? "" : extraWhere) + " GROUP BY (startdate + ?) / 86400 ORDER BY startdate",
                slug(), type, fromDate / 1000L, offset);
    }

    public long retrieveNextOnGoingsByType(String type) {
        // Counts ongoings not yet ended, including those in progress.
        return count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ? AND type = ? AND enddate > ?", slug(), type,
                nowSeconds());
    }

    public long retrievePastOnGoingsByType(String type) {
        // An ongoing whose enddate equals now is counted by neither this method nor
        // retrieveNextOnGoingsByType.
        return count("SELECT COUNT(*) FROM ongoing WHERE event_slug = ? AND type = ? AND enddate < ?", slug(), type,
                nowSeconds());
    }

    // ---- companies and products

    public Cursor retrieveCompanyById(Long id) {
        return select("SELECT * FROM company WHERE _id = ?", id);
    }

    public Cursor retrieveAllCompaniesByType(String type, String extraWhere, boolean favorite, String categoryIds) {
        // Extra columns: product_count counts products whose company is this one, in any event.
        // note_relation_link is the company id when an active note is linked to it, and 0
        // otherwise. visited is 1 when an active 'visited' bookmark exists.
        return list("company", ", (SELECT COUNT(*) FROM product p WHERE p.company = company._id) AS product_count,"
                        + " IFNULL((SELECT r.link FROM note_relation r JOIN note n ON n._id = r.note WHERE n.active = 1"
                        + " AND r.mode = 'company' AND r.link = company._id LIMIT 1), 0) AS note_relation_link, "
                        + bookmarked("visited", "company", "company") + " AS visited", type, extraWhere, favorite,
                categoryIds, "company.search_ascii COLLATE NOCASE");
    }

    public boolean hasAnyPremiumCompany() {
        return count("SELECT COUNT(*) FROM company WHERE event_slug = ? AND premium = 1", slug()) > 0;
    }

    public boolean hasExhibitors() {
        return count("SELECT COUNT(*) FROM company WHERE event_slug = ?", slug()) > 0;
    }

    public Cursor retrieveAllProducts(String type, String extraWhere, boolean favorite, String categoryIds) {
        // source is the product's oldest attachment (lowest _id), or null when it has none.
        return list("product", ", (SELECT a.source FROM attachment a WHERE a.mode = 'product'"
                        + " AND a.link = product._id ORDER BY a._id LIMIT 1) AS source", type, extraWhere, favorite,
                categoryIds, "product.search_ascii COLLATE NOCASE");
    }

    public boolean hasAnyPremiumProduct() {
        return count("SELECT COUNT(*) FROM product WHERE event_slug = ? AND premium = 1", slug()) > 0;
    }

    // ---- floor plan

    public Cursor retrieveAllStands() {
        // The LEFT JOIN keeps stands with no company, whose company__id and company_name come back
        // null. A place shared by several companies appears once per company.
        return select("SELECT place.*, company._id AS company__id, company.name AS company_name FROM place"
                + " LEFT JOIN company ON company.place = place._id AND company.event_slug = place.event_slug"
                + " WHERE place.event_slug = ?", slug());
    }

    // ---- leads

    private ContentValues leadValues(Lead lead) {
        // Holds every stored column except event_slug. createLead adds the slug, and updateLead
        // leaves the row's slug unchanged.
        ContentValues cv = new ContentValues();
        cv.put("ralf_id", lead.getRalfId());
        cv.put("type", lead.getType());
        cv.put("name", lead.getName());
        cv.put("info", lead.getInfo());
        cv.put("company_name", lead.getCompanyName());
        cv.put("job_title", lead.getJobTitle());
        cv.put("phone", lead.getPhone());
        cv.put("email", lead.getEmail());
        cv.put("credential_id", lead.getCredentialId());
        cv.put("scanned_info", lead.getScannedInfo());
        cv.put("person_id", lead.getPersonId());
        cv.put("from_person", lead.getFromPerson());
        cv.put("team", lead.getTeam());
        // sync is copied from the lead. A lead stored with sync 0 is skipped by
        // InsertionContentManager.saveSynced until it is marked synced again.
        cv.put("sync", lead.isSynced());
        cv.put("active", lead.getActive());
        // Search text is the name followed by the company name, the key the lead list is ordered
        // by.
        cv.put("search_ascii", searchText(lead.getName(), lead.getCompanyName()));
        return cv;
    }

    /** A new or changed photo becomes an unsynced attachment linked to the local lead _id. */
    private void saveLeadPhoto(Lead lead, String eventSlug) {
        Cursor cursor = retrieveAttachByEntityId("lead", lead.getId());
        // Reads the newest attachment's source, or null when there is none, to compare with the
        // lead's photo.
        String current = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("source")) : null;
        cursor.close();
        // An empty or null photo never removes the stored one; an unchanged photo is not
        // rewritten.
        if (!TextUtils.isEmpty(lead.getPhoto()) && !lead.getPhoto().equals(current)) {
            String[] where = {"lead", String.valueOf(lead.getId())};
            // Earlier attachments of the lead are dropped so that it keeps a single photo,
            // inserted with sync 0.
            mSqliteDatabase.delete("attachment", "mode = ? AND link = ?", where);
            ContentValues cv = new ContentValues();
            cv.put("event_slug", eventSlug);
            cv.put("mode", "lead");
            cv.put("link", lead.getId());
            cv.put("source", lead.getPhoto());
            cv.put("sync", 0);
            mSqliteDatabase.insert("attachment", null, cv);
        }
    }

    public long createLead(Lead lead) {
        ContentValues cv = leadValues(lead);
        cv.put("event_slug", slug());
        // insert returns the new local _id, or -1 on failure. It is stored on the lead before
        // saveLeadPhoto uses it as the attachment link.
        long id = mSqliteDatabase.insert("lead", null, cv);
        lead.setId(id);
        saveLeadPhoto(lead, slug());
        return id;
    }

    public void updateLead(Lead lead) {
        // Matched by local _id only; because leadValues has no event_slug, the row keeps its
        // event.
        mSqliteDatabase.update("lead", leadValues(lead), "_id = ?", new String[]{String.valueOf(lead.getId())});
        saveLeadPhoto(lead, slug());
    }

    public void deleteLead(Lead lead) {
        String[] id = {String.valueOf(lead.getId())};
        // Removes the row, its attachments, and the bookmarks kept for it before it had a server
        // id. Bookmarks already linked through ralf_id stay.
        mSqliteDatabase.delete("lead", "_id = ?", id);
        mSqliteDatabase.delete("attachment", "mode = 'lead' AND link = ?", id);
        mSqliteDatabase.delete("bookmark", "mode = 'lead' AND link = '0' AND async_id = ?", id);
    }

    /** The bookmark saved for a lead before the lead had a server id (link '0', async_id = _id). */
    public Cursor retrieveBookmarkByAsyncEntityId(Lead lead) {
        return select("SELECT * FROM bookmark WHERE mode = 'lead' AND link = '0' AND async_id = ?", lead.getId());
    }

    /** SQL condition: bookmark b belongs to lead row l (by server id, or by local id before sync). */
    public static String leadBookmark(String b, String l) {
        // b and l are table aliases pasted into the SQL. Example: a lead with _id 5 and ralf_id 0
        // matches only bookmarks with link '0' and async_id 5. Once its ralf_id is 42, it also
        // matches bookmarks with link 42.
        return "((" + l + ".ralf_id <> 0 AND " + b + ".link = " + l + ".ralf_id) OR (" + b + ".link = '0' AND "
                + b + ".async_id = " + l + "._id))";
    }

    public Cursor retrieveAllLeadsByType(String leadType, String extraWhere) {
        // bookmark_rating is the value of the newest active rating bookmark for the lead, or 0
        // when there is none; source is its newest attachment. Only active leads of the user's
        // team are listed, and extraWhere is appended as an " AND ..." fragment.
        return select("SELECT lead.*, IFNULL((SELECT b.value FROM bookmark b WHERE b.type = 'rating' AND b.mode = 'lead'"
                + " AND b.active = 1 AND " + leadBookmark("b", "lead") + " ORDER BY b._id DESC LIMIT 1), 0)"
                + " AS bookmark_rating, (SELECT a.source FROM attachment a WHERE a.mode = 'lead' AND a.link = lead._id"
                + " ORDER BY a._id DESC LIMIT 1) AS source FROM lead WHERE lead.event_slug = ? AND lead.type = ?"
                + " AND lead.active = 1 AND lead.team = ?" + extraWhere + " ORDER BY lead.search_ascii COLLATE NOCASE",
                slug(), leadType, User.getTeamId());
    }

    public Cursor retrieveLeadByScannedInfo(String scannedInfo) {
        // A null scanned value is bound as "" instead of the text "null" that select would
        // produce.
        return select("SELECT * FROM lead WHERE scanned_info = ? AND event_slug = ? AND active = 1",
                scannedInfo == null ? "" : scannedInfo, slug());
    }

    // ---- mails

    public void readMail(long mailId) {
        ContentValues cv = new ContentValues();
        // Only an unread mail (readdate null or 0) gets a read time, so the first read time is
        // kept.
        cv.put("readdate", nowSeconds());
        mSqliteDatabase.update("mail", cv, "_id = ? AND IFNULL(readdate, 0) = 0",
                new String[]{String.valueOf(mailId)});
    }

    /** Coming confirmed meetings and appointments (not cancelled) with the person. */
    public int countMeetingAppointmentWithPerson(long personId, long nowMillis) {
        // nowMillis is divided to seconds to compare with enddate. A meeting counts only with
        // status 1; an appointment counts with any status except 3.
        return (int) count("SELECT COUNT(*) FROM mail WHERE event_slug = ? AND active = 1 AND enddate > ?"
                + " AND (from_person = ? OR to_person = ?) AND ((type = 'meeting' AND status = 1)"
                + " OR (type = 'appointment' AND status <> 3))", slug(), nowMillis / 1000L, personId, personId);
    }

    public int countUnreadMailsWithPerson(long personId) {
        // Counts only mails sent to the person, not those sent by them.
        return (int) count("SELECT COUNT(*) FROM mail WHERE event_slug = ? AND active = 1 AND to_person = ?"
                + " AND IFNULL(readdate, 0) = 0", slug(), personId);
    }

    // ---- entries and webviews

    public Cursor retrieveSimpleEntryById(long id) {
        return select("SELECT _id, name, mode, link, type FROM entry WHERE _id = ?", id);
    }

    /** Webviews of a type, narrowed by normalised search text ("" = no search). */
    public Cursor retrieveWebviewByType(String type, String search) {
        // The search is wrapped in % for a substring match. Null becomes "", and "%%" matches
        // every row whose search_ascii is not null.
        return select("SELECT * FROM webview WHERE event_slug = ? AND type = ? AND search_ascii LIKE ? ORDER BY _id",
                slug(), type, "%" + (search == null ? "" : search) + "%");
    }

    public Cursor retrieveWebviewById(long id) {
        return select("SELECT * FROM webview WHERE _id = ?", id);
    }
}
