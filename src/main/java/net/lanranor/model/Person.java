/*
 * A person entity with contact details, company, team, premium and meeting flags, and a list of
 * social networks. Every lookup hands its cursor to load, which reads only the first row, closes
 * the cursor and either fills the basic columns or, for the full form, also runs fillAll and then
 * loads the company and the person's ongoings. retrieveMyData finds the current user's own row by
 * user id, falling back to the stored participant id.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/** A "person" row: speaker, participant, ... */
public class Person extends Entity {

    public final static String ENTITY = "person";

    private String mMail;
    private String mPhoto;
    private String mJobTitle;
    private String mPhone;
    private String mCompanyName;
    private String mHeadline;
    private long mCompanyId;
    private long mTeam;
    private int mPremium;
    private int mAvailableForMeeting;
    private Company mCompany;
    private List<String> mSocialNetworks;
    private List<Entity> mOnGoings = new ArrayList<Entity>();

    public Person() {
        super(ENTITY);
    }

    @Override
    protected void fill(Cursor cursor) {
        super.fill(cursor);
        mMail = cursor.getString(cursor.getColumnIndex("mail"));
        mPhoto = cursor.getString(cursor.getColumnIndex("photo"));
        mJobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
        mPhone = cursor.getString(cursor.getColumnIndex("phone"));
        mCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
        mHeadline = cursor.getString(cursor.getColumnIndex("headline"));
        mCompanyId = cursor.getLong(cursor.getColumnIndex("company"));
        mTeam = cursor.getLong(cursor.getColumnIndex("team"));
        mPremium = cursor.getInt(cursor.getColumnIndex("premium"));
        mAvailableForMeeting = cursor.getInt(cursor.getColumnIndex("is_available_for_meeting"));
        String social = cursor.getString(cursor.getColumnIndex("social_network"));
        // A null or empty column gives a null list rather than an empty one; "a\nb" gives ["a",
        // "b"], a fixed-size list from Arrays.asList.
        mSocialNetworks = social == null || social.isEmpty() ? null : Arrays.asList(social.split("\n"));
    }

    /** The first row of the cursor (closed here); an empty Person (id 0) when there is none. */
    private static Person load(Cursor cursor, boolean full) {
        Person person = new Person();
        if (cursor.moveToFirst()) {
            if (full) {
                person.fillAll(cursor);
                Company company = Company.retrieveSimpleData(person.mCompanyId);
                // A company lookup that comes back with id 0 is stored as null, so getCompany
                // returns null when there is no company.
                person.mCompany = company.getId() != 0 ? company : null;
                // The person's ongoings are listed by start time.
                person.mOnGoings = retrieveEntities(OnGoing.ENTITY, "SELECT o.* FROM ongoing o JOIN ongoing_person r"
                        + " ON r.ongoing = o._id WHERE r.person = ? ORDER BY o.startdate", person.getId());
            } else {
                // The simple form reads only the person's own columns and leaves company null and
                // ongoings empty.
                person.fill(cursor);
            }
        }
        cursor.close();
        return person;
    }

    /** With bookmarks, categories, hyperlinks, attachment, company and ongoings. */
    public static Person retrieveData(long personId) {
        return load(AppgradeDatabase.getInstance().retrievePersonById(personId), true);
    }

    public static Person retrieveSimpleData(long personId) {
        return load(AppgradeDatabase.getInstance().retrievePersonById(personId), false);
    }

    public static Person retrieveMyData() {
        return retrieveMyData(AppgradeApplication.getCurrentEventSlug());
    }

    /** The user's own person of the event: the one with the user's id, else the stored participant. */
    public static Person retrieveMyData(String eventSlug) {
        // The user id is bound twice, once to match and once to sort.
        String userId = User.getUserId(eventSlug);
        // A row matches by a non-empty equal user_id or by _id equal to the participant id; ORDER
        // BY user_id = ? DESC puts the user_id match first and LIMIT 1 keeps it, e.g. with rows 5
        // (matching user_id) and 9 (participant id) row 5 is returned.
        return load(AppgradeDatabase.select("SELECT * FROM person WHERE event_slug = ? AND ((user_id <> '' AND"
                + " user_id = ?) OR _id = ?) ORDER BY user_id = ? DESC LIMIT 1", eventSlug, userId,
                User.getParticipantId(eventSlug), userId), false);
    }

    public static Person retrievePersonByCredentialId(String credentialId) {
        // Only the first matching row is used; none gives an empty Person with id 0.
        return load(AppgradeDatabase.select("SELECT * FROM person WHERE credential_id = ? AND event_slug = ?",
                credentialId, AppgradeApplication.getCurrentEventSlug()), false);
    }

    public String getMail() {
        return mMail;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getHeadline() {
        return mHeadline;
    }

    /** Null when the person has no stored company. */
    public Company getCompany() {
        return mCompany;
    }

    /**
     * Null when the person has no social networks.
     */
    public Iterable<String> getSocialNetworks() {
        return mSocialNetworks;
    }

    /**
     * Returns the raw stored number, not a boolean.
     */
    public int isAvailableForMeeting() {
        return mAvailableForMeeting;
    }

    public int getPremium() {
        return mPremium;
    }

    public long getTeam() {
        return mTeam;
    }

    public List<Entity> getOnGoings() {
        return mOnGoings;
    }
}
