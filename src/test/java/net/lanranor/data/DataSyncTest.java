/*
 * Runs the app's data layer against a local EventServer and checks both sides of each exchange.
 * Each test starts the main activity through start, which waits for the background syncs by
 * polling last_update, and may sign in first. It then triggers RequestsManager calls or manager
 * saves, waits with q for the expected rows in the app's SQLite database, and reads the server's
 * view back through api. offline swaps the lanranor.server system property between a port with no
 * listener and the live server, so changes made while offline stay marked unsynced until a later
 * sync. sServer is replaced before every test, so no test sees another test's writes.
 */
package net.lanranor.data;

import static net.lanranor.contentmanager.RequestsManager.*;
import static org.junit.Assert.*;

import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.*;

import java.io.InputStreamReader;
import java.net.*;
import java.util.*;

import net.lanranor.*;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.*;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.*;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.*;

import eventserver.EventServer;

import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** The data layer against the stand-in: syncs, each kind of RequestsManager call, paging, last update, errors. */
public class DataSyncTest extends AppTestCase {

    @Before
    public void freshServer() {
        // Restarting on port 0 gives every test a server with fresh sample data on a new free
        // port, and offline(false) then repoints the app there because the old URL no longer
        // answers.
        sServer.stop();
        sServer = EventServer.start(0);
        offline(false);
    }

    /** First column of the first row; "table WHERE ..." counts rows. */
    static long q(String sql, Object... args) {
        // Any text not starting with "SELECT" is taken as a table plus optional WHERE clause and
        // wrapped in a row count; for example, q("mail") runs "SELECT COUNT(*) FROM mail". The
        // check is case-sensitive.
        Cursor c = AppgradeDatabase.select(sql.startsWith("SELECT") ? sql : "SELECT COUNT(*) FROM " + sql, args);
        // A COUNT always yields a row, so the -1 only shows for full SELECTs that match nothing,
        // such as looking up the _id of a row that is not stored.
        long n = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return n;
    }

    /** Started and synced (14 types), then if asked signed in as Ana and synced (5 more). */
    static MainActivity start(boolean signedIn) throws Exception {
        MainActivity main = startMain();
        // Each content type gets a last_update row with a positive value once it is stored, so
        // waiting for the count avoids racing the startup sync.
        idleUntil(() -> q("last_update WHERE value > 0") == 14);
        if (signedIn) {
            signIn(main, "ana@example.org", "secret123");
            // The sign-in starts a second sync of the user's types, and waiting for 19 keeps tests
            // from reading user tables before they are filled.
            idleUntil(() -> q("last_update WHERE value > 0") == 19);
        }
        return main;
    }

    /** GET on the stand-in as the signed-in user. */
    static String api(String path) throws Exception {
        // Paths are relative to event "demo", the event of the sample data, for example
        // "user/1/note".
        URLConnection c = new URL(sServer.url() + "/api/v1_1/event/demo/" + path).openConnection();
        // The headers carry the same user id and pass hash the app stored at sign-in, read from
        // its "demo" shared preferences, so the server answers as it would to the app.
        c.setRequestProperty("Ralf-User-Id", User.getUserId());
        c.setRequestProperty("Ralf-Authorization", AppgradeApplication.getContext().getSharedPreferences("demo", 0)
                .getString(User.USER_AUTHORIZATION, ""));
        // The "\\A" delimiter makes the whole body one token, so next() returns the full reply.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Points the app at a port where nothing listens, or back at the stand-in. */
    static void offline(boolean off) {
        // Starting and immediately stopping a second server yields the URL of a port that was just
        // free and now has no listener, so the app's requests fail to connect.
        EventServer dead = EventServer.start(0);
        dead.stop();
        System.setProperty("lanranor.server", off ? dead.url() : sServer.url());
    }

    /**
     * The receiver adds each broadcast of this action to the returned list as it arrives, so
     * callers register before triggering the call and read the list after idling.
     */
    static List<Intent> listen(String action) {
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { got.add(intent); }
        }, new IntentFilter(action));
        return got;
    }

    static void delete(String from) {
        // The argument is a table name with an optional WHERE clause, for example "person WHERE
        // _id = 112", and the rows are removed straight through the app's database handle without
        // any sync.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + from);
    }

    static <T> T body(Class<T> type, String json) {
        // The bodies passed here use unquoted keys and single quotes, which Gson's fromJson
        // accepts because it parses leniently.
        return new Gson().fromJson(json, type);
    }

    static void tapSync(MainActivity main, int toast) throws Exception {
        // The sync button's outcome is only visible as a toast, so the wait ends when the latest
        // toast matches the given string resource, whether that is success or failure.
        content(main).getView().findViewById(R.id.buttonSync).performClick();
        idleUntil(() -> main.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Rows with sync = 0 in the bookmark, note and lead tables are local changes the server has
     * not yet acknowledged; tests wait for this count to reach zero.
     */
    static final String UNSYNCED = "SELECT COUNT(*) FROM (SELECT sync FROM bookmark UNION ALL SELECT sync FROM note"
            + " UNION ALL SELECT sync FROM lead) WHERE sync = 0";

    @Test
    public void startUpSyncStoresEveryContentTypeOfTheEvent() throws Exception {
        start(false);
        JsonObject demo = new JsonParser().parse(new InputStreamReader(EventServer.class.getResourceAsStream("sample-data.json"),
                "UTF-8")).getAsJsonObject().getAsJsonObject("events").getAsJsonObject("demo");
        // These 14 types are the ones start waits for. Each table's row count for the demo event
        // must equal the length of that type's array under events.demo in the server's
        // sample-data.json, and the type name as the assertion message shows which one differed.
        for (String type : "config menu company ongoing webview person entry product place category advertisement subevent hyperlink question".split(" ")) {
            assertEquals(type, demo.getAsJsonArray(type).size(), q(type + " WHERE event_slug = 'demo'"));
        }
    }

    @Test
    public void userBookmarksNotesLeadsAndMailSyncBothWaysAndLaterChangesGoAtOnce() throws Exception {
        MainActivity main = start(true);
        // Down: Ana's bookmarks and note, her team's lead and her mail came with the sign-in's sync.
        assertEquals(6, q("bookmark WHERE ralf_id IN (1302, 1303)") + q("note WHERE ralf_id = 1601") + q("lead WHERE ralf_id = 1501") + q("mail"));
        // Up: changes made offline go out with the profile's "Sync now".
        offline(true);
        // With the app offline, the rating, note and lead are saved locally with sync = 0, so
        // UNSYNCED counts them.
        BookmarkManager.saveActionAsync(Company.retrieveData(203), "rating", "Good", 4, 1);
        Note note = new Note();
        note.setInfo("Call back");
        NoteManager.saveNote(note);
        Lead lead = new Lead();
        lead.setPhone("+351 910");
        lead.setEmail("dora@delta.example");
        LeadManager.save(lead);
        // Being back online sends nothing by itself; the sync button pushes the pending rows, and
        // UNSYNCED reaching zero shows each one was acknowledged.
        offline(false);
        tapSync(main, R.string.login_sync_success);
        idleUntil(() -> q(UNSYNCED) == 0);
        // The server's copies are read from the user's bookmark and note lists and the team's lead
        // list.
        assertTrue(api("user/1/bookmark").contains("\"info\":\"Good\"") && api("user/1/note").contains("\"info\":\"Call back\""));
        assertTrue(api("team/1/lead").contains("\"phone\":\"+351 910\",\"email\":\"dora@delta.example\""));
        // Online, changes and deletions go out at once.
        Company company = Company.retrieveData(203);
        // Online, these saves are sent without pressing sync, and the same wait on UNSYNCED covers
        // them.
        BookmarkManager.saveActionAsync(company, "rating", "Better", 5, 1);
        Note edited = Note.retrieveNoteDetail(note.getId());
        edited.setInfo("Second");
        NoteManager.saveNote(edited);
        Lead saved = Lead.retrieveData(lead.getId());
        saved.setJobTitle("Buyer");
        LeadManager.save(saved);
        idleUntil(() -> q(UNSYNCED) == 0);
        assertTrue(api("user/1/bookmark").contains("\"info\":\"Better\"") && api("user/1/note").contains("\"info\":\"Second\""));
        assertTrue(api("team/1/lead").contains("\"job_title\":\"Buyer\""));
        // Saving the rating with an empty value and zero counts is expected to remove the
        // bookmark, just as deleteNote and deleteLead remove their rows; the wait ends only when
        // all three local rows are gone.
        BookmarkManager.saveActionAsync(company, "rating", "", 0, 0);
        NoteManager.deleteNote(edited);
        LeadManager.delete(saved);
        idleUntil(() -> q("bookmark WHERE link = '203'") + q("note WHERE _id = ?", note.getId()) + q("lead WHERE _id = ?", lead.getId()) == 0);
        // On the server a deleted note stays listed under its server id with active 0 rather than
        // vanishing.
        assertTrue(api("user/1/note").contains("\"id\":" + edited.getRalfId() + ",\"active\":0"));
    }

    @Test
    public void eventReadsStoreTheReplyAndA404StoresNothing() throws Exception {
        start(true);
        // Removing person 112 first means the later name check can only pass if getSinglePerson
        // stored the reply.
        delete("person WHERE _id = 112");
        getSinglePerson(112, "demo");
        getPersonHyperlinks(111, "demo");
        getParticipantSchedule(121);
        getBookmarkByEntityId("entry", 701);
        getBookmarkCount("entry", 701, 0);
        getBookmarkCount("entry", 702, 0);
        // The six counts are summed, so the wait ends only once every read has stored its rows.
        // The agenda row's start date must equal the start_time of mail 1402, read through time.
        idleUntil(() -> q("person WHERE _id = 112 AND name = 'John Doe'") + q("hyperlink WHERE _id = 1101 AND link = 111")
                + q("participant_agenda WHERE person_id = 121 AND startdate = ?", time("mail", "1402", "start_time")) + q("bookmark WHERE ralf_id IN (1301, 1302)")
                + q("bookmark_count WHERE link = '701' AND count = 1") + q("bookmark_count WHERE link = '702' AND count = 0") == 9);
        // Once Ana cancels her only meeting the stand-in answers 404 for her schedule: no busy slot stays stored.
        replyMeeting(body(MeetingResponse.class, "{id:1402,status:3}"));
        // Waiting for the stored status ensures the reply has been handled before the schedule is
        // asked for again.
        idleUntil(() -> q("SELECT status FROM mail WHERE _id = 1402") == 3);
        getParticipantSchedule(121);
        // The second schedule read must clear the stored busy slot instead of keeping the old one.
        idleUntil(() -> q("participant_agenda") == 0);
    }

    @Test
    public void mailCallsReachTheStandInAndAreStored() throws Exception {
        start(true);
        // The shared prefix addresses each mail to person 122; each call appends its own type and
        // name so the three mails can be found by name.
        String mail = "{to_person:122,type:'";
        sendMessage(body(CreateMail.class, mail + "message',name:'M1'}"));
        sendMeeting(body(CreateMail.class, mail + "meeting',name:'M2'}"));
        createAppointment(body(CreateMail.class, mail + "appointment',name:'M3'}"));
        replyMeeting(body(MeetingResponse.class, "{id:1402,status:2}"));
        markMailAsRead(1401);
        // The three new mails and the updated mail 1402 give the total of 4.
        idleUntil(() -> q("mail WHERE name IN ('M1', 'M2', 'M3')") + q("mail WHERE _id = 1402 AND status = 2") == 4);
        // The appointment's local _id is used both to delete it and to find it in the server's
        // mail list.
        long appointment = q("SELECT _id FROM mail WHERE name = 'M3'");
        deleteAppointment(appointment);
        // Deleting an appointment keeps the local row and flags it active = 0, unlike entries and
        // questions, which are removed outright.
        idleUntil(() -> q("mail WHERE name = 'M3' AND active = 0") == 1);
        String mails = api("user/1/mail");
        // In the pattern, [^}]* keeps the match inside one JSON object, so the read date must be a
        // number starting with a nonzero digit in the same object as id 1401.
        assertTrue(mails.matches(".*\"id\":1401,[^}]*\"read_date\":[1-9].*") && mails.matches(".*\"id\":1402,[^}]*\"status\":2.*"));
        assertTrue(mails.contains("\"name\":\"M1\"") && mails.contains("\"name\":\"M2\"") && mails.contains("\"id\":" + appointment + ",\"active\":0"));
    }

    @Test
    public void postsAndQuestionsReachTheStandInAndAreStored() throws Exception {
        start(true);
        postTimeline("Hello all", "", "");
        postQuestion(body(CreateQuestion.class, "{info:'Recorded?'}"));
        updateStatusQuestion(body(UpdateQuestion.class, "{id:1201,status:2}"));
        // Each of the three counts must reach 1: the new post, the new question and question 1201
        // with its updated status.
        idleUntil(() -> q("entry WHERE info = 'Hello all'") + q("question WHERE info = 'Recorded?'")
                + q("question WHERE _id = 1201 AND status = 2") == 3);
        long entry = q("SELECT _id FROM entry WHERE info = 'Hello all'");
        long asked = q("SELECT _id FROM question WHERE info = 'Recorded?'");
        // Deletes take lists of local ids, here one each.
        deleteEntry(Arrays.asList(entry));
        deleteQuestion(Arrays.asList(asked));
        idleUntil(() -> q("entry WHERE _id = ?", entry) + q("question WHERE _id = ?", asked) == 0);
        // The pattern requires question 1201's object, with its status, to come before the deleted
        // question in the server's reply.
        assertTrue(api("question").matches(".*\"id\":1201,[^}]*\"status\":2.*\"id\":" + asked + ",\"active\":0.*")
                && api("entry").contains("\"id\":" + entry + ",\"active\":0"));
    }

    @Test
    public void imageUploadsAndRecoveryReachThePassportStandIn() throws Exception {
        start(true);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Receivers are registered before the uploads so no broadcast can arrive unseen.
        List<Intent> uploaded = listen("UPLOAD_IMAGE");
        List<Intent> recovery = listen("SEND_RECOVERY");
        uploadImage(bitmap, "person", 121L);
        uploadImage(bitmap);
        uploadLeadImage(bitmap, 1501);
        sendPasswordRecovery("ana@example.org", "demo");
        // The attachment is linked by the lead's local _id, looked up here from its server id
        // 1501.
        long lead = q("SELECT _id FROM lead WHERE ralf_id = 1501");
        // The four terms are summed, so the wait ends once the person's photo and the lead's
        // attachment both point at server file URLs and the broadcasts have come in.
        idleUntil(() -> q("person WHERE _id = 121 AND photo LIKE 'http%/files/%'") + uploaded.size() + recovery.size()
                + q("attachment WHERE mode = 'lead' AND link = ? AND sync = 1 AND source LIKE 'http%/files/%'", lead) == 4);
        // The first upload broadcast must carry a URL under the server's /files/, the team's lead
        // list on the server must include a file URL, and the recovery broadcast must report
        // success.
        assertTrue(uploaded.get(0).getStringExtra("image").startsWith(sServer.url() + "/files/") && api("team/1/lead").contains("/files/")
                && recovery.get(0).getBooleanExtra("recovery_success", false));
    }

    @Test
    public void contentComesPageByPageAndOnlyWhatChangedSinceLastUpdate() throws Exception {
        start(true);
        // Paging: one person a page; the callback asks for the next page until all four are stored.
        delete("person");
        // The request is built by hand rather than through a sync so that the page size can be
        // set; the client's 100 and the true flag are passed as RestManager and RequestParams take
        // them.
        RequestParams p = new RequestParams((RalfRequest) RestManager.createClient("https://api.example/api/v1_1/event/demo",
                RalfRequest.class, 100), "person", true);
        p.rpp = 1;
        // With lastUpdate at 0, no earlier update time limits the pages, so all four people are
        // expected back.
        p.lastUpdate = 0;
        p.request.responsePerson(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, new PersonCallback(p));
        idleUntil(() -> q("person") == 4);
        // last_update: an event update brings back what changed since (the new question), nothing else.
        postQuestion(body(CreateQuestion.class, "{info:'New'}"));
        // The sample question plus the new one make 2.
        idleUntil(() -> q("question") == 2);
        // Clearing both tables locally means only what the update fetches can reappear: the new
        // question counts as changed, and none of the companies do.
        delete("question");
        delete("company");
        List<Intent> done = listen("UPDATE_DONE");
        // Starting EventContentManager runs an event update, which ends with the UPDATE_DONE
        // broadcast this listener counts.
        AppgradeApplication.getContext().startService(new Intent(AppgradeApplication.getContext(), EventContentManager.class));
        idleUntil(() -> done.size() == 1);
        assertEquals(1, q("question WHERE info = 'New'"));
        // A total of 1 shows that neither the older question nor any company came back.
        assertEquals(1, q("question") + q("company"));
    }

    @Test
    public void aPassHashTheServerRefusesFailsTheSync() throws Exception {
        MainActivity main = start(true);
        // The last sync date is read before the failing sync so the test can show it is left
        // unchanged.
        long lastSync = User.getLastSyncDate();
        // commit writes synchronously, so the sync started next already sends the value the server
        // refuses.
        main.getSharedPreferences("demo", 0).edit().putString(User.USER_AUTHORIZATION, "revoked").commit();
        tapSync(main, R.string.login_sync_failure);
        assertEquals(lastSync, User.getLastSyncDate());
    }
}
