/*
 * Stand-in for the event's REST server (and for LinkedIn's sign-in service), which cannot be had
 * here. One HTTP port on 127.0.0.1 serves every path of the app's RalfRequest and ExternalRequest
 * interfaces; the app reaches it through the system property lanranor.server, which replaces the
 * scheme and host of its URLs. Data comes from eventserver/sample-data.json, with its dates moved
 * to the day the stand-in starts, and is kept in memory; eventserver/pictures holds its pictures.
 */
package eventserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The HTTP side: start/stop, request parsing, replies. EventApi holds the data and the routes. */
public class EventServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mServer;
    private final EventApi mApi;

    private EventServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mApi = new EventApi(this);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    Request request = new Request(exchange);
                    synchronized (mApi) {
                        reply = mApi.route(request);
                    }
                } catch (JsonParseException | IllegalStateException | ClassCastException e) {
                    reply = Reply.error(400, "Bad request: " + e.getMessage());
                } catch (RuntimeException e) {
                    reply = Reply.error(500, e.toString());
                }
                write(exchange, reply);
            }
        });
        mServer.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static EventServer start(int port) {
        try {
            return new EventServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL, e.g. http://127.0.0.1:8089 */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** A field of an item of the data (config: a value by name), e.g. the moved dates that tests expect. */
    public String value(String slug, String kind, String key, String field) {
        synchronized (mApi) {
            return mApi.value(slug, kind, key, field);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) {
        EventServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Event server stand-in at " + server.url());
    }

    private static void write(HttpExchange exchange, Reply reply) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            headers.set(header.getKey(), header.getValue());
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body instanceof byte[] ? (byte[]) reply.body
                : GSON.toJson(reply.body).getBytes(UTF8);
        boolean noBody = exchange.getRequestMethod().equals("HEAD") || reply.code == 302 || reply.body == null;
        if (!noBody) headers.set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, noBody ? -1 : bytes.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    /** One parsed request: method, path segments, query (and form) parameters, headers, body. */
    static class Request {
        final String method;
        final String[] segments;
        final Map<String, List<String>> params = new HashMap<String, List<String>>();
        final Headers headers;
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            segments = path.isEmpty() ? new String[0] : path.split("/+");
            headers = exchange.getRequestHeaders();
            body = readAll(exchange.getRequestBody());
            parseParams(exchange.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, UTF8));
            }
        }

        private void parseParams(String query) throws IOException {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String name = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                if (!params.containsKey(name)) params.put(name, new ArrayList<String>());
                params.get(name).add(value);
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        long number(String name, long fallback) {
            try {
                return param(name) == null ? fallback : Long.parseLong(param(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        JsonElement json() {
            return new JsonParser().parse(new String(body, UTF8));
        }

        /** Parts of a multipart/form-data body by name: [content type, bytes]. */
        Map<String, Object[]> parts() {
            Map<String, Object[]> parts = new HashMap<String, Object[]>();
            String type = header("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (!boundary.find()) return parts;
            // Latin-1 keeps every byte as one char, so the binary parts come back unchanged.
            for (String part : new String(body, LATIN1).split("--" + Pattern.quote(boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher contentType = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                if (name.find()) parts.put(name.group(1), new Object[] {
                        contentType.find() ? contentType.group(1).trim() : "application/octet-stream", content.getBytes(LATIN1)});
            }
            return parts;
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** A reply: status, body (JSON tree/object, or raw bytes of the given type) and extra headers. */
    static class Reply {
        int code;
        Object body;
        String type = "application/json; charset=UTF-8";
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }

        static Reply ok(Object body) {
            return new Reply(200, body);
        }

        static Reply error(int code, String message) {
            Map<String, String> body = new HashMap<String, String>();
            body.put("error", message);
            return new Reply(code, body);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
