/*
 * Builds typed Retrofit clients whose connections use the given timeout. Only for RalfRequest, an
 * interceptor adds the user id and authorization headers of the event named in the endpoint.
 * rewriteUrl lets a system property point all clients at another server.
 */
package net.lanranor.contentmanager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Builds Retrofit clients. Calls on a RalfRequest carry the signed-in user's id and pass hash (of
 * the event in the endpoint, else the current event) as the headers Ralf-User-Id and
 * Ralf-Authorization.
 */
public class RestManager {

    public static Object createClient(String endpoint, Class<?> service, final int timeoutSeconds) {
        final boolean ralf = service == RalfRequest.class;
        int i = endpoint.indexOf("/event/");
        // "/event/" is 7 characters long, so the slug is all the text after it: an endpoint ending
        // in "/event/summit" gives "summit". Without the marker, null makes the interceptor use
        // the current event at call time.
        final String slug = i >= 0 ? endpoint.substring(i + 7) : null;
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(rewriteUrl(endpoint))
                .setConverter(new GsonConverter(new Gson()))
                .setClient(new UrlConnectionClient() {
                    @Override
                    protected HttpURLConnection openConnection(Request request) throws IOException {
                        HttpURLConnection connection = super.openConnection(request);
                        // Both timeouts are in milliseconds, so 30 seconds becomes 30000; a value
                        // of 0 means no timeout.
                        connection.setConnectTimeout(timeoutSeconds * 1000);
                        connection.setReadTimeout(timeoutSeconds * 1000);
                        return connection;
                    }
                })
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (!ralf) return;
                        String eventSlug = slug != null ? slug : AppgradeApplication.getCurrentEventSlug();
                        String userId = User.getUserId(eventSlug);
                        // With no user id for that event, neither header is sent.
                        if (TextUtils.isEmpty(userId)) return;
                        request.addHeader("Ralf-User-Id", userId);
                        // The hash is read from the preferences file named after the event slug,
                        // and is empty when none is stored.
                        request.addHeader("Ralf-Authorization", AppgradeApplication.getContext()
                                .getSharedPreferences(eventSlug, Context.MODE_PRIVATE).getString(User.USER_AUTHORIZATION, ""));
                    }
                })
                .build();
        return adapter.create(service);
    }

    /** With the system property lanranor.server set, its value replaces the scheme and host of url. */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("lanranor.server");
        if (server == null || server.isEmpty() || url == null) return url;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        // The pattern covers the scheme and host up to the first "/", "?" or "#", so the path is
        // kept; quoteReplacement keeps any "$" or "\" in the server value literal.
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }
}
