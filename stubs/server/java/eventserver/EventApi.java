/*
 * Stand-in for the event's REST server: its data (loaded from eventserver/sample-data.json, its dates
 * moved to the day the stand-in starts, then kept in memory) and every route of the app's RalfRequest
 * and ExternalRequest interfaces, plus LinkedIn's authorization, token and profile calls.
 */
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eventserver.EventServer.Reply;
import eventserver.EventServer.Request;

/** Data and routes; every call runs under the lock of this object (see EventServer). */
class EventApi {
    static final List<String> CONTENT_TYPES = Arrays.asList("config", "menu", "company", "ongoing", "webview",
            "person", "entry", "product", "place", "category", "advertisement", "subevent", "hyperlink", "question");
    private static final List<String> SERVER_FIELDS = Arrays.asList("id", "active", "user_id", "update_time");
    private static final long WEEK = 7 * 86400L;

    private final EventServer mServer;
    /** slug -> kind (content type, or bookmark, mail, lead, note, feedback) -> items. */
    private final Map<String, Map<String, List<JsonObject>>> mEvents = new LinkedHashMap<String, Map<String, List<JsonObject>>>();
    private final List<JsonObject> mAccounts = new ArrayList<JsonObject>();
    private final JsonObject mLinkedIn;
    private final Map<String, String> mLinkedInCodes = new HashMap<String, String>();
    private final List<String> mLinkedInTokens = new ArrayList<String>();
    private final Map<String, Object[]> mFiles = new HashMap<String, Object[]>();
    private long mNextId = 100000;
    // Update times in seconds: a change made after a reply gets a time above that reply's last_update.
    private long mClock;
    private long mIssued;

    EventApi(EventServer server) throws IOException {
        mServer = server;
        String text = new String(Request.readAll(EventApi.class.getResourceAsStream("sample-data.json")), EventServer.UTF8);
        // The pictures that the data names at the stand-in's address are served as files.
        Matcher picture = Pattern.compile("\\{server\\}/files/([\\w.-]+)").matcher(text);
        while (picture.find()) {
            if (!mFiles.containsKey(picture.group(1))) mFiles.put(picture.group(1), new Object[] {"image/png",
                    Request.readAll(EventApi.class.getResourceAsStream("pictures/" + picture.group(1)))});
        }
        JsonObject data = new JsonParser().parse(text.replace("{server}", server.url())).getAsJsonObject();
        // Whole weeks since the day the dates were written for: the event stays as far ahead of
        // today, the past as far behind, on the same weekdays.
        long shift = Math.floorDiv(now() - data.get("dates_as_of").getAsLong(), WEEK) * WEEK;
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            account.getAsJsonObject().addProperty("pass_hash", UUID.randomUUID().toString());
            mAccounts.add(account.getAsJsonObject());
        }
        mLinkedIn = data.getAsJsonObject("linkedin");
        for (Map.Entry<String, JsonElement> event : data.getAsJsonObject("events").entrySet()) {
            Map<String, List<JsonObject>> kinds = new HashMap<String, List<JsonObject>>();
            mEvents.put(event.getKey(), kinds);
            for (Map.Entry<String, JsonElement> kind : event.getValue().getAsJsonObject().entrySet()) {
                List<JsonObject> items = new ArrayList<JsonObject>();
                kinds.put(kind.getKey(), items);
                for (JsonElement item : kind.getValue().getAsJsonArray()) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has("id") && !kind.getKey().equals("config") && !o.has("active")) o.addProperty("active", 1);
                    shiftDates(o, shift);
                    touch(o);
                    items.add(o);
                }
            }
        }
    }

    Reply route(Request r) {
        String[] s = r.segments;
        if (s.length >= 4 && s[0].equals("api") && s[1].equals("v1_1") && s[2].equals("event")) {
            if (!mEvents.containsKey(s[3])) return Reply.error(404, "Unknown event " + s[3]);
            return event(s[3], Arrays.copyOfRange(s, 4, s.length), r);
        }
        String path = r.method + " " + join(s, 0);
        if (path.matches("POST upload(/[^/]+/\\d+)?")) return upload(r, s);
        if (path.equals("POST recovery")) {
            return accountByEmail(r.param("email")) != null ? Reply.ok("sent") : Reply.error(404, "Unknown e-mail");
        }
        if (path.matches("GET files/[^/]+") && mFiles.containsKey(s[1])) {
            Reply reply = Reply.ok(mFiles.get(s[1])[1]);
            reply.type = (String) mFiles.get(s[1])[0];
            return reply;
        }
        if (path.equals("GET uas/oauth2/authorization")) return linkedInAuthorization(r);
        if (path.equals("POST uas/oauth2/accessToken")) return linkedInToken(r);
        // Any GET under v1/people is served here. The rest of the path, such as a member selector
        // or field list, is ignored.
        if (r.method.equals("GET") && s.length >= 2 && s[0].equals("v1") && s[1].equals("people")) {
            String auth = r.header("Authorization");
            if (auth == null || !mLinkedInTokens.contains(auth.replaceFirst("^Bearer ", ""))) {
                return Reply.error(401, "Invalid access token");
            }
            // Each valid token gets the same fixed profile from the sample data. LinkedIn instead
            // returns the profile of the member who authorized that token, limited to the fields
            // asked for.
            return Reply.ok(mLinkedIn.get("profile"));
        }
        return Reply.error(404, "No route for " + r.method + " /" + join(s, 0));
    }

    // ---- Event API: {host}/api/v1_1/event/{slug}/...

    private Reply event(String slug, String[] s, Request r) {
        if (s.length == 0) return Reply.error(404, "No route");
        boolean get = r.method.equals("GET");
        if (get && s.length == 1 && CONTENT_TYPES.contains(s[0])) {
            return page(since(list(slug, s[0]), r.number("last_update", 0)), r);
        }
        if (get && s.length >= 2 && s[0].equals("person") && isNumber(s[1])) {
            JsonObject person = find(list(slug, "person"), Long.parseLong(s[1]));
            if (person == null) return Reply.error(404, "Unknown person");
            if (s.length == 2) {
                if (r.param("extended") != null) {
                    person = copy(person);
                    person.add("hyperlink", EventServer.GSON.toJsonTree(hyperlinks(slug, "person", person.get("id").getAsLong())));
                }
                return page(Arrays.asList(person), r);
            }
            if (s.length == 3 && s[2].equals("schedule")) return schedule(slug, person.get("id").getAsLong(), r);
        }
        boolean scoped = s[0].equals("user") || s[0].equals("team");
        if ((get || r.method.equals("HEAD")) && !scoped && s.length == 3 && s[2].equals("bookmark") && isNumber(s[1])) {
            return entityBookmarks(slug, s[0], s[1], r);
        }
        if (r.method.equals("POST") && s.length == 1 && s[0].equals("feedback")) {
            return Reply.ok(addAll(slug, "feedback", r.json().getAsJsonArray(), null, new JsonObject()));
        }
        if (r.method.equals("POST") && s.length == 1 && s[0].equals("attendee")) return attendee(slug, r);
        JsonObject account = signedIn(r);
        if (r.method.equals("PUT") && s.length == 1) return editPerson(slug, account, r);
        if (s.length >= 3 && s[0].equals("user")) {
            if (account == null || !str(account, "id").equals(s[1])) return Reply.error(401, "Unauthorized");
            return user(slug, account, Arrays.copyOfRange(s, 2, s.length), r);
        }
        if (get && s.length == 3 && s[0].equals("team") && isNumber(s[1])) {
            JsonObject me = myPerson(slug, account);
            long team = Long.parseLong(s[1]);
            if (me == null || team == 0 || num(me, "team") != team) return Reply.error(401, "Unauthorized");
            List<JsonObject> items = new ArrayList<JsonObject>();
            if (s[2].equals("lead")) {
                for (JsonObject lead : list(slug, "lead")) if (num(lead, "team") == team) items.add(lead);
            } else if (s[2].equals("bookmark")) {
                for (JsonObject bookmark : list(slug, "bookmark")) {
                    JsonObject owner = myPerson(slug, accountById(str(bookmark, "user_id")));
                    if (owner != null && num(owner, "team") == team) items.add(bookmark);
                }
            } else {
                return Reply.error(404, "No route");
            }
            return page(since(items, r.number("last_update", 0)), r);
        }
        return Reply.error(404, "No route for " + r.method + " /" + join(s, 0));
    }

    /** Login (skip_creation=true) or registration with a participant; replies UserResponse. */
    private Reply attendee(String slug, Request r) {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject account = accountByEmail(str(body, "name"));
        if ("true".equals(r.param("skip_creation"))) {
            // With login_password_disable the app sends the e-mail as the password.
            boolean passwordOff = String.valueOf(config(slug, "login_password_disable")).matches("true|1");
            if (account == null || !(passwordOff || str(account, "password").equals(str(body, "password")))) {
                return Reply.error(401, "Unauthorized");
            }
        } else {
            if (account != null) return Reply.error(409, "E-mail already registered");
            if (str(body, "name").isEmpty() || str(body, "password").isEmpty()) return Reply.error(400, "Missing e-mail or password");
            account = new JsonObject();
            account.addProperty("id", String.valueOf(nextId()));
            account.addProperty("email", str(body, "name"));
            account.addProperty("password", str(body, "password"));
            account.addProperty("pass_hash", UUID.randomUUID().toString());
            mAccounts.add(account);
            if (body.has("person") && body.get("person").isJsonObject()) {
                JsonObject person = create(slug, "person", new JsonObject(), account);
                person.addProperty("type", "participant");
                person.addProperty("team", 0);
                setPerson(slug, person, body.getAsJsonObject("person"));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", str(account, "id"));
        reply.addProperty("pass_hash", str(account, "pass_hash"));
        reply.add("person", myPerson(slug, account));
        return Reply.ok(reply);
    }

    /** PUT /{type}: profile edits of the signed-in user's own participant. */
    private Reply editPerson(String slug, JsonObject account, Request r) {
        if (account == null) return Reply.error(401, "Unauthorized");
        JsonArray ids = new JsonArray();
        for (JsonElement element : r.json().getAsJsonArray()) {
            JsonObject body = element.getAsJsonObject();
            JsonObject person = find(list(slug, "person"), num(body, "id"));
            if (person == null) return Reply.error(404, "Unknown person");
            if (!str(person, "user_id").equals(str(account, "id"))) return Reply.error(401, "Unauthorized");
            setPerson(slug, person, body);
            ids.add(person.get("id"));
        }
        return Reply.ok(ids);
    }

    /** Copies a PersonBody onto a person: fields, meta.company_name, and hyperlinks (replaced). */
    private void setPerson(String slug, JsonObject person, JsonObject body) {
        merge(person, body);
        person.remove("meta");
        person.remove("hyperlink");
        if (body.has("meta") && body.get("meta").isJsonObject() && body.getAsJsonObject("meta").has("company_name")) {
            person.add("company_name", body.getAsJsonObject("meta").get("company_name"));
        }
        long id = person.get("id").getAsLong();
        for (JsonObject link : hyperlinks(slug, "person", id)) deactivate(link);
        if (body.has("hyperlink")) {
            for (JsonElement element : body.getAsJsonArray("hyperlink")) {
                JsonObject link = create(slug, "hyperlink", element.getAsJsonObject(), null);
                link.addProperty("type", "hyperlink");
                link.addProperty("mode", "person");
                link.addProperty("link", id);
            }
        }
        touch(person);
    }

    private List<JsonObject> hyperlinks(String slug, String mode, long link) {
        List<JsonObject> links = new ArrayList<JsonObject>();
        for (JsonObject o : list(slug, "hyperlink")) {
            if (mode.equals(str(o, "mode")) && num(o, "link") == link && num(o, "active") == 1) links.add(o);
        }
        return links;
    }

    /** Busy slots of a person: confirmed meetings and appointments; 404 when there are none. */
    private Reply schedule(String slug, long personId, Request r) {
        List<JsonObject> busy = new ArrayList<JsonObject>();
        for (JsonObject mail : list(slug, "mail")) {
            String type = str(mail, "type");
            boolean involved = num(mail, "from_person") == personId || num(mail, "to_person") == personId;
            if (involved && num(mail, "active") == 1 && (type.equals("appointment") || type.equals("meeting") && num(mail, "status") == 1)) {
                JsonObject slot = new JsonObject();
                for (String field : Arrays.asList("id", "start_time", "end_time")) slot.add(field, mail.get(field));
                slot.addProperty("type", type);
                slot.addProperty("status", 1);
                busy.add(slot);
            }
        }
        return busy.isEmpty() ? Reply.error(404, "No schedule") : page(busy, r);
    }

    /** GET: the entity's bookmarks (likes, comments...); HEAD: their counts in Ralf-Count-* headers. */
    private Reply entityBookmarks(String slug, String mode, String link, Request r) {
        boolean onlyActive = "active>0".equals(r.param("filter")) || r.method.equals("GET");
        List<JsonObject> items = new ArrayList<JsonObject>();
        int likes = 0;
        int comments = 0;
        for (JsonObject o : list(slug, "bookmark")) {
            if (mode.equals(str(o, "mode")) && link.equals(str(o, "link")) && (!onlyActive || num(o, "active") > 0)) {
                items.add(o);
                if (str(o, "type").equals("like")) likes++;
                if (str(o, "type").equals("comment")) comments++;
            }
        }
        if (r.method.equals("GET")) return page(items, r);
        if (likes + comments == 0) return Reply.error(404, "No bookmarks");
        return new Reply(200, null).header("Ralf-Count-like", String.valueOf(likes))
                .header("Ralf-Count-comment", String.valueOf(comments));
    }

    // ---- /user/{userId}/...: the signed-in user's data

    private Reply user(String slug, JsonObject account, String[] s, Request r) {
        JsonObject me = myPerson(slug, account);
        long myId = me == null ? 0 : num(me, "id");
        long myTeam = me == null ? 0 : num(me, "team");
        String key = r.method + " " + join(s, 0).replaceAll("/\\d+", "/#");
        long id = s.length > 1 && isNumber(s[1]) ? Long.parseLong(s[1]) : 0;
        JsonObject defaults = new JsonObject();
        if (myId != 0) defaults.addProperty("from_person", myId);
        JsonArray ids = new JsonArray();
        switch (key) {
            case "GET mail": {
                List<JsonObject> mails = new ArrayList<JsonObject>();
                for (JsonObject mail : list(slug, "mail")) if (isMine(mail, myId)) mails.add(mail);
                return page(since(mails, r.number("last_update", 0)), r);
            }
            case "PUT mail/#": {
                JsonObject mail = find(list(slug, "mail"), id);
                if (mail == null || !isMine(mail, myId)) return Reply.error(404, "Unknown mail");
                mail.addProperty("read_date", "false".equals(r.param("read")) ? 0 : now());
                touch(mail);
                ids.add(new JsonPrimitive(id));
                return Reply.ok(ids);
            }
            case "POST meeting":
            case "POST appointment":
            case "POST message": {
                if (myId == 0) return Reply.error(403, "The user has no participant in this event");
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    long to = s[0].equals("appointment") ? myId : num(body, "to_person");
                    if (find(list(slug, "person"), to) == null) return Reply.error(404, "Unknown person " + to);
                    JsonObject mail = create(slug, "mail", body, account);
                    mail.addProperty("type", s[0]);
                    mail.addProperty("from_person", myId);
                    mail.addProperty("to_person", to);
                    mail.addProperty("status", s[0].equals("appointment") ? 1 : 0);
                    mail.addProperty("read_date", 0);
                    mail.addProperty("created_date", now());
                    ids.add(mail.get("id"));
                }
                return Reply.ok(ids);
            }
            case "POST meeting/reply": {
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    JsonObject meeting = find(list(slug, "mail"), num(body, "id"));
                    if (meeting == null || !str(meeting, "type").equals("meeting") || !isMine(meeting, myId)) {
                        return Reply.error(404, "Unknown meeting");
                    }
                    meeting.addProperty("status", num(body, "status"));
                    touch(meeting);
                    JsonObject response = create(slug, "mail", meeting, account);
                    response.addProperty("type", "meeting_response");
                    response.addProperty("from_person", myId);
                    response.addProperty("to_person", num(meeting, "from_person") == myId ? num(meeting, "to_person") : num(meeting, "from_person"));
                    response.addProperty("read_date", 0);
                    response.addProperty("created_date", now());
                    ids.add(meeting.get("id"));
                }
                return Reply.ok(ids);
            }
            case "DELETE appointment/#": {
                JsonObject mail = find(list(slug, "mail"), id);
                if (mail == null || num(mail, "from_person") != myId || !str(mail, "type").equals("appointment")) {
                    return Reply.error(404, "Unknown appointment");
                }
                deactivate(mail);
                ids.add(mail.get("id"));
                return Reply.ok(ids);
            }
            case "GET bookmark":
            case "GET note":
                return page(since(owned(list(slug, s[0]), account), r.number("last_update", 0)), r);
            case "POST bookmark":
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    JsonObject bookmark = null;
                    // One bookmark per user, type and item: a second create updates the first.
                    for (JsonObject o : owned(list(slug, "bookmark"), account)) {
                        if (str(o, "type").equals(str(body, "type")) && str(o, "mode").equals(str(body, "mode"))
                                && str(o, "link").equals(str(body, "link"))) bookmark = o;
                    }
                    if (bookmark == null) {
                        bookmark = create(slug, "bookmark", defaults, account);
                    }
                    merge(bookmark, body);
                    bookmark.addProperty("active", 1);
                    touch(bookmark);
                    ids.add(bookmark.get("id"));
                }
                return Reply.ok(ids);
            case "PUT bookmark":
            case "PUT note":
            case "POST note":
            case "PUT lead":
            case "POST lead": {
                // Create, or update the item with the body's id (notes and leads: an unknown id creates).
                String kind = s[0];
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    JsonObject item = find(list(slug, kind), num(body, "id"));
                    if (item != null && !(kind.equals("lead") ? num(item, "team") == myTeam && myTeam != 0
                            || isOwned(item, account) : isOwned(item, account))) item = null;
                    if (item == null && kind.equals("bookmark")) return Reply.error(404, "Unknown bookmark");
                    if (item == null) item = create(slug, kind, defaults, account);
                    merge(item, body);
                    if (kind.equals("lead") && num(item, "team") == 0) item.addProperty("team", myTeam);
                    item.addProperty("active", 1);
                    touch(item);
                    ids.add(item.get("id"));
                }
                return Reply.ok(ids);
            }
            case "DELETE bookmark/#":
            case "DELETE note/#":
            case "DELETE lead/#":
            case "DELETE lead/#/image":
            case "DELETE lead":
            case "DELETE entry":
            case "DELETE question": {
                // One id in the path (unknown: 404), or a list of ids in the query (unknown ones skipped).
                boolean single = key.endsWith("#") || key.endsWith("image");
                List<String> targets = single ? Arrays.asList(s[1]) : r.all("id");
                for (String target : targets) {
                    JsonObject item = isNumber(target) ? find(list(slug, s[0]), Long.parseLong(target)) : null;
                    boolean allowed = item != null && (isOwned(item, account) || myId != 0 && num(item, "from_person") == myId
                            || s[0].equals("lead") && myTeam != 0 && num(item, "team") == myTeam);
                    if (!allowed && single) return Reply.error(404, "Unknown " + s[0] + " " + target);
                    if (!allowed) continue;
                    if (key.endsWith("image")) {
                        item.remove("attachment");
                        touch(item);
                    } else {
                        deactivate(item);
                    }
                    ids.add(item.get("id"));
                }
                return Reply.ok(ids);
            }
            case "PUT lead/image":
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    JsonObject lead = find(list(slug, "lead"), num(body, "id"));
                    if (lead == null || !(myTeam != 0 && num(lead, "team") == myTeam || isOwned(lead, account))) {
                        return Reply.error(404, "Unknown lead");
                    }
                    lead.remove("attachment");
                    if (body.has("attachment")) lead.add("attachment", body.get("attachment"));
                    touch(lead);
                    ids.add(lead.get("id"));
                }
                return Reply.ok(ids);
            case "POST entry":
            case "POST question": {
                JsonObject extra = copy(defaults);
                extra.addProperty("type", s[0].equals("entry") ? "person_post" : "question");
                extra.addProperty("pub_date", now());
                extra.addProperty(s[0].equals("entry") ? "premium" : "status", 0);
                return Reply.ok(addAll(slug, s[0], r.json().getAsJsonArray(), account, extra));
            }
            case "PUT question":
                for (JsonElement element : r.json().getAsJsonArray()) {
                    JsonObject body = element.getAsJsonObject();
                    JsonObject question = find(list(slug, "question"), num(body, "id"));
                    if (question == null) return Reply.error(404, "Unknown question");
                    question.addProperty("status", num(body, "status"));
                    touch(question);
                    ids.add(question.get("id"));
                }
                return Reply.ok(ids);
            default:
                return Reply.error(404, "No route for " + key);
        }
    }

    // ---- Passport: uploads (user from the Ralf-User-Id / Ralf-Authorization headers)

    private Reply upload(Request r, String[] s) {
        JsonObject account = signedIn(r);
        if (account == null) return Reply.error(401, "Unauthorized");
        Object[] file = r.parts().get("file");
        if (file == null) return Reply.error(400, "Missing part file");
        String name = nextId() + (String.valueOf(file[0]).contains("png") ? ".png" : ".jpg");
        mFiles.put(name, file);
        String url = mServer.url() + "/files/" + name;
        JsonArray urls = new JsonArray();
        urls.add(new JsonPrimitive(url));
        JsonObject attachment = new JsonObject();
        attachment.add("image", urls);
        attachment.add("thumbnail", urls);
        if (s.length == 1) return Reply.ok(attachment);
        // An entity upload also sets the image of that person, note or lead.
        String kind = s[1];
        long id = Long.parseLong(s[2]);
        for (String slug : mEvents.keySet()) {
            JsonObject item = kind.equals("person") || kind.equals("note") || kind.equals("lead") ? find(list(slug, kind), id) : null;
            if (item == null) continue;
            JsonObject me = myPerson(slug, account);
            boolean allowed = isOwned(item, account) || kind.equals("lead") && me != null && num(me, "team") != 0
                    && num(me, "team") == num(item, "team");
            if (!allowed) return Reply.error(401, "Unauthorized");
            if (kind.equals("person")) {
                item.addProperty("photo", url);
            } else {
                item.add("attachment", attachment);
            }
            touch(item);
            JsonObject reply = new JsonObject();
            reply.addProperty("thumbnail", url);
            reply.addProperty("image", url);
            return Reply.ok(reply);
        }
        return Reply.error(404, "Unknown " + kind + " " + id);
    }

    // ---- LinkedIn stand-in

    private Reply linkedInAuthorization(Request r) {
        String redirect = r.param("redirect_uri");
        // Unlike LinkedIn, which first shows the member a sign-in and consent page, this stub
        // redirects straight back with a new code. It checks only the response type, the redirect
        // URI's presence and the client id, and it ignores any requested scope.
        if (!"code".equals(r.param("response_type")) || redirect == null
                || !str(mLinkedIn, "client_id").equals(r.param("client_id"))) {
            return Reply.error(400, "invalid_request");
        }
        String code = UUID.randomUUID().toString();
        mLinkedInCodes.put(code, redirect);
        String state = r.param("state") == null ? "" : r.param("state");
        return new Reply(302, null).header("Location", redirect + (redirect.contains("?") ? "&" : "?")
                + "code=" + encode(code) + "&state=" + encode(state));
    }

    private Reply linkedInToken(Request r) {
        // Removing the code makes each code usable once, as with LinkedIn. Here, though, a code
        // stays valid until it is used, with no time limit. It must come back with the same
        // redirect URI it was issued for.
        String redirect = mLinkedInCodes.remove(String.valueOf(r.param("code")));
        if (!"authorization_code".equals(r.param("grant_type")) || redirect == null || !redirect.equals(r.param("redirect_uri"))
                || !str(mLinkedIn, "client_id").equals(r.param("client_id"))
                || !str(mLinkedIn, "client_secret").equals(r.param("client_secret"))) {
            return Reply.error(400, "invalid_grant");
        }
        String token = UUID.randomUUID().toString();
        mLinkedInTokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", 5184000);
        return Reply.ok(reply);
    }

    // ---- Helpers

    /** RequestJson: content (one page when rpp is given; pages from 1), page, pages, last_update. */
    private Reply page(List<JsonObject> items, Request r) {
        int rpp = (int) r.number("rpp", 0);
        int page = (int) Math.max(1, r.number("page", 1));
        int pages = 1;
        if (rpp > 0) {
            pages = (items.size() + rpp - 1) / rpp;
            items = items.subList(Math.min((page - 1) * rpp, items.size()), Math.min(page * rpp, items.size()));
        }
        JsonObject reply = new JsonObject();
        reply.add("content", EventServer.GSON.toJsonTree(items));
        reply.addProperty("page", page);
        reply.addProperty("pages", pages);
        mIssued = mClock = Math.max(now(), mClock);
        reply.addProperty("last_update", mIssued);
        return Reply.ok(reply);
    }

    private static List<JsonObject> since(List<JsonObject> items, long lastUpdate) {
        List<JsonObject> newer = new ArrayList<JsonObject>();
        for (JsonObject o : items) if (num(o, "update_time") > lastUpdate) newer.add(o);
        return newer;
    }

    /** Moves the dates of an item (fields *_time and *_date, a config value *_date); 0 stays "none". */
    private static void shiftDates(JsonObject o, long shift) {
        for (Map.Entry<String, JsonElement> field : o.entrySet()) {
            String name = field.getKey().equals("value") ? str(o, "name") : field.getKey();
            long time = field.getValue().isJsonPrimitive() ? num(o, field.getKey()) : 0;
            if (name.matches(".*_(time|date)") && time != 0) {
                field.setValue(field.getValue().getAsJsonPrimitive().isString()
                        ? new JsonPrimitive(String.valueOf(time + shift)) : new JsonPrimitive(time + shift));
            }
        }
    }

    /** A field of the item of that kind whose id (config: name) is key, as the stand-in holds it. */
    String value(String slug, String kind, String key, String field) {
        for (JsonObject o : list(slug, kind)) if (key.equals(str(o, kind.equals("config") ? "name" : "id"))) return str(o, field);
        return null;
    }

    private void touch(JsonObject o) {
        mClock = Math.max(mClock, Math.max(now(), mIssued + 1));
        o.addProperty("update_time", mClock);
    }

    private void deactivate(JsonObject o) {
        o.addProperty("active", 0);
        touch(o);
    }

    /** A new item of that kind: server id, active, owner, then the defaults and the body's fields. */
    private JsonObject create(String slug, String kind, JsonObject body, JsonObject account) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId());
        o.addProperty("active", 1);
        if (account != null) o.add("user_id", account.get("id"));
        merge(o, body);
        touch(o);
        list(slug, kind).add(o);
        return o;
    }

    private JsonArray addAll(String slug, String kind, JsonArray bodies, JsonObject account, JsonObject extra) {
        JsonArray ids = new JsonArray();
        for (JsonElement body : bodies) {
            JsonObject o = create(slug, kind, extra, account);
            merge(o, body.getAsJsonObject());
            ids.add(o.get("id"));
        }
        return ids;
    }

    private static void merge(JsonObject target, JsonObject body) {
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!SERVER_FIELDS.contains(field.getKey())) target.add(field.getKey(), field.getValue());
        }
    }

    private List<JsonObject> list(String slug, String kind) {
        Map<String, List<JsonObject>> kinds = mEvents.get(slug);
        if (!kinds.containsKey(kind)) kinds.put(kind, new ArrayList<JsonObject>());
        return kinds.get(kind);
    }

    private static JsonObject find(List<JsonObject> items, long id) {
        for (JsonObject o : items) if (id != 0 && num(o, "id") == id) return o;
        return null;
    }

    private static List<JsonObject> owned(List<JsonObject> items, JsonObject account) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject o : items) if (isOwned(o, account)) mine.add(o);
        return mine;
    }

    private static boolean isOwned(JsonObject o, JsonObject account) {
        return account != null && str(o, "user_id").equals(str(account, "id"));
    }

    private static boolean isMine(JsonObject mail, long myId) {
        return myId != 0 && (num(mail, "from_person") == myId || num(mail, "to_person") == myId);
    }

    private String config(String slug, String name) {
        return value(slug, "config", name, "value");
    }

    /** The account whose id and pass hash the request's Ralf-User-Id / Ralf-Authorization carry. */
    private JsonObject signedIn(Request r) {
        JsonObject account = accountById(r.header("Ralf-User-Id"));
        return account != null && str(account, "pass_hash").equals(r.header("Ralf-Authorization")) ? account : null;
    }

    private JsonObject accountByEmail(String email) {
        for (JsonObject a : mAccounts) if (str(a, "email").equalsIgnoreCase(email == null ? "" : email.trim())) return a;
        return null;
    }

    private JsonObject accountById(String id) {
        for (JsonObject a : mAccounts) if (str(a, "id").equals(id)) return a;
        return null;
    }

    /** The account's own participant in the event, or null. */
    private JsonObject myPerson(String slug, JsonObject account) {
        if (account == null) return null;
        for (JsonObject p : list(slug, "person")) if (isOwned(p, account) && num(p, "active") == 1) return p;
        return null;
    }

    private long nextId() {
        return mNextId++;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+");
    }

    private static String join(String[] s, int from) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < s.length; i++) b.append(i > from ? "/" : "").append(s[i]);
        return b.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
