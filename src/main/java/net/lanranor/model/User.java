package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.notification.NotificationManager;

/**
 * Holds login fields and static helpers over SharedPreferences. Each event has its own preferences
 * file named after its slug, so login state is per event. Changing the current event slug changes
 * what every no-argument helper here reads.
 */
public class User {

    private String id;
    private String name;
    private String password;

    private PersonBody person;

    /**
     * The stored key strings differ from some constant names: USER_SESSION is "userApiKey" and
     * USER_PERSON_ID is "userParticipantId". Changing a value leaves data saved under the old key
     * unread.
     */
    public static final String USER_TYPE = "userType";
    public static final String USER_TEAM = "userTeam";
    public static final String USER_LOGGED_IN = "userLoggedIn";
    public static final String USER_USERNAME = "userUsername";
    public static final String USER_ID = "userId";
    public static final String USER_ACCREDITED = "userAccredited";
    public static final String USER_SESSION = "userApiKey";
    public static final String USER_AUTHORIZATION = "userAuthorization";
    public static final String USER_PERSON_ID = "userParticipantId";
    public static final String USER_PASSWORD = "userPassword";

    public String getId() {
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password){
        this.password = password;
    }

    public PersonBody getPerson() {
        return person;
    }

    public void setPerson(PersonBody person){
        this.person = person;
    }

    /**
     * Deletes the cached data of the user. Saved mail messages are erased, the user is removed
     * from bookmarks, the related update dates are reset and the saved preferences are cleared.
     */
    public static void logout(){
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        db.deleteAllMails();
        db.removeUserIdFromBookmarks();
        // Sync timestamps for these tables are reset to 0 after the local mail and bookmark
        // user data is removed.
        AppgradeDatabase.updateLastUpdateForTable("mail", 0);
        AppgradeDatabase.updateLastUpdateForTable("lead", 0);
        AppgradeDatabase.updateLastUpdateForTable("userbookmark", 0);
        AppgradeDatabase.updateLastUpdateForTable("teambookmark", 0);
        AppgradeDatabase.updateLastUpdateForTable("note", 0);

        clearSharedPreferences();
    }

    /**
     * Delete all saved preferences for current user
     */
    public static void clearSharedPreferences() {
        // Update push notifications
        NotificationManager.logout(AppgradeApplication.getCurrentEventSlug(), getParticipantId());

        // The NotificationManager call above reads the participant id before it is zeroed below.
        // Moving it after the commit would pass 0.
        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        // Values are overwritten with false, "" or 0 rather than removed, so later reads match
        // their defaults. Only the current event's file is cleared; other events stay logged in.
        editor.putBoolean(USER_LOGGED_IN, false);
        editor.putBoolean(USER_ACCREDITED, false);

        editor.putString(USER_AUTHORIZATION, "");
        editor.putString(USER_USERNAME, "");
        editor.putString(USER_ID, "");
        editor.putString(USER_SESSION, "");
        editor.putString(USER_TYPE, "");
        editor.putLong(USER_PERSON_ID, 0);
        editor.putLong(USER_TEAM, 0);

        editor.putBoolean("feedback_saved", false);
        editor.putString("feedback_user_name", "");
        editor.putString("feedback_user_mail", "");
        editor.putString("feedback_name", "");
        editor.putString("feedback_info", "");

        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Checks if user has premium Access Level to perform a superuser action.
     *
     * @return true when user is logged in and his premium level is restricted to the correct group
     *         , otherwise false.
     */
    public static boolean hasSuperUserAccess() {
        boolean access = false;
        Person person = Person.retrieveMyData();

        // An id of 0 means no profile is stored for the user, so access stays false whatever the
        // login state.
        if (person.getId() != 0) {
            long level = person.getPremium();

            if (isLoggedIn()) {

                // Premium levels 512 and 1024 grant superuser access
                if ((level == 512) || (level == 1024)) {
                    access = true;
                }
            }
        }

        return access;
    }

    /**
     * Get the user's premium access level
     * @return user's premium access level, or 0 if not logged in
     */
    public static long getPremium(){
        long premium;

        // A logged-out user reports 0 even if a profile with a premium level is stored.
        if (!isLoggedIn()) {
            premium = 0;
        }
        else {
            Person person = Person.retrieveMyData();
            premium = person.getPremium();
        }

        return premium;
    }

    /**
     * Checks if current user is the owner of the participant profile
     * @param participant_id The participant id to be checked
     * @return <code>true</code> if the participant id is the current user's or <code>false</code>
     *         if not
     */
    public static boolean isUserOwner(long participant_id) {

        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
                Context.MODE_PRIVATE);

        // Both values come from the current event's file; a logged-out user owns no profile.
        boolean isLoggedIn = settings.getBoolean(USER_LOGGED_IN, false);
        long myParticipantId = settings.getLong(USER_PERSON_ID, 0);

        if ((isLoggedIn) && (myParticipantId == participant_id)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if current user is logged in for the current event
     * 
     * @return <code>true</code> when user is logged in or <code>false</code> when not.
     */
    public static boolean isLoggedIn() {
        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
                Context.MODE_PRIVATE);

        return settings.getBoolean(USER_LOGGED_IN, false);
    }

    /**
     * Checks if current user is accredited for the current event, which is the case when the
     * user is logged in.
     * 
     * @return <code>true</code> when user is accredited or <code>false</code> when not.
     */
    public static boolean isAccredited() {
        // Accreditation reads the same login flag. USER_ACCREDITED is never read here, only
        // cleared on logout.
        return isLoggedIn(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Checks if current user is logged in for the given event
     *
     * @return <code>true</code> when user is logged in or <code>false</code> when not.
     */
    public static boolean isLoggedIn(String slug) {
        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(slug,
                Context.MODE_PRIVATE);

        return settings.getBoolean(USER_LOGGED_IN, false);
    }

    /**
     * Gets the local participant ID
     * @return The local participant ID or 0 if not set
     */
    public static long getParticipantId(){
        return getParticipantId(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Gets the local participant ID for the given event
     * @param slug The event slug
     * @return The local participant ID or 0 if not set
     */
    public static long getParticipantId(String slug){
        // This literal equals USER_PERSON_ID's value; the two must change together.
        return AppgradeApplication.getContext().getSharedPreferences(slug, Context.MODE_PRIVATE).getLong("userParticipantId", 0);
    }

    /**
     * Set last sync date
     */
    public static void saveSyncDate() {

        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(
                AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Stored as milliseconds since the epoch. getLastSyncDate returns 0 when nothing was
        // saved.
        editor.putLong("userLastSync", Calendar.getInstance().getTimeInMillis());
        editor.commit();
    }

    /**
     * Get last sync date
     */
    public static long getLastSyncDate() {

        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(
                AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);

        return settings.getLong("userLastSync", 0);

    }

    /**
     * Get the user id.
     *
     * @return user's id.
     */
    public static String getUserId() {
        return getUserId(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Get the user id for the given event.
     *
     * @return user's id.
     */
    public static String getUserId(String slug) {

        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(slug, Context.MODE_PRIVATE);
        String id = "";

        /*
         *  The id may be stored as a number; in that case it is converted and stored as a string.
         *  Reading a string id as a number throws, so the string value is used then.
         */
        try {
            // getLong on a value stored as a string throws ClassCastException, which sends control
            // to the catch. After a numeric read the value is rewritten as a string, so later
            // calls take the catch path. For example, a stored long 42 is rewritten and returned
            // as "42". With nothing stored, "" is written.
            long longid = settings.getLong(USER_ID, 0);
            if(longid != 0)
                id = String.valueOf(longid);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(USER_ID, id);
            editor.commit();

        } catch (Exception e) {
            id = settings.getString(USER_ID, "");
        }

        // An id of 0 means no user
        if(id.equals("0")) {
            id = "";
        }

        return id;
    }

    /**
     * Get the user team id.
     *
     * @return user's team id.
     */
    public static long getTeamId() {
        return getTeamId(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Get the user team id for the given event.
     *
     * @return user's team id.
     */
    public static long getTeamId(String slug) {

        Context context = AppgradeApplication.getContext();
        SharedPreferences settings = context.getSharedPreferences(slug, Context.MODE_PRIVATE);
        // 0 when no team is stored for the event.
        return settings.getLong(USER_TEAM, 0);

    }

}
