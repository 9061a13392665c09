/*
 * Holds the columns every stored item shares and the queries that load its related rows by entity
 * name and id. Subclasses pass their table name to the constructor, override fill to read their
 * own columns after calling super.fill, and use fillAll for a detail load. fillAll calls fill
 * first because the related-row queries read the id and event slug that fill sets.
 * retrieveEntities turns any query into a list, choosing the class by entity name.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;

/**
 * Base of the stored items. The entity name ("person", "company", ...) is the table name and the
 * mode of its bookmarks, categories, hyperlinks and attachments.
 */
public class Entity {

    private final String mEntityName;
    private long mId;
    private String mEventSlug;
    private String mExtId;
    private String mName;
    private String mInfo;
    private String mType;
    /**
     * The collection fields start empty rather than null, so an entity filled only by fill still
     * returns usable maps, lists and an Attachment whose image list is null.
     */
    private Map<String, Bookmark> mBookmarks = new HashMap<String, Bookmark>();
    private List<Category> mCategory = new ArrayList<Category>();
    private List<Hyperlink> mHyperlinks = new ArrayList<Hyperlink>();
    private Attachment mAttachment = new Attachment();

    public Entity(String entityName) {
        mEntityName = entityName;
    }

    /** A link shown on an entity's detail. */
    public static class Hyperlink {
        private String mName;
        private String mUrl;
        private String mIcon;

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getIcon() {
            return mIcon;
        }
    }

    /** Reads _id, event_slug, name, info and type of the cursor's current row. */
    protected void fill(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mEventSlug = cursor.getString(cursor.getColumnIndex("event_slug"));
        mName = cursor.getString(cursor.getColumnIndex("name"));
        mInfo = cursor.getString(cursor.getColumnIndex("info"));
        mType = cursor.getString(cursor.getColumnIndex("type"));
    }

    /** Also loads the bookmarks, categories, hyperlinks and attachment of the entity. */
    protected void fillAll(Cursor cursor) {
        // fill is virtual, so a subclass's own columns are read here too; it runs first because
        // the queries below use mId, and the bookmark query also uses the event slug.
        fill(cursor);
        mBookmarks = Bookmark.retrieveSingleBookmarksByEntityId(this);
        mCategory = retrieveAllCategoriesByEntity(mEntityName, mId);
        mHyperlinks = retrieveHyperlinksByEntityId(mEntityName, mId);
        mAttachment = Attachment.retrieveAttachmentByEntityId(mEntityName, mId);
    }

    /** The rows of a query as entities: OnGoing / Person objects for those names, plain ones otherwise. */
    static List<Entity> retrieveEntities(String entityName, String sql, Object... args) {
        // Only these two names get subclasses, so rows such as "product" become plain Entity
        // objects; each call to fill runs the chosen class's version.
        List<Entity> entities = new ArrayList<Entity>();
        Cursor cursor = AppgradeDatabase.select(sql, args);
        while (cursor.moveToNext()) {
            Entity entity = entityName.equals(OnGoing.ENTITY) ? new OnGoing()
                    : entityName.equals(Person.ENTITY) ? new Person() : new Entity(entityName);
            entity.fill(cursor);
            entities.add(entity);
        }
        cursor.close();
        return entities;
    }

    public static List<Category> retrieveAllCategoriesByEntity(String entityName, long id) {
        List<Category> categories = new ArrayList<Category>();
        // Categories are joined through category_relation on the same mode and link pair and
        // sorted by name; an entity with none gets an empty list.
        Cursor cursor = AppgradeDatabase.select("SELECT c.* FROM category c JOIN category_relation r"
                + " ON r.category = c._id WHERE r.mode = ? AND r.link = ? ORDER BY c.name", entityName, id);
        while (cursor.moveToNext()) {
            Category category = new Category();
            category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            category.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            category.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
            categories.add(category);
        }
        cursor.close();
        return categories;
    }

    public static List<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long id) {
        List<Hyperlink> hyperlinks = new ArrayList<Hyperlink>();
        // Links keep their insertion order by _id; an entity with none gets an empty list.
        Cursor cursor = AppgradeDatabase.select("SELECT * FROM hyperlink WHERE mode = ? AND link = ? ORDER BY _id",
                entityName, id);
        while (cursor.moveToNext()) {
            Hyperlink hyperlink = new Hyperlink();
            hyperlink.mName = cursor.getString(cursor.getColumnIndex("name"));
            hyperlink.mUrl = cursor.getString(cursor.getColumnIndex("url"));
            hyperlink.mIcon = cursor.getString(cursor.getColumnIndex("icon"));
            hyperlinks.add(hyperlink);
        }
        cursor.close();
        return hyperlinks;
    }

    public String getEntityName() {
        return mEntityName;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getEventSlug() {
        return mEventSlug;
    }

    public void setEventSlug(String eventSlug) {
        mEventSlug = eventSlug;
    }

    public void setExtId(String extId) {
        mExtId = extId;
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

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Map<String, Bookmark> getBookmarks() {
        return mBookmarks;
    }

    public void setBookmarks(Map<String, Bookmark> bookmarks) {
        mBookmarks = bookmarks;
    }

    public List<Category> getCategory() {
        return mCategory;
    }

    public void setCategory(List<Category> category) {
        mCategory = category;
    }

    public List<Hyperlink> getHyperlinks() {
        return mHyperlinks;
    }

    public void setHyperlinks(List<Hyperlink> hyperlinks) {
        mHyperlinks = hyperlinks;
    }

    public Attachment getAttachment() {
        return mAttachment;
    }

    public void setAttachment(Attachment attachment) {
        mAttachment = attachment;
    }
}
