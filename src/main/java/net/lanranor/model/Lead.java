/*
 * Builds leads either from the lead table or from scanned text. retrieveData reads one row, then
 * its first attachment and its bookmarks, while vCardToLead parses a scan without touching the
 * database. Both return a Lead even when nothing was found. Apart from the getters and setters,
 * isEmpty checks the contact fields a scan fills, and getOwner queries the owner each time it is
 * called.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import net.lanranor.database.AppgradeDatabase;

/**
 * A "lead" row: a contact the user's team met. id is the local _id, ralfId the server id (0 until
 * synced); the photo is the lead's latest "attachment".
 */
public class Lead extends Entity {

    public final static String ENTITY = "lead";

    private long mRalfId;
    /**
     * Defaults to 1 for leads built in code, such as from a scan; retrieveData overwrites it with
     * the stored value.
     */
    private int mActive = 1;
    private boolean mSynced;
    private String mCompanyName;
    private String mJobTitle;
    private String mPhone;
    private String mEmail;
    private String mCredentialId;
    private String mScannedInfo;
    private long mPersonId;
    private long mFromPerson;
    private long mTeam;
    private String mPhoto;

    public Lead() {
        super(ENTITY);
    }

    /** With its photo and rating bookmark; an empty Lead (id 0) when there is none. */
    public static Lead retrieveData(long leadId) {
        Lead lead = new Lead();
        Cursor cursor = AppgradeDatabase.select("SELECT * FROM lead WHERE _id = ?", leadId);
        if (cursor.moveToFirst()) {
            lead.fill(cursor);
            lead.mRalfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
            lead.mActive = cursor.getInt(cursor.getColumnIndex("active"));
            // Only a stored sync of 1 counts as synced.
            lead.mSynced = cursor.getInt(cursor.getColumnIndex("sync")) == 1;
            lead.mCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
            lead.mJobTitle = cursor.getString(cursor.getColumnIndex("job_title"));
            lead.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
            lead.mEmail = cursor.getString(cursor.getColumnIndex("email"));
            lead.mCredentialId = cursor.getString(cursor.getColumnIndex("credential_id"));
            lead.mScannedInfo = cursor.getString(cursor.getColumnIndex("scanned_info"));
            lead.mPersonId = cursor.getLong(cursor.getColumnIndex("person_id"));
            lead.mFromPerson = cursor.getLong(cursor.getColumnIndex("from_person"));
            lead.mTeam = cursor.getLong(cursor.getColumnIndex("team"));
            Cursor photo = AppgradeDatabase.getInstance().retrieveAttachByEntityId(ENTITY, leadId);
            // Takes the first row of the attachment cursor, or null when the lead has no
            // attachment.
            lead.mPhoto = photo.moveToFirst() ? photo.getString(photo.getColumnIndex("source")) : null;
            photo.close();
            // Runs last so that the lead's id is already set; the Lead branch of that method
            // matches bookmarks through the lead row with this id.
            lead.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(lead));
        }
        cursor.close();
        return lead;
    }

    /**
     * A lead from scanned text: a vCard fills the contact fields (its UID is the credential id);
     * any other text is taken as a badge's credential id.
     */
    public static Lead vCardToLead(String text) {
        Lead lead = new Lead();
        lead.mScannedInfo = text;
        // The check ignores case. Text without a vCard start, such as a plain badge code, sets
        // only the scanned info and the trimmed credential id. Null text leaves both null.
        if (text == null || !text.toUpperCase().contains("BEGIN:VCARD")) {
            lead.mCredentialId = text == null ? null : text.trim();
            return lead;
        }
        for (String line : text.split("\\r?\\n")) {
            int colon = line.indexOf(':');
            // Skips lines that have no colon or that start with one.
            if (colon <= 0) {
                continue;
            }
            // Drops the parameters and any group prefix, so item1.TEL;TYPE=CELL becomes TEL.
            String key = line.substring(0, colon).split(";")[0].toUpperCase();
            key = key.substring(key.lastIndexOf('.') + 1);
            String value = line.substring(colon + 1).trim();
            if (key.equals("FN")) {
                lead.setName(value);
            } else if (key.equals("N") && TextUtils.isEmpty(lead.getName())) {
                String[] parts = value.split(";");
                lead.setName(((parts.length > 1 ? parts[1] + " " : "") + parts[0]).trim());
            } else if (key.equals("ORG")) {
                // The ; separated ORG parts are joined with spaces.
                lead.mCompanyName = value.replace(';', ' ').trim();
            } else if (key.equals("TITLE")) {
                lead.mJobTitle = value;
            } else if (key.equals("TEL") && TextUtils.isEmpty(lead.mPhone)) {
                lead.mPhone = value;
            } else if (key.equals("EMAIL") && TextUtils.isEmpty(lead.mEmail)) {
                lead.mEmail = value;
            } else if (key.equals("NOTE")) {
                // Turns the escaped \n sequences of a vCard note into real line breaks.
                lead.setInfo(value.replace("\\n", "\n"));
            } else if (key.equals("UID")) {
                lead.mCredentialId = value;
            }
        }
        return lead;
    }

    /** True when no text field is filled. */
    public boolean isEmpty() {
        // Credential id and scanned info are not checked, so a lead from a badge scan counts as
        // empty.
        return TextUtils.isEmpty(getName()) && TextUtils.isEmpty(mCompanyName) && TextUtils.isEmpty(mJobTitle)
                && TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mEmail) && TextUtils.isEmpty(getInfo());
    }

    /** The person who saved the lead; an empty Person when unknown. */
    public Person getOwner() {
        // Runs a query on each call rather than caching the owner.
        return Person.retrieveSimpleData(mFromPerson);
    }

    public long getRalfId() {
        return mRalfId;
    }

    public void setRalfId(long ralfId) {
        mRalfId = ralfId;
    }

    public int getActive() {
        return mActive;
    }

    public void setActive(int active) {
        mActive = active;
    }

    public boolean isSynced() {
        return mSynced;
    }

    public void setSynced(boolean synced) {
        mSynced = synced;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getCredentialId() {
        return mCredentialId;
    }

    public void setCredentialId(String credentialId) {
        mCredentialId = credentialId;
    }

    public String getScannedInfo() {
        return mScannedInfo;
    }

    public void setScannedInfo(String scannedInfo) {
        mScannedInfo = scannedInfo;
    }

    public long getPersonId() {
        return mPersonId;
    }

    public void setPersonId(long personId) {
        mPersonId = personId;
    }

    public long getFromPerson() {
        return mFromPerson;
    }

    public void setFromPerson(long fromPerson) {
        mFromPerson = fromPerson;
    }

    public long getTeam() {
        return mTeam;
    }

    public void setTeam(long team) {
        mTeam = team;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }
}
