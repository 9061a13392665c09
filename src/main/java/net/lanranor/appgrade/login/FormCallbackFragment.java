/*
 * Runs a login through LoginManager and turns its callback into navigation or an error. doRequest
 * stores the user, shows a progress dialog and registers a FormResultListener before calling
 * login(). On success the username goes into the SharedPreferences file named by mEventSlug, and
 * then openNextScreen runs. Subclasses must set mEventSlug before doRequest, because LoginManager,
 * the preferences file and openNextScreen all read it.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.ralf.LoginManager;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * Base for the login forms. It runs the login request, stores the username on success and then
 * leaves the form (to the profile, or into the sub-event the form is for), or shows an error dialog
 * on failure.
 */
public class FormCallbackFragment extends ContentFragment {

    /**
     * doRequest passes an anonymous implementation of this callback to LoginManager.setListener.
     */
    public interface FormResultListener {
        void loginSuccess();
        void loginFailure(String title, String message);
    }

    /**
     * Set by doRequest. openNextScreen reads its person, so openNextScreen must run after
     * doRequest.
     */
    private User mUser;
    /**
     * Not set in this class: subclasses assign it (FormLoginFragment does so in onCreate), and
     * openNextScreen calls equals on it.
     */
    protected String mEventSlug;

    protected void doRequest(final User user) {
        this.mUser = user;
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading));
        final LoginManager loginManager = new LoginManager(user,mEventSlug);
        loginManager.setListener(new FormResultListener() {
            @Override
            public void loginSuccess() {
                // An empty name skips the write, so any username stored earlier for this event
                // stays.
                if (!TextUtils.isEmpty(user.getName())) {
                    // The file is named after the event slug, so each event keeps its own stored
                    // username.
                    SharedPreferences settings = getActivity().getSharedPreferences(mEventSlug, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userUsername", user.getName());
                    editor.commit();
                }
                openNextScreen();
            }

            @Override
            public void loginFailure(String title, String message) {
                getBaseActivity().dismissProgressDialog();
                showErrorDialog(title,message);
            }
        });
        loginManager.login();
    }

    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        if (!mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
            // A form for another event (a sub-event) enters it, as its "Enter the event" does; the
            // main screen then shows that event's menu and the signed-in user.
            Subevent.changeEvent((MainActivity) getActivity(), mEventSlug);
            return;
        }
        // A user with a person pops two back-stack entries before the profile is shown; without
        // one, only one entry is popped.
        if(mUser.getPerson() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        getActivity().getSupportFragmentManager().popBackStack();
        getBaseActivity().switchContent(new ProfileFragment());
        // Components listening locally for "login_broadcast" learn that a login has just
        // completed.
        Intent localIntent = new Intent("login_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);
    }

    private void showErrorDialog(final String title, final String message) {
        getBaseActivity().dismissProgressDialog();
        // Posting to the UI thread builds the dialog there, whichever thread reported the failure.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                openDialog(title, message);
            }
        });
    }

    public void openDialog(String title, String message) {
        // The neutral button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void onStart() {
        // The banner is made visible before super.onStart runs.
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        super.onStart();
    }

}
