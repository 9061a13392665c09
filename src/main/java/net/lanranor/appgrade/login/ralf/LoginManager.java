/*
 * Drives the login against an event's sync API and turns every failure into a title and message
 * for the form. The constructor builds a Retrofit client whose base URL includes the event slug.
 * login either creates an attendee, when the user has no id or the id "0", or edits the user's
 * existing person, and gives this manager to the callback objects. The public finish and failure
 * methods report outcomes to mFormListener, so setListener has to be called before any result
 * arrives.
 */
package net.lanranor.appgrade.login.ralf;

import android.text.TextUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RalfSyncManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.EditPersonCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import retrofit.RetrofitError;

public class LoginManager {

    private User mUser;
    private String mEventSlug;
    private RalfRequest mRequest;

    /**
     * Must be set through setListener before a login result is reported, since every success and
     * failure path calls it.
     */
    FormCallbackFragment.FormResultListener mFormListener;

    public LoginManager(User user, String eventSlug) {
        mUser = user;
        mEventSlug = eventSlug;

        // Because the slug is part of the base URL, each manager talks to a single event.
        String apiEndPoint = "https://sync-api.example/api/v1_1/event/" + mEventSlug;
        mRequest = (RalfRequest) RestManager.createClient(apiEndPoint, RalfRequest.class, 20);
    }

    public void login() {
        RequestParams params = new RequestParams(mRequest, false);
        params.eventSlug = mEventSlug;

        // TextUtils.isEmpty also covers a null id; a null, empty or "0" id takes the create path.
        if  (TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0")) {

            // skip_creation is true exactly when the user has no person to send.
            boolean skip_creation;
            if (mUser.getPerson() == null) {
                skip_creation = true;
            } else {
                skip_creation = false;
            }
            params.request.createAttendee(mUser, skip_creation, params.source, new UserAttendeeCallback(params, this, true));

        } else {
            // The edit path sends the single person as a one-element list keyed by its type, so
            // getPerson must be non-null here.
            ArrayList<PersonBody> list = new ArrayList<>();
            list.add(mUser.getPerson());
            params.request.edit(mUser.getPerson().getType(), list, params.source, new EditPersonCallback(params, mUser.getPerson(), this));
        }
    }

    /**
     * Bookmarks are updated and the sync is started before the listener hears of the success.
     */
    public void finishLoginProcess() {
        Analytics.sendEvent("Login", "Login", "Success", "User");
        AppgradeDatabase.getInstance().updateUserIdFromBookmarks();
        syncWithRalf();

        mFormListener.loginSuccess();
    }

    public void finishEditLoginProcess() {
        Analytics.sendEvent("Login", "Edit login", "Success", "User");

        mFormListener.loginSuccess();
    }

    /**
     * Codes are handled by showError; a value outside 0–4 falls into its default branch and shows
     * the generic error.
     */
    public static final int ERROR_GENERIC = 0;
    public static final int ERROR_WRONG_LOGIN = 1;
    public static final int ERROR_BAD_CONNECTION = 2;
    public static final int ERROR_WRONG_EDIT_LOGIN = 3;
    public static final int ERROR_CONFLICT_REGISTER= 4;

    /**
     * Wrong-login and wrong-edit-login errors pass a null title, so the listener must accept one.
     */
    public void showError(Integer errorCode) {
        String title;
        String message;

        switch (errorCode) {
            case ERROR_GENERIC:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR GENERIC");
                title = ResourceManager.getString(R.string.login_error_generic_title);
                message = ResourceManager.getString(R.string.login_error_generic_description);
                break;
            case ERROR_WRONG_LOGIN:
                title = null;
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG LOGIN");
                message = ResourceManager.getString(R.string.login_error_wrong_login_text);
                break;
            case ERROR_WRONG_EDIT_LOGIN:
                title = null;
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR WRONG EDIT LOGIN");
                message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
                break;
            case ERROR_BAD_CONNECTION:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR BAD CONNECTION");
                title = ResourceManager.getString(R.string.login_error_bad_connection_title);
                message = ResourceManager.getString(R.string.login_error_bad_connection_description);
                break;
            case ERROR_CONFLICT_REGISTER:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR CONFLICT LOGIN");
                title = ResourceManager.getString(R.string.login_error_conflict_title);
                message = ResourceManager.getString(R.string.login_error_conflict_description);
                break;
            default:
                Analytics.sendEvent("Login", "Login", "Failure", "ERROR GENERIC");
                title = ResourceManager.getString(R.string.login_error_generic_title);
                message = ResourceManager.getString(R.string.login_error_generic_description);
                break;
        }

        mFormListener.loginFailure(title, message);
    }

    /**
     * Checks run in order: network errors first, then an "Unauthorized" reason phrase, then status
     * 409, and anything else is generic.
     */
    public void loginFailure(RetrofitError error) {
        if (error.isNetworkError()) {
            showNetworkError(error);

        } else if (isUnauthorizedException(error)) {
            showLoginError();

        } else if (isConflictError(error)) {
            showConflictError();

        } else {
            showGenericError();

        }
    }

    /**
     * There is no conflict branch here, so a 409 while editing shows the generic error.
     */
    public void editLoginFailure(RetrofitError error) {
        if (error.isNetworkError()) {
            showNetworkError(error);

        } else if (isUnauthorizedException(error)) {
            showEditLoginError();

        } else {
            showGenericError();
        }
    }

    private boolean isUnauthorizedException(RetrofitError error) {
        // This compares the HTTP reason phrase, not the status code.
        return error.getResponse() != null && error.getResponse().getReason().equals("Unauthorized");
    }

    private boolean isConflictError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == 409;
    }

    /**
     * The cause's class must match exactly, so a plain IOException shows the wrong-login error and
     * UnknownHostException the bad-connection error, while a subclass such as
     * SocketTimeoutException falls through to the generic error.
     */
    private void showNetworkError(RetrofitError error) {
        if (isIOException(error)) {
            showError(ERROR_WRONG_LOGIN);

        } else if (isUnknownHostException(error)) {
            showError(ERROR_BAD_CONNECTION);

        } else {
            showGenericError();

        }
    }

    public void showLoginError() {
        showError(ERROR_WRONG_LOGIN);
    }

    public void showConflictError() {
        showError(ERROR_CONFLICT_REGISTER);
    }

    public void showEditLoginError() {
        showError(ERROR_WRONG_EDIT_LOGIN);
    }

    public void showGenericError() {
        showError(ERROR_GENERIC);
    }

    private boolean isIOException(RetrofitError error) {
        // Class equality is used instead of instanceof, so subclasses of IOException do not match.
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }

    public void setListener(FormCallbackFragment.FormResultListener formListener) {
        mFormListener = formListener;
    }

    private void syncWithRalf() {
        RalfSyncManager syncManager = new RalfSyncManager();
        syncManager.syncAllDataAfterGetAuthorization();
    }

}
