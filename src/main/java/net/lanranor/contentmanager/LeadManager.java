/*
 * Keeps leads in a local SQLite table and syncs them with a remote service for one event. The
 * static save and delete methods mark a lead unsynced, write it locally and send a request at
 * once. An instance bound to an event slug runs a chain of three steps: post unsynced leads, send
 * deletions, then fetch the team's leads. A step with something to send issues a request with a
 * callback that holds this manager, and finishPost or finishDelete continue the chain from there.
 * A step with nothing to send moves straight on. When no request parameters are returned, the
 * chain ends at that step.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.get.LeadCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

/**
 * Implements the callback interface so that the create and delete callbacks can resume the sync
 * chain on this same instance.
 */
public class LeadManager implements SyncManagerCallback {

    /**
     * Event slug used in every query and request made by the instance methods. It is set only
     * through init.
     */
    private String mEventSlug;

    public static LeadManager init(String eventSlug) {
        LeadManager leadManager = new LeadManager();
        leadManager.mEventSlug = eventSlug;

        return leadManager;
    }

    /**
     * Overwrites type, owner and team with values for the current user and marks the lead active
     * and unsynced. If the request fails, sync = 0 keeps the lead eligible for stepPost later.
     */
    public static void save(Lead lead) {
        lead.setSynced(false);
        lead.setActive(1);
        lead.setType("lead_retrieved");
        lead.setFromPerson(User.getParticipantId());
        lead.setTeam(User.getTeamId());

        // An id of 0 means the lead has no local row yet. In that case the generated row id is
        // stored back so that later saves update that row instead of inserting a new one.
        if (lead.getId() == 0) {
            long leadId = AppgradeDatabase.getInstance().createLead(lead);
            lead.setId(leadId);
        } else {
            AppgradeDatabase.getInstance().updateLead(lead);
        }

        RequestsManager.createOrUpdateLead(lead);
    }

    /**
     * Deletes softly: active = 0 and sync = 0.
     */
    public static void delete(Lead lead) {
        lead.setSynced(false);
        lead.setActive(0);

        // A ralf id of 0 means the server never received the lead, so the local row is removed and
        // no request is sent. Otherwise the row stays so that stepDelete can retry until the
        // deletion is synced.
        if (lead.getRalfId() == 0) {
            AppgradeDatabase.getInstance().deleteLead(lead);
        } else {
            AppgradeDatabase.getInstance().updateLead(lead);
            RequestsManager.deleteLead(lead);
        }
    }

    /**
     * Starts the chain with the post step.
     */
    public void syncLeads() {
        stepPost();
    }

    private void stepPost() {
        List<Lead> listLeads = retrieveLeadsNotSynced();
        if (listLeads.size() > 0)
            createLeads(listLeads);
        else
            stepDelete();
    }

    @Override
    public void finishPost() {
        stepDelete();
    }

    /**
     * Reached directly from stepPost when nothing needs posting, or through finishDelete's
     * counterpart finishPost once the post callback resumes the chain.
     */
    private void stepDelete() {
        List<Lead> listLeads = retrieveDeletedLeadsNotSynced();
        if (listLeads.size() > 0)
            deleteLeads(listLeads);
        else
            stepGet();
    }

    @Override
    public void finishDelete() {
        stepGet();
    }

    private void stepGet() {
        getLeads();
    }

    public List<Lead> retrieveLeadsNotSynced() {
        // Joins two selections with UNION, which drops duplicate rows. The first selects unsynced
        // active leads of the user's team. The second selects leads already synced that have an
        // unsynced 'lead' attachment, so a new photo alone is enough to post the lead again. The
        // team id is concatenated into the SQL, while each event slug is bound as a parameter.
        String rawLeadsNotSynced =
                "SELECT *" +
                        " FROM lead" +
                        " WHERE sync = 0 " +
                        " AND active = 1" +
                        " AND team = " + User.getTeamId(mEventSlug) +
                        " AND event_slug = ?",

                rawAttachmentsNotSynced =
                        "SELECT lead.*" +
                                " FROM lead" +
                                " INNER JOIN attachment ON " +
                                " attachment.link = lead._id" +
                                " AND attachment.mode = 'lead'" +
                                " AND attachment.sync = 0 " +
                                " AND attachment.event_slug = ?" +
                                " WHERE lead.sync = 1 " +
                                " AND lead.active = 1" +
                                " AND lead.event_slug = ?",

                rawQuery = rawLeadsNotSynced +
                        " UNION " +
                        rawAttachmentsNotSynced;

        // Three placeholders in query order: the first part's event_slug, then
        // attachment.event_slug, then lead.event_slug.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(rawQuery,
                new String[]{mEventSlug, mEventSlug, mEventSlug});

        List<Lead> listLeads = new ArrayList<>();

        while (cursor.moveToNext()) {
            Lead lead = new Lead();
            lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            lead.setName(cursor.getString(cursor.getColumnIndex("name")));
            lead.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            lead.setType(cursor.getString(cursor.getColumnIndex("type")));
            lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
            lead.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
            lead.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            lead.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
            lead.setScannedInfo(cursor.getString(cursor.getColumnIndex("scanned_info")));
            lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
            lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            lead.setTeam(cursor.getLong(cursor.getColumnIndex("team")));

            // The photo comes from the source column of the first attachment row. A lead without
            // attachments keeps its photo unset. Each per-lead cursor is closed inside the loop.
            Cursor cursorImages = AppgradeDatabase.getInstance().retrieveAttachByEntityId("lead", lead.getId());
            if (cursorImages.moveToFirst()) {
                lead.setPhoto(cursorImages.getString(cursorImages.getColumnIndex("source")));
            }
            cursorImages.close();

            listLeads.add(lead);
        }

        cursor.close();

        return listLeads;
    }

    public void createLeads(List<Lead> listLeads) {
        // Builds one payload per lead and sends all of them in a single request.
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);

        if (hasAuthorization(params)) {
            params.eventSlug = mEventSlug;

            ArrayList<CreateLead> arrayCreateLead = new ArrayList<>();

            CreateLead createLead;
            for (Lead lead : listLeads) {
                createLead = new CreateLead();
                // The ralf id is sent as the payload id. It is 0 for a lead the server has not yet
                // received.
                createLead.id = lead.getRalfId();
                createLead.type = lead.getType();
                createLead.name = lead.getName();
                createLead.info = lead.getInfo();
                createLead.credential_id = lead.getCredentialId();
                createLead.scanned_info = lead.getScannedInfo();
                createLead.company_name = lead.getCompanyName();
                createLead.phone = lead.getPhone();
                createLead.email = lead.getEmail();
                createLead.job_title = lead.getJobTitle();
                createLead.from_person = lead.getFromPerson();
                createLead.person_id = lead.getPersonId();
                createLead.team = lead.getTeam();
                arrayCreateLead.add(createLead);
            }

            // The callback gets the request params, the original lead list and this manager.
            params.request.createLead(params.userId, arrayCreateLead, params.source, new CreateLeadCallback(params, listLeads, this));
        }
    }

    /**
     * Authorization here means only that request parameters were returned (non-null).
     */
    private boolean hasAuthorization(RequestParams params) {
        if (params != null) {
            return true;
        }

        return false;
    }

    /**
     * Reads only the id, ralf id and active columns, because the delete request needs nothing
     * else.
     */
    private List<Lead> retrieveDeletedLeadsNotSynced() {
        String rawQuery =
                "SELECT *" +
                        " FROM lead" +
                        " WHERE sync = 0" +
                        " AND active = 0" +
                        " AND team = " + User.getTeamId(mEventSlug) +
                        " AND event_slug = ?";

        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(rawQuery, new String[]{mEventSlug});

        List<Lead> listLeads = new ArrayList<>();

        while (cursor.moveToNext()) {
            Lead lead = new Lead();
            lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));

            listLeads.add(lead);
        }

        cursor.close();

        return listLeads;
    }

    public void deleteLeads(List<Lead> listLeads) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);

        if (hasAuthorization(params)) {
            params.eventSlug = mEventSlug;

            List<Long> listLeadIds = new ArrayList<>();

            int total = listLeads.size();
            for (int i = 0; i < total; i++) {
                // Leads without a ralf id are left out, and when none remain no request is sent and
                // the sync moves on to the get step.
                if (listLeads.get(i).getRalfId() != 0)
                    listLeadIds.add(listLeads.get(i).getRalfId());
            }

            if (listLeadIds.size() > 0)
                params.request.deleteLeads(params.userId, listLeadIds, params.source, new DeleteLeadCallback(params, listLeads, this));
            else
                stepGet();
        }
    }

    /**
     * Last step of the chain. It uses team-scoped params and passes their lastUpdate value to the
     * request.
     */
    private void getLeads() {
        RequestParams params = RequestsManager.getRequestParamsForTeam("lead", mEventSlug);

        if (hasAuthorization(params)) {
            params.request.responseLead(params.userId, params.lastUpdate, params.source, new LeadCallback(params));
        }
    }
}
