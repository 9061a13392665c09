/*
 * Builds and sends the app's REST calls for the current event and user, and hands each result to a
 * callback object. Most public methods get a RequestParams that holds a RalfRequest client and,
 * for user-scoped calls, a user id. They copy a model's fields into a request body, usually
 * wrapped in a one-element list, and pass it with a matching callback to a RalfRequest method.
 * Clients point at either the event API, whose base path ends with an event slug, or the auth
 * service used for image uploads and password recovery. User-scoped helpers return null when no id
 * is stored, and hasAuthorization turns that null into skipping the call, so nothing is sent and
 * no callback runs. The class keeps no state of its own; shared data comes only from User,
 * AppgradeApplication, PassportToken and the database singleton.
 */
package net.lanranor.contentmanager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadImageCallback;
import net.lanranor.contentmanager.callback.delete.DeleteNoteCallback;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.get.MailCallback;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonCallback;
import net.lanranor.contentmanager.callback.get.SinglePersonHyperlinksCallback;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkSyncCallback;
import net.lanranor.contentmanager.callback.post.CreateEntryCallback;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.CreateLeadCallback;
import net.lanranor.contentmanager.callback.post.CreateMailCallback;
import net.lanranor.contentmanager.callback.post.CreateNoteCallback;
import net.lanranor.contentmanager.callback.post.CreateQuestionCallback;
import net.lanranor.contentmanager.callback.post.LeadImageCallback;
import net.lanranor.contentmanager.callback.post.NoteImageCallback;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.Image;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.put.CreateLeadImageCallback;
import net.lanranor.contentmanager.callback.put.ReadMailCallback;
import net.lanranor.contentmanager.callback.put.UpdateStatusQuestionCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.PassportToken;

import retrofit.mime.TypedFile;

/**
 * Only static methods and no fields, so every call builds a fresh client and RequestParams;
 * nothing is cached between requests.
 */
public class RequestsManager {

    /**
     * Request questions, then persons
     */
    public static void getQuestions() {
        // The type "question" and the current event's client go into params, and responseQuestion
        // reads type, lastUpdate, language and source back out of them.
        RequestParams params = new RequestParams(createRequest(), "question", false);
        params.request.responseQuestion(params.type, params.lastUpdate, params.language, params.source, new QuestionCallback(params));
        // Called straight after the questions call is handed to Retrofit with a callback, so the
        // persons request is started without waiting for the questions response.
        getPersons();
    }

    public static void getPersons() {
        // The only request here built with the true flag, and the only one that also passes
        // params.page and params.rpp.
        RequestParams params = new RequestParams(createRequest(), "person", true);
        params.request.responsePerson(params.type, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PersonCallback(params));
    }

    public static void getMails() {
        // Uses the slug of the event that is current at the time of the call.
        getMails(AppgradeApplication.getCurrentEventSlug());
    }

    public static void getMails(String eventSlug) {
        // Uses the slug-specific user lookup, so a user with no stored id for that event gets null
        // and no mail request goes out.
        RequestParams params = getRequestParamsForUser("mail", eventSlug);

        if (hasAuthorization(params)) {
            params.request.responseMail(params.userId, params.lastUpdate, params.source, new MailCallback(params));
        }
    }

    public static void getSinglePerson(long id, String eventSlug) {
        // No user id is needed, so there is no authorization check; the slug is passed both to the
        // client and to RequestParams.
        RequestParams params = new RequestParams(createRequest(eventSlug), eventSlug, "person", false);
        params.request.getSinglePerson(id, new SinglePersonCallback(params));
    }

    public static void getPersonHyperlinks(long id, String eventSlug) {
        // Local person hyperlinks for this id and event are deleted before the request is sent,
        // not from the callback.
        AppgradeDatabase.getInstance().deleteHyperlink("person", id, eventSlug);
        RequestParams params = new RequestParams(createRequest(eventSlug), eventSlug, "person", false);
        params.request.getSinglePersonExtended(id, new SinglePersonHyperlinksCallback(params));
    }

    public static void markMailAsRead(long messageId) {
        // Uses the current user with an empty type; null means no user id is stored.
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            params.request.readMessage(params.userId, messageId, true, params.source, new ReadMailCallback());
        }
    }

    public static void replyMeeting(MeetingResponse meeting) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // The endpoint takes a list, so the single response is wrapped; the callback also
            // receives the original object.
            ArrayList<MeetingResponse> arrayMeeting = new ArrayList<MeetingResponse>();
            arrayMeeting.add(meeting);
            params.request.replyMeeting(params.userId, arrayMeeting, params.source, new ReplyMeetingCallback(params, meeting));
        }
    }

    public static void deleteBookmarkSync(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // Sends the same request as deleteBookmark; only the callback class differs, so any
            // difference in follow-up handling comes from DeleteBookmarkSyncCallback.
            params.request.deleteBookmark(params.userId, bookmark.getRalfId(), params.source, new DeleteBookmarkSyncCallback(params));
        }
    }

    public static void deleteBookmark(Bookmark bookmark) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            params.request.deleteBookmark(params.userId, bookmark.getRalfId(), params.source, new DeleteBookmarkCallback(params));
        }
    }

    public static void createBookmark(Bookmark bookmark) {
        // TextUtils.isEmpty is true for null or "", so equals is only reached with a non-null
        // link. A link of "" or "0" means nothing is sent and no callback runs.
        if ((!TextUtils.isEmpty(bookmark.getLink())) && (!bookmark.getLink().equals("0"))){
            RequestParams params = getRequestParamsForUser();
            if (hasAuthorization(params)) {
                // No id is set on the create body, unlike updateBookmark, which copies getRalfId
                // into id.
                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> createdBookmarks = new ArrayList<CreateBookmark>();
                createdBookmarks.add(createBookmark);

                // The callback receives the local model in a list that matches the one-element
                // request list, position for position.
                ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
                bookmarks.add(bookmark);

                params.request.createBookmark(params.userId, createdBookmarks, params.source, new CreateBookmarkCallback(params, bookmarks));
            }
        }
    }

    public static void updateBookmark(Bookmark bookmark){
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // The update body carries the remote id but, unlike the create body, no from_person
            // field.
            UpdateBookmark updateBookmark = new UpdateBookmark();
            updateBookmark.id = bookmark.getRalfId();
            updateBookmark.name = bookmark.getName();
            updateBookmark.info = bookmark.getInfo();
            updateBookmark.type = bookmark.getType();
            updateBookmark.mode = bookmark.getMode();
            updateBookmark.link = bookmark.getLink();
            updateBookmark.value = bookmark.getValue();
            updateBookmark.pub_date = bookmark.getPubDate();

            ArrayList<UpdateBookmark> updateBookmarks = new ArrayList<UpdateBookmark>();
            updateBookmarks.add(updateBookmark);

            ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
            bookmarks.add(bookmark);

            // Create and update share CreateBookmarkCallback, so the same handling runs for both
            // responses.
            params.request.updateBookmark(params.userId, updateBookmarks, params.source, new CreateBookmarkCallback(params, bookmarks));
        }
    }

    public static void createBookmarkSync(Bookmark bookmark) {
        // Same link guard as createBookmark: a null, empty or "0" link sends nothing.
        if ((!TextUtils.isEmpty(bookmark.getLink())) && (!bookmark.getLink().equals("0"))){
            RequestParams params = getRequestParamsForUser();
            if (hasAuthorization(params)) {
                CreateBookmark createBookmark = new CreateBookmark();
                createBookmark.name = bookmark.getName();
                createBookmark.info = bookmark.getInfo();
                createBookmark.type = bookmark.getType();
                createBookmark.mode = bookmark.getMode();
                createBookmark.link = bookmark.getLink();
                createBookmark.value = bookmark.getValue();
                createBookmark.from_person = bookmark.getFromPerson();
                createBookmark.pub_date = bookmark.getPubDate();

                ArrayList<CreateBookmark> createdBookmarks = new ArrayList<CreateBookmark>();
                createdBookmarks.add(createBookmark);

                ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
                bookmarks.add(bookmark);

                // Differs from createBookmark only in the callback, which here receives the single
                // bookmark rather than a list.
                params.request.createBookmark(params.userId, createdBookmarks, params.source, new CreateBookmarkSyncCallback(params, bookmark));
            }
        }
    }

    public static void sendMeeting(CreateMail message) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // sendMeeting, createAppointment and sendMessage build the same one-element CreateMail
            // list and use CreateMailCallback; only the RalfRequest endpoint differs.
            ArrayList<CreateMail> arrayMail = new ArrayList<CreateMail>();
            arrayMail.add(message);
            params.request.createMeeting(params.userId, arrayMail, params.source, new CreateMailCallback(params, message));
        }
    }

    public static void createAppointment(CreateMail message) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<CreateMail>();
            arrayMail.add(message);
            params.request.createAppointment(params.userId, arrayMail, params.source, new CreateMailCallback(params, message));
        }
    }

    public static void deleteAppointment(long appointment_id) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // The callback is given the appointment id as well as params.
            params.request.deleteAppointment(params.userId, appointment_id, params.source, new DeleteAppointmentCallback(params, appointment_id));
        }
    }

    public static void sendMessage(CreateMail message) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            ArrayList<CreateMail> arrayMail = new ArrayList<CreateMail>();
            arrayMail.add(message);
            params.request.createMessage(params.userId, arrayMail, params.source, new CreateMailCallback(params, message));
        }
    }

    public static void getBookmarkCount(String entityName, long entityId, int position) {
        // Not user-scoped: there is no id lookup or authorization check. The constructor used here
        // takes no type, so params.type is set afterwards to the entity name. The fixed filter
        // string and the position are the only other inputs; position goes only to the callback.
        RequestParams params = new RequestParams(createRequest(), false);
        params.type = entityName;
        params.request.responseEntityBookmarkCount(entityName, entityId, "active>0", new BookmarkCountCallback(params, entityId, position));
    }

    /**
     * Create RequestParams based on given parameters
     * ----------------------------------------------------------------
     */

    /*
        Create RequestParams object for a user request.
        @param type - value to associate with params.type
    */
    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {
        // Needs a non-empty user id stored for the given slug; otherwise returns null, which
        // callers treat as "skip the request". Example: getMails("x") for an event with no stored
        // id returns null here, so nothing is sent.
        RequestParams params;
        if (!TextUtils.isEmpty(User.getUserId(eventSlug))) {
            // Builds the same base path and client as createRequest(eventSlug), with the same
            // value 100 passed as the client's third argument.
            String apiEndPoint = "https://api.example/api/v1_1/event/" + eventSlug;

            RalfRequest ralfRequest = (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 100);
            params = new RequestParams(ralfRequest, eventSlug, type, false);

            // The user id is read again rather than reused from the emptiness check, and eventSlug
            // is set on params in addition to being passed to the constructor.
            params.userId = User.getUserId(eventSlug);
            params.eventSlug = eventSlug;
        } else {
            params = null;
        }
        return params;
    }

    /*
        Create RequestParams object when calling requests for a team
        @param eventSlug
    */
    public static RequestParams getRequestParamsForTeam(String type, String eventSlug) {
        RequestParams params;
        // A team id of 0 means no team is stored, and null is returned.
        long teamId = User.getTeamId(eventSlug);

        if (teamId != 0) {
            String apiEndPoint = "https://api.example/api/v1_1/event/" + eventSlug;

            RalfRequest ralfRequest = (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 100);
            params = new RequestParams(ralfRequest, eventSlug, type, false);
            // The team id is stored as text in userId, for example 42 becomes "42". Any
            // RalfRequest method that takes params.userId then receives the team id in that slot.
            params.userId = String.valueOf(teamId);
            params.eventSlug = eventSlug;
        } else {
            params = null;
        }

        return params;
    }

    /**
     Create RequestParams object
     */
    public static RequestParams getRequestParamsForUser() {
        // Delegates with an empty type, so params.type is "" for these user calls.
        return getRequestParamsForUser("");
    }

    /*
        @param type value to associate with params.type
    */
    private static RequestParams getRequestParamsForUser(String type) {
        RequestParams params;
        // Uses the user id that is not tied to a slug, while createRequest() targets the current
        // event's slug.
        if(!TextUtils.isEmpty(User.getUserId())) {
            params = new RequestParams(createRequest(), type, false);
            params.userId = User.getUserId();
        } else {
            params = null;
        }

        return params;
    }

    /*
        Create RequestParams with RalfRequest for passport domain
    */
    private static RequestParams getPassportRequestParamsForUser() {
        RequestParams params;

        if(!TextUtils.isEmpty(User.getUserId())) {
            // Builds an auth-service client with 40 as its timeout and no type, for the image
            // upload methods.
            params = new RequestParams(createPassportRequest(40), false);
            params.userId = User.getUserId();
        } else {
            params = null;
        }

        return params;
    }

    private static boolean hasAuthorization(RequestParams params) {
        // Only checks that a user-scoped RequestParams was built, which happens only when a user
        // or team id was found; no token or credential is checked here.
        if(params == null){
            return false;
        }
        return true;
    }

    /**
     * Create different RalfRequest objects based on domain
     */
    private static RalfRequest createPassportRequest(int requestTimeout) {
        // The caller picks the timeout: image uploads pass 40 and password recovery passes 20.
        return (RalfRequest) RestManager.createClient("https://auth-service.example/", RalfRequest.class, requestTimeout);
    }

    private static RalfRequest createRequest() {
        // Resolved at call time, so switching the current event changes which base path later
        // requests use.
        return createRequest(AppgradeApplication.getCurrentEventSlug());
    }

    private static RalfRequest createRequest(String eventSlug) {
        // String concatenation turns a null slug into the text "null" in the path instead of
        // throwing.
        String apiEndPoint = "https://api.example/api/v1_1/event/" + eventSlug;
        return (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 100);
    }

    public static void getParticipantSchedule(long participantId) {
        // Not user-scoped, so it is sent even when no user id is stored; participantId also goes
        // to the callback.
        RequestParams params = new RequestParams(createRequest(), false);
        params.request.getParticipantSchedule(participantId, params.source, new ParticipantScheduleCallback(params, participantId));
    }

    public static void postTimeline(String post, String attachmentImage, String attachmentThumbnail) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            CreateEntry createEntry = new CreateEntry();
            // Timeline posts use the fixed type "person_post" with empty name, mode and link. The
            // author comes from User.getParticipantId, not from params.userId.
            createEntry.type = "person_post";
            createEntry.info = post;
            createEntry.name = "";
            createEntry.mode = "";
            createEntry.link = "";
            createEntry.from_person = User.getParticipantId();

            // An attachment is added only when an image URL is given; the thumbnail is then copied
            // as is, even if it is null or empty.
            if (!TextUtils.isEmpty(attachmentImage)) {
                CreateAttachment attachment = new CreateAttachment();
                // singletonList is immutable, so it is copied into an ArrayList to match the
                // attachment's list fields.
                attachment.image = new ArrayList<String>(Collections.singletonList(attachmentImage));
                attachment.thumbnail = new ArrayList<String>(Collections.singletonList(attachmentThumbnail));
                createEntry.attachment = attachment;
            }

            ArrayList<CreateEntry> arrayEntry = new ArrayList<CreateEntry>();
            arrayEntry.add(createEntry);
            // The callback is given the same CreateEntry object that was sent.
            params.request.createEntry(params.userId, arrayEntry, params.source, new CreateEntryCallback(params, createEntry));
        }
    }

    public static void deleteEntry(List<Long> entriesId) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // The caller's id list is sent as is and the same list object goes to the callback; an
            // empty list is still sent.
            params.request.deleteEntry(params.userId, entriesId, params.source, new DeleteEntryCallback(params, entriesId));
        }
    }

    public static void deleteQuestion(List<Long> questionsId) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)){
            // The caller's question id list goes both to the request and to the callback.
            params.request.deleteQuestion(params.userId, questionsId, params.source, new DeleteQuestionCallback(params, questionsId));
        }
    }

    public static void updateStatusQuestion(UpdateQuestion question) {

        // The list is built before the authorization check, so it is created even when no request
        // is sent.
        List<UpdateQuestion> questions= new ArrayList<UpdateQuestion>();
        questions.add(question);

        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)){
            params.request.updateStatusQuestion(params.userId, questions, params.source,
                    new UpdateStatusQuestionCallback(params, questions));
        }

    }

    public static void uploadImage(Bitmap bitmap, String entity, Long entity_id) {
        // The bitmap is written to a file and sent as PNG before the authorization check, so the
        // file is created even when no upload happens.
        File fileImage = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", fileImage);

        // The token is taken from PassportToken with an empty argument; the language and the
        // return-size name are fixed literals.
        String token = PassportToken.getPassportToken("");
        String language = "bb";
        String imageSizeToReturn = "thumbnail";

        Image image = new Image();
        // Every upload here asks for a cropped 640x640 image and a cropped 104x104 thumbnail.
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumbnail;
        RequestParams params = getPassportRequestParamsForUser();
        if (hasAuthorization(params)) {
            // Only "person", "note" and "lead" send anything; any other entity silently sends
            // nothing. A null entity throws NullPointerException, because a switch on a String
            // calls hashCode.
            switch (entity){
                case "person":
                    params.request.personImage(photoTypedFile, language, imageSizeToReturn, body, entity, entity_id, token, new PersonImageCallback(params));
                    break;
                case "note":
                    // The note and lead callbacks receive the entity id and the bitmap, while the
                    // person callback receives only params.
                    params.request.noteImage(photoTypedFile, language, imageSizeToReturn, body, entity, entity_id, token, new NoteImageCallback(params, entity_id, bitmap));
                    break;
                case "lead":
                    params.request.leadImage(photoTypedFile, language, imageSizeToReturn, body, entity, entity_id, token, new LeadImageCallback(params, entity_id, bitmap));
                    break;
            }
        }
    }


    public static void uploadImage(Bitmap bitmap) {
        File fileImage = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", fileImage);

        String token = PassportToken.getPassportToken("");
        String language = "bb";
        String imageSizeToReturn = "thumbnail";

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumbnail;
        RequestParams params = getPassportRequestParamsForUser();
        if (hasAuthorization(params)) {
            // Uses the same file, token and size setup as the entity upload, but the callback gets
            // only the bitmap, not params.
            params.request.uploadImage(photoTypedFile, language, imageSizeToReturn, body, token, new UploadImageCallback(bitmap));
        }
    }


    public static void uploadLeadImage(Bitmap bitmap, long leadId) {
        File fileImage = BitmapUtils.bitmapToFile(bitmap);
        TypedFile photoTypedFile = new TypedFile("image/png", fileImage);

        String token = PassportToken.getPassportToken("");
        String language = "bb";
        String imageSizeToReturn = "thumbnail";

        Image image = new Image();
        image.height = 640;
        image.width = 640;
        image.crop = true;

        Image thumbnail = new Image();
        thumbnail.height = 104;
        thumbnail.width = 104;
        thumbnail.crop = true;

        UploadImageBody body = new UploadImageBody();
        body.image = image;
        body.thumbnail = thumbnail;
        RequestParams params = getPassportRequestParamsForUser();
        if (hasAuthorization(params)) {
            // The lead id is not part of the request; it goes only to UploadLeadImageCallback with
            // the bitmap.
            params.request.uploadLeadImage(photoTypedFile, language, imageSizeToReturn, body, token, new UploadLeadImageCallback(bitmap, leadId));
        }
    }

    public static void deleteLeadImage(long lead_id, String image, String thumbnail) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            // Only the lead id is sent; the image and thumbnail strings go to the callback and not
            // to the server.
            params.request.deleteLeadImage(params.userId, lead_id, params.source, new DeleteLeadImageCallback(params, lead_id, image, thumbnail));
        }
    }

    public static void createOrUpdateLeadImage(long leadId, String attachmentImage, String attachmentThumbnail) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)) {
            UpdateImageLead createLeadImage = new UpdateImageLead();
            // The body carries only the lead id, plus an attachment when an image URL is given.
            createLeadImage.id = leadId;

            // With an empty or null image URL no attachment is assigned here, and the body still
            // goes out with just the id.
            if (!TextUtils.isEmpty(attachmentImage)) {
                CreateAttachment attachment = new CreateAttachment();
                attachment.image = new ArrayList<String>(Collections.singletonList(attachmentImage));
                attachment.thumbnail = new ArrayList<String>(Collections.singletonList(attachmentThumbnail));
                createLeadImage.attachment = attachment;
            }

            ArrayList<UpdateImageLead> arrayLeadImage = new ArrayList<UpdateImageLead>();
            arrayLeadImage.add(createLeadImage);
            params.request.updateLeadImage(params.userId, arrayLeadImage, params.source, new CreateLeadImageCallback(params, createLeadImage));
        }
    }


    public static void sendPasswordRecovery(String email, String eventSlug) {
        // Not user-scoped and uses no RequestParams: it runs whether or not a user id is stored,
        // with a timeout of 20.
        RalfRequest passportRequest = RequestsManager.createPassportRequest(20);
        passportRequest.sendRecovery(
                email,
                PassportToken.getPassportToken("", eventSlug),
                new SendPasswordRecoveryCallback());
    }

    public static void createOrUpdateNote(Note note) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<Note>();
            arrayNote.add(note);

            ArrayList<CreateNote> arrayCreateNote = new ArrayList<CreateNote>();
            CreateNote createNote = new CreateNote();
            // A remote id of 0 is sent as id 0 and also picks the create endpoint below.
            createNote.id = note.getRalfId();
            createNote.name = note.getName();
            createNote.info = note.getInfo();
            createNote.pub_date = note.getPubDate();
            // A missing "company" association becomes an empty list rather than null.
            createNote.company = note.getAssocHashMap().get("company") != null ? note.getAssocHashMap().get("company") : new ArrayList<Long>();
            arrayCreateNote.add(createNote);

            // Example: a note never synced has getRalfId() == 0 and goes to createNote; one with
            // id 17 goes to updateNote. Both use CreateNoteCallback with the local note.
            if (note.getRalfId() == 0) {
                params.request.createNote(params.userId, arrayCreateNote, params.source, new CreateNoteCallback(params, arrayNote));
            } else {
                params.request.updateNote(params.userId, arrayCreateNote, params.source, new CreateNoteCallback(params, arrayNote));
            }
        }
    }


    public static void createOrUpdateLead(Lead lead) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Lead> arrayLead = new ArrayList<Lead>();
            arrayLead.add(lead);

            ArrayList<CreateLead> createLeads = new ArrayList<>();
            CreateLead createLead = new CreateLead();
            // The whole local lead is copied into one body that serves both create and update.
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
            createLeads.add(createLead);

            // Same id rule as notes: 0 means create, any other value means update, and both use
            // CreateLeadCallback.
            if (lead.getRalfId() == 0) {
                params.request.createLead(params.userId, createLeads, params.source, new CreateLeadCallback(params, arrayLead));
            } else {
                params.request.updateLead(params.userId, createLeads, params.source, new CreateLeadCallback(params, arrayLead));
            }
        }
    }

    public static void deleteNote(Note note) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Note> arrayNote = new ArrayList<Note>();
            arrayNote.add(note);
            // The remote id is sent without a check for 0, and the callback receives the local
            // note in a list.
            params.request.deleteNote(params.userId, note.getRalfId(), params.source, new DeleteNoteCallback(params, arrayNote));
        }
    }

    public static void deleteLead(Lead lead) {
        RequestParams params = RequestsManager.getRequestParamsForUser();
        if (RequestsManager.hasAuthorization(params)) {
            ArrayList<Lead> leads = new ArrayList<Lead>();
            leads.add(lead);
            // The remote id is sent without a check for 0, and the callback receives the local
            // lead in a list.
            params.request.deleteLead(params.userId, lead.getRalfId(), params.source, new DeleteLeadCallback(params, leads));
        }
    }

    public static void getBookmarkByEntityId(String entityName, long entityId) {
        RequestParams params = new RequestParams(createRequest(), false);
        // Not user-scoped: this bookmark lookup uses the current event's client and needs no user
        // id.
        params.request.responseEntityBookmark(entityName, entityId, params.source, new BookmarkCallback(params));
    }

    public static void createFeedback(CreateFeedback feedback) {
        // Feedback is sent with no user id and no authorization check, and its callback is given
        // neither params nor the feedback.
        RequestParams params = new RequestParams(createRequest(), false);
        ArrayList<CreateFeedback> arrayFeedback = new ArrayList<>();
        arrayFeedback.add(feedback);
        params.request.createFeedback(arrayFeedback, params.source, new CreateFeedbackCallback());
    }

    public static void postQuestion(CreateQuestion createQuestion) {
        RequestParams params = getRequestParamsForUser();
        if (hasAuthorization(params)){
            ArrayList<CreateQuestion> arrayQuestion = new ArrayList<CreateQuestion>();
            arrayQuestion.add(createQuestion);
            // The callback is given the CreateQuestion object that was sent.
            params.request.createQuestion(params.userId, arrayQuestion, params.source, new CreateQuestionCallback(params, createQuestion));
        }
    }
}
