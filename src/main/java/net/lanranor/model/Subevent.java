package net.lanranor.model;

import android.content.Intent;
import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

/**
 * Corresponds to "subevent" table as defined in the {@link net.lanranor.database.AppgradeDatabase
 * database}.
 */
public class Subevent extends Entity {

    private String slug;
    private String timezone;
    private String address;
    private long start_time;
    private long end_time;
    private long pub_time;
    private int restricted;
    private int register_enable;
    private int user_level;

    /**
     * Passed to the Entity constructor and used as the type key for the category, hyperlink and
     * attachment lookups below.
     */
    public final static String ENTITY = "subevent";

    public Subevent() {
        super(ENTITY);
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public void setStartTime(long start_time) {
        this.start_time = start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public void setEndTime(long end_time) {
        this.end_time = end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public void setPubTime(long pub_time) {
        this.pub_time = pub_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getUserLevel() {
        return user_level;
    }

    public void setUserLevel(int user_level) {
        this.user_level = user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

    public int getRegisterEnable() {
        return register_enable;
    }

    public void setRegisterEnable(int register_enable) {
        this.register_enable = register_enable;
    }

    /**
     * Retrieves all available data on a subevent from the database specified in
     * {@link net.lanranor.database.AppgradeDatabase AppgradeDatabase}.
     * 
     * @param subeventId
     * @return {@link #Subevent() Subevent}
     */
    public static Subevent retrieveData(long subeventId) {
        // Delegates to the cursor overload, which closes the cursor the database returns.
        return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventById(subeventId));
    }

    /**
     * Retrieves all available data on a subevent from the database specified in
     * {@link net.lanranor.database.AppgradeDatabase AppgradeDatabase}.
     * 
     * @param subeventSlug
     * @return {@link #Subevent() Subevent}
     */
    public static Subevent retrieveData(String subeventSlug) {
        return retrieveData(AppgradeDatabase.getInstance().retrieveSubeventBySlug(subeventSlug));
    }

    /**
     * Get the parent event slug from a subevent
     * 
     * @param subeventSlug
     * @return the parent event slug, or an empty string if the subevent is not found
     */
    public static String retrieveParentSlug(String subeventSlug) {
        Subevent event = retrieveData(subeventSlug);
        String eventSlug = "";

        // An id of 0 means no row matched the slug, so the empty default is returned.
        if (event.getId() != 0) {
            eventSlug = event.getEventSlug();
        }

        return eventSlug;
    }

    /**
     * Fills a Subevent from the first row of the cursor. If the cursor has no row, the result
     * carries only the entity type and an id of 0, which callers test for "not found". The cursor
     * is closed in both cases, so callers must not use it afterwards.
     */
    private static Subevent retrieveData(Cursor cursor) {
        Subevent subevent = new Subevent();
        if (cursor.moveToFirst()) {
            subevent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            subevent.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
            subevent.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            subevent.setName(cursor.getString(cursor.getColumnIndex("name")));
            subevent.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            subevent.setType(cursor.getString(cursor.getColumnIndex("type")));
            subevent.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            subevent.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            subevent.setTimezone(cursor.getString(cursor.getColumnIndex("timezone")));
            subevent.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
            subevent.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
            subevent.setPubTime(cursor.getLong(cursor.getColumnIndex("pub_time")));
            subevent.setSlug(cursor.getString(cursor.getColumnIndex("slug")));
            subevent.setRegisterEnable(cursor.getInt(cursor.getColumnIndex("register_enable")));
            subevent.setRestricted(cursor.getInt(cursor.getColumnIndex("restricted")));
            subevent.setUserLevel(cursor.getInt(cursor.getColumnIndex("user_level")));
            // These lookups come after setId because they are keyed on this subevent's id.
            subevent.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(subevent));
            subevent.setCategory(retrieveAllCategoriesByEntity(ENTITY, subevent.getId()));
            subevent.setHyperlinks(retrieveHyperlinksByEntityId(ENTITY, subevent.getId()));
            subevent.setAttachment(Attachment.retrieveAttachmentByEntityId(ENTITY, subevent.getId()));
        }
        cursor.close();
        return subevent;

    }

    /**
     * Changes the current {@link AppgradeApplication event}. If a menu for the new event is
     * already stored the menu will be switched, otherwise a progress dialog is shown. The event
     * content is then loaded by {@link EventContentManager}.
     * 
     * @param activity
     *            by which this method will be called.
     * @param eventSlug
     *            slug of the new current event.
     */
    public static void changeEvent(MainActivity activity, String eventSlug) {

        // The current slug is set first because User's login and preference helpers read the
        // preferences file named after it.
        AppgradeApplication.setCurrentEventSlug(eventSlug);

        // Subscribe to push notifications
        NotificationManager.subscribe(eventSlug);

        // With a stored menu the activity switches right away. Without one, a progress dialog is
        // shown instead. The content service is started in both cases.
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug)) {
            activity.changeEvent();
        } else {
            activity.showProgressDialog(ResourceManager.getString(R.string.loading_message));
        }

        // The slug goes to EventContentManager as the "event_slug" extra.
        Intent service = new Intent(activity, EventContentManager.class);
        service.putExtra("event_slug", eventSlug);
        activity.startService(service);
    }

}
