/*
 * Runs a LinkedIn OAuth2 authorization-code login inside a WebView and stores the resulting
 * profile. onCreate loads the authorization URL built from string resources, and the WebViewClient
 * intercepts navigation to the redirect URL, checks the returned state against STATE and hands the
 * code to PostRequestAsyncTask. That task posts the code to the access-token endpoint on a
 * background thread, keeps the token in mAccessToken, and onPostExecute then requests the profile
 * through Retrofit with this activity as the callback. success writes the profile fields to
 * SharedPreferences and finishes with RESULT_OK, while failure only finishes. mProgressDialog is
 * shared across these steps: it is shown on create and again when the token exchange starts.
 */
package net.lanranor.appgrade.login.linkedin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ExternalRequest;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.get.jsonresponse.LinkedInJson;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LinkedInAuthActivity extends AppCompatActivity implements retrofit.Callback<LinkedInJson> {
    private static final String SECRET_KEY_PARAM = "client_secret";
    private static final String RESPONSE_TYPE_PARAM = "response_type";
    private static final String RESPONSE_TYPE_VALUE = "code";
    private static final String CLIENT_ID_PARAM = "client_id";
    private static final String STATE_PARAM = "state";
    private static final String REDIRECT_URI_PARAM = "redirect_uri";
    private static final String GRANT_TYPE_PARAM = "grant_type";

    private static final String GRANT_TYPE = "authorization_code";


    /**
     * STATE is fixed once per class load as the prefix plus the load time in milliseconds, so
     * every authorization started in the same process sends, and expects back, the same value.
     */
    private static final String STATE = "linkedin" + Calendar.getInstance().getTimeInMillis();


    private static final String AUTHORIZATION_URL = "https://www.linkedin.com/uas/oauth2/authorization";
    private static final String ACCESS_TOKEN_URL = "https://www.linkedin.com/uas/oauth2/accessToken";

    private String apiKey;
    private String secretKey;
    private String redirectUrl;

    private WebView webView;
    /**
     * Set only by a successful token exchange in doInBackground, and read in onPostExecute to
     * build the Bearer header.
     */
    private String mAccessToken = "";
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auth_linkedin);
        apiKey = ResourceManager.getString(R.string.linkedin_api_key);
        secretKey = ResourceManager.getString(R.string.linkedin_secret_key);
        redirectUrl = ResourceManager.getString(R.string.linkedin_redirect_url);

        webView = (WebView) findViewById(R.id.linkedin_webview);
        webView.requestFocus(View.FOCUS_DOWN);
        // Indeterminate dialog shown before the first page loads; onPageFinished dismisses it.
        mProgressDialog = ProgressDialog.show(this, "", ResourceManager.getString(R.string.loading_message), true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String authorizationUrl) {
                // Only URLs beginning with the redirect URL are handled in the app; any other
                // navigation is opened in an external browser through ACTION_VIEW.
                if (authorizationUrl.startsWith(redirectUrl)) {
                    Uri uri = Uri.parse(authorizationUrl);
                    String stateToken = uri.getQueryParameter(STATE_PARAM);
                    if (stateToken != null && stateToken.equals(STATE)) {
                        // The code parameter is read through RESPONSE_TYPE_VALUE because its
                        // value, "code", is also the query name; without it the activity finishes
                        // with no result set, which the caller receives as RESULT_CANCELED.
                        String authorizationToken = uri.getQueryParameter(RESPONSE_TYPE_VALUE);
                        if (authorizationToken == null) {
                            finish();
                        } else {
                            // The token exchange runs off the main thread, and a new dialog
                            // replaces the one dismissed when the page finished.
                            new PostRequestAsyncTask().execute(getAccessTokenUrl(authorizationToken));
                            mProgressDialog = ProgressDialog.show(LinkedInAuthActivity.this, "", ResourceManager.getString(R.string.loading_message), true);
                        }
                    } else {
                        // A missing or different state value ends the flow with an error toast.
                        Toast.makeText(LinkedInAuthActivity.this, ResourceManager.getString(R.string.linkedin_auth_error), android.widget.Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Analytics.sendOpenDataEvent("LinkedIn", "Open Browser", "Url: " + authorizationUrl);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(authorizationUrl));
                    startActivity(intent);
                }
                // Returning true for every URL means the WebView itself never follows an
                // intercepted navigation.
                return true;
            }
        });
        webView.loadUrl(getAuthorizationUrl());
    }


    private class PostRequestAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            // With no URL passed, the task reports false.
            if (urls.length > 0) {
                String url = urls[0];
                HttpClient httpClient = new DefaultHttpClient();
                // The parameters, the client secret among them, go in the form body, not in the URL.
                HttpPost httpost = new HttpPost(url.substring(0, url.indexOf('?')));
                try {
                    // The text after the first '?' becomes the form body, for example
                    // "grant_type=authorization_code&code=abc&client_id=..." from
                    // getAccessTokenUrl.
                    StringEntity form = new StringEntity(url.substring(url.indexOf('?') + 1), "UTF-8");
                    form.setContentType("application/x-www-form-urlencoded");
                    httpost.setEntity(form);
                    HttpResponse response = httpClient.execute(httpost);
                    // A non-200 status falls through to return false, and onPostExecute then shows
                    // the error.
                    if (response != null && response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(response.getEntity());
                        JSONObject resultJson = new JSONObject(result);

                        int expiresIn;
                        if (resultJson.has("expires_in"))
                            expiresIn = resultJson.getInt("expires_in");
                        else
                            expiresIn = 0;


                        String accessToken;
                        if (resultJson.has("access_token"))
                            accessToken = resultJson.getString("access_token");
                        else
                            accessToken = null;

                        // The token is accepted only if both fields are present and expires_in is
                        // positive; a missing expires_in counts as 0 and rejects the token.
                        if (expiresIn > 0 && accessToken != null) {
                            mAccessToken = accessToken;
                            return true;
                        }
                    }
                } catch (IOException e) {
                    // After an exception the task also returns false, but showLinkedInError has
                    // already called finish, so onPostExecute sees isFinishing() and does not
                    // report the error a second time.
                    showLinkedInError();
                } catch (ParseException e) {
                    showLinkedInError();
                } catch (JSONException e) {
                    showLinkedInError();
                }
            }
            return false;
        }

        /**
         * finish is called first so that isFinishing() is true by the time onPostExecute runs; the
         * dismissal and the toast are posted to the UI thread because this method can be called
         * from doInBackground.
         */
        private void showLinkedInError() {
            finish();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), ResourceManager.getString(R.string.linkedin_auth_error), android.widget.Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean status) {
            if (status) {
                final String apiEndPoint = "https://api.linkedin.com/v1";
                // The profile result comes back to this activity's success or failure method.
                ExternalRequest request = (ExternalRequest) RestManager.createClient(apiEndPoint, ExternalRequest.class, 20);
                request.getLinkedInProfile("Bearer " + mAccessToken, LinkedInAuthActivity.this);
            } else if (!isFinishing()) {
                showLinkedInError();
            }
        }
    }


    /**
     * For the code "abc" this gives the rewritten token URL plus
     * "?grant_type=authorization_code&code=abc&client_id=…&redirect_uri=…&client_secret=…", which
     * PostRequestAsyncTask splits at the '?'.
     */
    private String getAccessTokenUrl(String authorizationToken) {
        return RestManager.rewriteUrl(ACCESS_TOKEN_URL)
                + "?" + GRANT_TYPE_PARAM + "=" + GRANT_TYPE
                + "&" + RESPONSE_TYPE_VALUE + "=" + authorizationToken
                + "&" + CLIENT_ID_PARAM + "=" + apiKey
                + "&" + REDIRECT_URI_PARAM + "=" + redirectUrl
                + "&" + SECRET_KEY_PARAM + "=" + secretKey;
    }

    /**
     * The state value sent here is the one shouldOverrideUrlLoading compares against when the
     * redirect arrives.
     */
    private String getAuthorizationUrl() {
        return RestManager.rewriteUrl(AUTHORIZATION_URL)
                + "?" + RESPONSE_TYPE_PARAM + "=" + RESPONSE_TYPE_VALUE
                + "&" + CLIENT_ID_PARAM + "=" + apiKey
                + "&" + STATE_PARAM + "=" + STATE
                + "&" + REDIRECT_URI_PARAM + "=" + redirectUrl;
    }

    @Override
    public void success(LinkedInJson linkedInJson, Response response) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // The preferences file is named by the current event slug's string, so each event keeps
        // its own stored profile.
        SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(ResourceManager.getString(AppgradeApplication.getCurrentEventSlug()), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_linkedin_name", linkedInJson.firstName + " " + linkedInJson.lastName);
        // The summary is preferred, and the headline is used when the summary is null or empty.
        editor.putString("login_linkedin_info", !TextUtils.isEmpty(linkedInJson.summary) ? linkedInJson.summary : linkedInJson.headline);
        editor.putString("login_linkedin_email", linkedInJson.emailAddress);
        editor.putString("login_linkedin_profileurl", linkedInJson.publicProfileUrl);
        // Only the first position is stored, and the company name is skipped when that position
        // has no company.
        if (linkedInJson.positions._total > 0) {
            LinkedInJson.Values firstPosition = linkedInJson.positions.values.get(0);
            editor.putString("login_linkedin_job_title", firstPosition.title);
            if (firstPosition.company != null) {
                editor.putString("login_linkedin_company", firstPosition.company.name);
            }
        }
        // commit writes synchronously, so a caller reading these keys after RESULT_OK sees the new
        // values.
        editor.commit();
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void failure(RetrofitError error) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // No result is set, so the caller receives RESULT_CANCELED.
        super.finish();
    }
}
