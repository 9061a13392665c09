/*
 * Server calls as a Retrofit 1 interface: each method returns void, runs asynchronously and hands
 * the parsed reply or the error to its Callback. Paths are relative to the base URL of the
 * RestAdapter that builds the implementation, and @Query values are appended in parameter order.
 * The many response* methods share GET /{type}. The caller's type string picks the resource, while
 * the method only picks the Raw* class the reply is parsed into, so the two must agree. User and
 * team calls put their id in the path, and most changes send their data as a JSON array body.
 */
package net.lanranor.contentmanager;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.callback.get.jsonresponse.PersonHyperlinks;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateBookmark;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateNote;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.contentmanager.callback.post.jsonbody.UploadImageBody;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateBookmark;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.model.ralf.*;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * The REST API. Event calls are relative to {host}/api/v1_1/event/{slug}, passport calls (uploads,
 * recovery) to the auth service. Content GETs reply {"content":[...],"page","pages","last_update"};
 * most changes reply the list of the server ids concerned.
 */
public interface RalfRequest {

	// Event content, GET /{type}; the paged form adds page (from 1) and rpp.
	@GET("/{type}")
	void responseHyperlink(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawHyperlink>> cb);

	/**
	 * Unpaged twin of the call above, with the same path and reply type but no page or rpp. For
	 * type t, lastUpdate 0, language "en" and source s it sends GET
	 * /t?last_update=0&language=en&source=s.
	 */
	@GET("/{type}")
	void responseHyperlink(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawHyperlink>> cb);

	/**
	 * Same path as the hyperlink calls; only the reply type, RawWebView, differs. page and rpp are
	 * primitive ints, so they are always sent, 0 included.
	 */
	@GET("/{type}")
	void responseWebView(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawWebView>> cb);

	/**
	 * Unpaged: last_update, language and source only.
	 */
	@GET("/{type}")
	void responseWebView(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawWebView>> cb);

	/**
	 * Paged categories, parsed into RawCategory items; the reply's page and pages fields let the
	 * caller decide whether to ask for page + 1.
	 */
	@GET("/{type}")
	void responseCategory(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawCategory>> cb);

	/**
	 * Unpaged categories; a reply of another shape fails in the converter and reaches the
	 * callback's failure.
	 */
	@GET("/{type}")
	void responseCategory(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawCategory>> cb);

	/**
	 * Entries in pages of rpp, with the same query names as every other list here.
	 */
	@GET("/{type}")
	void responseEntry(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawEntry>> cb);

	/**
	 * Entries without paging.
	 */
	@GET("/{type}")
	void responseEntry(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawEntry>> cb);

	/**
	 * Advertisements, paged; the reply wraps RawAdvertisement items in the common RequestJson
	 * envelope.
	 */
	@GET("/{type}")
	void responseAdvertisement(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawAdvertisement>> cb);

	@GET("/{type}")
	void responseAdvertisement(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawAdvertisement>> cb);

	/**
	 * Products; this paged form and the next differ only by the page and rpp parameters, so the
	 * Java overload decides whether they are sent.
	 */
	@GET("/{type}")
	void responseProduct(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawProduct>> cb);

	@GET("/{type}")
	void responseProduct(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawProduct>> cb);

	/**
	 * Places, paged, into RawPlace.
	 */
	@GET("/{type}")
	void responsePlace(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawPlace>> cb);

	@GET("/{type}")
	void responsePlace(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawPlace>> cb);

	/**
	 * Companies, paged, into RawCompany.
	 */
	@GET("/{type}")
	void responseCompany(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawCompany>> cb);

	@GET("/{type}")
	void responseCompany(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawCompany>> cb);

	/**
	 * Person lists, paged; a single person comes from getSinglePerson instead.
	 */
	@GET("/{type}")
	void responsePerson(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawPerson>> cb);

	@GET("/{type}")
	void responsePerson(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawPerson>> cb);

	/**
	 * Ongoing items, paged, into RawOnGoing.
	 */
	@GET("/{type}")
	void responseOnGoing(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawOnGoing>> cb);

	@GET("/{type}")
	void responseOnGoing(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawOnGoing>> cb);

	/**
	 * Menu items, paged, into RawMenu.
	 */
	@GET("/{type}")
	void responseMenu(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawMenu>> cb);

	@GET("/{type}")
	void responseMenu(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawMenu>> cb);

	/**
	 * Named responseMeta but parsed into RawConfig; the type string passed in, not the name, sets
	 * which resource is read.
	 */
	@GET("/{type}")
	void responseMeta(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawConfig>> cb);

	@GET("/{type}")
	void responseMeta(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawConfig>> cb);

	/**
	 * Sub-events, paged, into RawSubevent.
	 */
	@GET("/{type}")
	void responseSubevent(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawSubevent>> cb);

	@GET("/{type}")
	void responseSubevent(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawSubevent>> cb);

	/**
	 * Questions, paged, into RawQuestion.
	 */
	@GET("/{type}")
	void responseQuestion(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, @Query("page") int page, @Query("rpp") int rpp, Callback<RequestJson<RawQuestion>> cb);

	@GET("/{type}")
	void responseQuestion(@Path("type") String type, @Query("last_update") long lastUpdate, @Query("language") String language,
			@Query("source") String source, Callback<RequestJson<RawQuestion>> cb);

	/**
	 * One person by server id: 42 gives GET /person/42, and the reply still comes in the
	 * RequestJson envelope.
	 */
	@GET("/person/{id}")
	void getSinglePerson(@Path("id") long id, Callback<RequestJson<RawPerson>> cb);

	/** The person with its hyperlinks in "hyperlink". */
	@GET("/person/{id}?extended=1")
	void getSinglePersonExtended(@Path("id") long id, Callback<RequestJson<PersonHyperlinks>> cb);

	/** Busy slots of a participant; 404 = none. */
	@GET("/person/{id}/schedule")
	void getParticipantSchedule(@Path("id") long participantId, @Query("source") String source, Callback<RequestJson<RawMail>> cb);

	/**
	 * Bookmarks on one entity: entityName and entityId fill two path segments, so "company" and 7
	 * give /company/7/bookmark.
	 */
	@GET("/{entity}/{id}/bookmark")
	void responseEntityBookmark(@Path("entity") String entityName, @Path("id") long entityId, @Query("source") String source,
			Callback<RequestJson<RawBookmark>> cb);

	/** Counts in the reply headers Ralf-Count-like and Ralf-Count-comment; 404 = none. */
	@HEAD("/{entity}/{id}/bookmark")
	void responseEntityBookmarkCount(@Path("entity") String entityName, @Path("id") long entityId, @Query("filter") String filter,
			Callback<Object> cb);

	/**
	 * Feedback is sent as a JSON array, so one item still needs a one-element list.
	 */
	@POST("/feedback")
	void createFeedback(@Body ArrayList<CreateFeedback> feedback, @Query("source") String source, Callback<List<Long>> cb);

	// The signed-in user's (or team's) data.

	@GET("/user/{userId}/mail")
	void responseMail(@Path("userId") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
			Callback<RequestJson<RawMail>> cb);

	/**
	 * Leads are read per team, since the path takes a team id, while the lead changes below go per
	 * user.
	 */
	@GET("/team/{teamId}/lead")
	void responseLead(@Path("teamId") String teamId, @Query("last_update") long lastUpdate, @Query("source") String source,
			Callback<RequestJson<RawLead>> cb);

	/**
	 * This and the team form parse into the same RawBookmark; BookmarkManager.syncBookmarks asks
	 * for both, each with its own BookmarkCallback.
	 */
	@GET("/user/{userId}/bookmark")
	void responseUserBookmark(@Path("userId") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
			Callback<RequestJson<RawBookmark>> cb);

	/**
	 * BookmarkManager passes the team params' userId here as teamId.
	 */
	@GET("/team/{teamId}/bookmark")
	void responseTeamBookmark(@Path("teamId") String teamId, @Query("last_update") long lastUpdate, @Query("source") String source,
			Callback<RequestJson<RawBookmark>> cb);

	/**
	 * User notes have no paged form, unlike the event lists.
	 */
	@GET("/user/{userId}/note")
	void responseNote(@Path("userId") String userId, @Query("last_update") long lastUpdate, @Query("source") String source,
			Callback<RequestJson<RawNote>> cb);

	/**
	 * read is a primitive boolean, sent as read=true or read=false; the message id goes in the
	 * path.
	 */
	@PUT("/user/{userId}/mail/{id}")
	void readMessage(@Path("userId") String userId, @Path("id") long messageId, @Query("read") boolean read,
			@Query("source") String source, Callback<List<Long>> cb);

	/**
	 * Meeting replies are sent as a batch, one MeetingResponse each.
	 */
	@POST("/user/{userId}/meeting/reply")
	void replyMeeting(@Path("userId") String userId, @Body ArrayList<MeetingResponse> responses, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Meetings, appointments and messages all send CreateMail lists; only the path tells the
	 * server which kind it is.
	 */
	@POST("/user/{userId}/meeting")
	void createMeeting(@Path("userId") String userId, @Body ArrayList<CreateMail> mails, @Query("source") String source,
			Callback<List<Long>> cb);

	@POST("/user/{userId}/appointment")
	void createAppointment(@Path("userId") String userId, @Body ArrayList<CreateMail> mails, @Query("source") String source,
			Callback<List<Long>> cb);

	@POST("/user/{userId}/message")
	void createMessage(@Path("userId") String userId, @Body ArrayList<CreateMail> mails, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Appointments are deleted one at a time, by the id in the path.
	 */
	@DELETE("/user/{userId}/appointment/{id}")
	void deleteAppointment(@Path("userId") String userId, @Path("id") long appointmentId, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * New bookmarks go as a batch of CreateBookmark bodies.
	 */
	@POST("/user/{userId}/bookmark")
	void createBookmark(@Path("userId") String userId, @Body ArrayList<CreateBookmark> bookmarks, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Bookmark changes use their own UpdateBookmark body, unlike notes, whose create and update
	 * share CreateNote.
	 */
	@PUT("/user/{userId}/bookmark")
	void updateBookmark(@Path("userId") String userId, @Body ArrayList<UpdateBookmark> bookmarks, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * One bookmark per request; the id is a primitive long path segment.
	 */
	@DELETE("/user/{userId}/bookmark/{id}")
	void deleteBookmark(@Path("userId") String userId, @Path("id") long bookmarkId, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Entries are created as a batch; deleteEntry below removes them by id query parameters.
	 */
	@POST("/user/{userId}/entry")
	void createEntry(@Path("userId") String userId, @Body ArrayList<CreateEntry> entries, @Query("source") String source,
			Callback<List<Long>> cb);

	@DELETE("/user/{userId}/entry")
	void deleteEntry(@Path("userId") String userId, @Query("id") List<Long> ids, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Questions: POST creates, the PUT below changes status, and DELETE removes them by repeated
	 * id.
	 */
	@POST("/user/{userId}/question")
	void createQuestion(@Path("userId") String userId, @Body ArrayList<CreateQuestion> questions, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Takes any List, where the other change calls need an ArrayList.
	 */
	@PUT("/user/{userId}/question")
	void updateStatusQuestion(@Path("userId") String userId, @Body List<UpdateQuestion> questions, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Bulk delete by repeated id parameters, as for entries.
	 */
	@DELETE("/user/{userId}/question")
	void deleteQuestion(@Path("userId") String userId, @Query("id") List<Long> ids, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Notes are created as a batch of CreateNote bodies.
	 */
	@POST("/user/{userId}/note")
	void createNote(@Path("userId") String userId, @Body ArrayList<CreateNote> notes, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * PUT with the same CreateNote body as create; the HTTP method, not the body type, separates
	 * the two.
	 */
	@PUT("/user/{userId}/note")
	void updateNote(@Path("userId") String userId, @Body ArrayList<CreateNote> notes, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Single note delete by the id in the path.
	 */
	@DELETE("/user/{userId}/note/{id}")
	void deleteNote(@Path("userId") String userId, @Path("id") long noteId, @Query("source") String source,
			Callback<List<Long>> cb);

	/** Creates, or updates when id != 0; replies one server id per lead, in order. */
	@POST("/user/{userId}/lead")
	void createLead(@Path("userId") String userId, @Body ArrayList<CreateLead> leads, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Plain update, beside createLead, which also updates leads that carry an id.
	 */
	@PUT("/user/{userId}/lead")
	void updateLead(@Path("userId") String userId, @Body ArrayList<CreateLead> leads, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * One lead by path id; deleteLeads below removes several in one request.
	 */
	@DELETE("/user/{userId}/lead/{id}")
	void deleteLead(@Path("userId") String userId, @Path("id") long leadId, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Ids go as repeated id parameters, so [4, 6] gives ?id=4&id=6.
	 */
	@DELETE("/user/{userId}/lead")
	void deleteLeads(@Path("userId") String userId, @Query("id") List<Long> leadIds, @Query("source") String source,
			Callback<List<Long>> cb);

	/**
	 * Drops one lead's image; updateLeadImage below sets images for several leads in one PUT.
	 */
	@DELETE("/user/{userId}/lead/{id}/image")
	void deleteLeadImage(@Path("userId") String userId, @Path("id") long leadId, @Query("source") String source,
			Callback<List<Long>> cb);

	@PUT("/user/{userId}/lead/image")
	void updateLeadImage(@Path("userId") String userId, @Body ArrayList<UpdateImageLead> images, @Query("source") String source,
			Callback<List<Long>> cb);

	// Login and profile. skip_creation = true: plain login, no participant made.

	@POST("/attendee")
	void createAttendee(@Body User user, @Query("skip_creation") boolean skipCreation, @Query("source") String source,
			Callback<UserResponse> cb);

	/**
	 * The resource comes from personType as the path, so type t gives PUT /t; the body lists
	 * PersonBody items.
	 */
	@PUT("/{type}")
	void edit(@Path("type") String personType, @Body ArrayList<PersonBody> persons, @Query("source") String source,
			Callback<List<Long>> cb);

	// Passport (auth service): multipart uploads with the parts "file" and "body" (JSON).

	@Multipart
	@POST("/upload/{entity}/{entity_id}")
	void personImage(@Part("file") TypedFile file, @Query("language") String language, @Query("size") String size,
			@Part("body") UploadImageBody body, @Path("entity") String entity, @Path("entity_id") Long entityId,
			@Query("token") String token, Callback<UploadImage> cb);

	/**
	 * Same request as personImage: the entity and entity_id path segments, not the method name,
	 * choose what the image belongs to. entityId is a Long, and Retrofit rejects a null path value
	 * before sending; language, size and token ride in the query beside the multipart body.
	 */
	@Multipart
	@POST("/upload/{entity}/{entity_id}")
	void noteImage(@Part("file") TypedFile file, @Query("language") String language, @Query("size") String size,
			@Part("body") UploadImageBody body, @Path("entity") String entity, @Path("entity_id") Long entityId,
			@Query("token") String token, Callback<UploadImage> cb);

	/**
	 * Lead images by this path form; uploadLeadImage below uses the entity-less /upload.
	 */
	@Multipart
	@POST("/upload/{entity}/{entity_id}")
	void leadImage(@Part("file") TypedFile file, @Query("language") String language, @Query("size") String size,
			@Part("body") UploadImageBody body, @Path("entity") String entity, @Path("entity_id") Long entityId,
			@Query("token") String token, Callback<UploadImage> cb);

	/**
	 * Upload with no entity in the path; the reply parses into NewUploadImage rather than
	 * UploadImage.
	 */
	@Multipart
	@POST("/upload")
	void uploadImage(@Part("file") TypedFile file, @Query("language") String language, @Query("size") String size,
			@Part("body") UploadImageBody body, @Query("token") String token, Callback<NewUploadImage> cb);

	/**
	 * Identical in request and reply to uploadImage.
	 */
	@Multipart
	@POST("/upload")
	void uploadLeadImage(@Part("file") TypedFile file, @Query("language") String language, @Query("size") String size,
			@Part("body") UploadImageBody body, @Query("token") String token, Callback<NewUploadImage> cb);

	/** Replies a JSON string or nothing. */
	@FormUrlEncoded
	@POST("/recovery")
	void sendRecovery(@Field("email") String email, @Field("token") String token, Callback<String> cb);
}
