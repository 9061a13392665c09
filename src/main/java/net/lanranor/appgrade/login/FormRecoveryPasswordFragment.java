/*
 * Reuses the login layout as a password-recovery form for one event. onCreateView hides the
 * login-only controls and sets the recovery texts. The send button checks connectivity and then
 * the email format, and only then does sendLoginRecovery show a cancelable progress dialog and
 * call RequestsManager. The result arrives as a SEND_RECOVERY local broadcast. The receiver,
 * registered in onStart and unregistered in onStop, turns it into a dialog and pops back on
 * success.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;
import net.lanranor.views.ColoredTextView;

public class FormRecoveryPasswordFragment extends ContentFragment {

    /**
     * Read by every per-event string lookup and passed to RequestsManager with the email.
     */
    protected String mEventSlug;
    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Action of the local broadcast that reports the result. The receiver reads its boolean extra
     * "recovery_success".
     */
    public static final String SEND_RECOVERY = "SEND_RECOVERY";

    @Bind(R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.recoverText) ColoredTextView mRecoverPasswordButton;
    @Bind(R.id.loginRedirectText) TextView mLoginRedirectText;
    @Bind(R.id.login_linkedin_button) TextView mLinkedinTextButton;
    @Bind(R.id.redirect_register_form_button) ColoredTextView mRegisterButton;
    @Bind(R.id.passwordEditText) EditText mPassword;
    @Bind(R.id.showPasswordButton) ImageButton showPasswordButton;
    @Bind(R.id.loginButton) BorderLessButton mLoginButton;
    @Bind(R.id.login_message_description) TextView mLoginDescription;
    @Bind(R.id.login_message_title) TextView mLoginTitle;
    @Bind(R.id.login_linkedin_layout) RelativeLayout mLinkedinButton;
    @Bind(R.id.login_email) EditText mEmail;

    @OnClick(R.id.loginButton)
    protected void configForgotPasswordButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (EmailValidator.isInvalid(mEmail.getText().toString())) {
            showIncorrectMail();
        } else {
            sendLoginRecovery();
        }
    }

    /**
     * FormLoginFragment opens this form through here, so the recovery runs for the same event as
     * the login form.
     */
    public static FormRecoveryPasswordFragment newInstance(String eventSlug) {
        FormRecoveryPasswordFragment recoveryPasswordFragment = new FormRecoveryPasswordFragment();
        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        recoveryPasswordFragment.setArguments(args);
        return recoveryPasswordFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPage("ForgotPassword");
        // Without a slug argument, the current event is used.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        // The shared login layout contains these login-only views; hiding them leaves the email
        // field and the send button as the form's inputs.
        mRecoverPasswordButton.setVisibility(View.GONE);
        mLoginRedirectText.setVisibility(View.GONE);
        mLinkedinTextButton.setVisibility(View.GONE);
        mRegisterButton.setVisibility(View.GONE);
        mPassword.setVisibility(View.GONE);
        showPasswordButton.setVisibility(View.GONE);
        mLinkedinButton.setVisibility(View.GONE);

        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginButton.setText(ResourceManager.getString(R.string.forgot_password_send_button, mEventSlug));
        mEmail.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mLoginTitle.setText(ResourceManager.getString(R.string.forgot_password_title, mEventSlug));
        mLoginDescription.setText(ResourceManager.getString(R.string.forgot_password_description, mEventSlug));

        return view;
    }

    private void sendLoginRecovery() {
        // setCancelable(true) lets the user dismiss the dialog; otherwise it stays until the
        // broadcast receiver dismisses it.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.forgot_password_loading, mEventSlug)).setCancelable(true);
        // Nothing is returned here: the outcome arrives later as a SEND_RECOVERY broadcast.
        RequestsManager.sendPasswordRecovery(mEmail.getText().toString(), mEventSlug);
    }

    /**
     * Shown when EmailValidator rejects the text. The neutral button only dismisses the dialog,
     * and the form stays open for a correction.
     */
    private void showIncorrectMail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null).setMessage(ResourceManager.getString(R.string.forgot_password_incorrect_mail))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Called from the receiver on success, just before the back stack is popped.
     */
    private void showSentMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null).setMessage(ResourceManager.getString(R.string.forgot_password_email_sent))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Shown instead of sending when Reachability reports no connection; nothing is sent.
     */
    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.no_connection_alt)).setMessage(ResourceManager.getString(R.string.no_connection_message))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    public void onStart() {
        // Registration lasts from onStart to onStop, so a broadcast arriving while the fragment is
        // stopped is not delivered to this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendRecoveryBroadcastReceiver, new IntentFilter(SEND_RECOVERY));
        super.onStart();
    }

    @Override
    public void onPause() {
        // Hides the keyboard when the fragment is paused.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    /**
     * A SEND_RECOVERY broadcast dismisses the progress dialog. On success ("recovery_success") it
     * shows the confirmation and pops back to the previous screen; on failure it says so and stays.
     */
    private BroadcastReceiver mSendRecoveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getBaseActivity().dismissProgressDialog();
            // A missing extra counts as failure, because the default is false.
            if (!intent.getBooleanExtra("recovery_success", false)) {
                new AlertDialog.Builder(getActivity()).setMessage(ResourceManager.getString(R.string.forgot_password_failure))
                        .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), null).show();
                return;
            }
            showSentMessage();
            // The confirmation dialog is shown first, then the recovery form leaves the back
            // stack, returning to the previous screen.
            getFragmentManager().popBackStack();
        }
    };

    @Override
    public void onStop(){
        super.onStop();
        // Unregistering in onStop matches the registration in onStart.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendRecoveryBroadcastReceiver);
    }

}
