/*
 * Builds the email-and-password login form for one event and sends its input into the inherited
 * login flow. onCreate picks the event slug from the arguments, or from the current event if none
 * is given. onCreateView then binds the views, fills their texts from per-event strings and shows
 * the register, external-site, LinkedIn and password controls according to flags and configured
 * strings. The login button reads the fields into a User, checks them and calls doRequest. The
 * register paths and a successful LinkedIn result both use getRegisterFragment, which picks a
 * sub-event, restricted or normal register form.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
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
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormLoginFragment extends FormCallbackFragment {

    /**
     * Argument key for the event slug. When it is absent, the current event's slug is used.
     */
    protected static final String EVENT_SLUG = "event_slug";
    /**
     * When SCREEN_TITLE_DENY is present in the arguments, both the title and the description are
     * read from the arguments instead of the per-event strings.
     */
    public static final String SCREEN_TITLE_DENY = "screenTitle";
    public static final String DESCRIPTION_DENY = "description";
    /**
     * onActivityResult matches this request code to recognise the result of LinkedInAuthActivity.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1969;

    @Bind(R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.login_message_description) TextView mLoginDescription;
    @Bind(R.id.login_message_title) TextView mLoginTitle;
    @Bind(R.id.login_email) EditText mEmail;
    @Bind(R.id.passwordEditText) EditText mPassword;
    @Bind(R.id.showPasswordButton) ImageButton showPasswordButton;
    @Bind(R.id.recoverText) ColoredTextView mRecoverPasswordButton;
    @Bind(R.id.loginRedirectText) TextView mLoginRedirectText;
    @Bind(R.id.redirect_register_site_button) BorderLessButton mRedirectRegisterSiteButton;
    @Bind(R.id.login_linkedin_button) TextView mLinkedInButton;
    @Bind(R.id.redirect_register_form_button) ColoredTextView mRegisterButton;
    @Bind(R.id.loginButton) BorderLessButton mLoginButton;
    @Bind(R.id.login_linkedin_layout) RelativeLayout mLinkedInLayout;
    /**
     * Starts true, so the first press of the toggle reveals the password.
     */
    boolean isPasswordHidden = true;

    @OnClick(R.id.loginButton)
    protected void configLoginButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        // connect builds the User, then either starts the request or shows the empty-form warning.
        connect();
    }

    @OnClick(R.id.redirect_register_site_button)
    public void redirectRegisterSiteOnClickListener() {
        Analytics.sendClickEvent("Login", "Open Register Form", "");
        // onCreateView shows this button only when this per-event URL string is non-empty.
        String loginExternalUrl = ResourceManager.getString(R.string.login_registration_site, mEventSlug);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(loginExternalUrl));
        startActivity(intent);
    }

    @OnClick(R.id.redirect_register_form_button)
    public void registerButtonOnClickListener() {
        Analytics.sendClickEvent("Login", "Open Register Form", "");
        // getRegisterFragment decides which register form fits this event.
        getBaseActivity().switchContent(getRegisterFragment());
    }

    @OnClick(R.id.login_linkedin_button)
    public void loginWithLinkedinOnClickListener() {
        // When offline, no activity starts and a short toast says so. The click is tracked as
        // Online or Offline either way.
        if(Reachability.isConnected()){
            Analytics.sendClickEvent("Login","LinkedIn","Online");
            Intent linkedInIntent = new Intent(getActivity(), LinkedInAuthActivity.class);
            startActivityForResult(linkedInIntent, LINKED_IN_REQUEST_CODE);
        }else {
            Analytics.sendClickEvent("Login","LinkedIn","Offline");
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackPage("Login");
        // A slug passed in the arguments lets the form log into an event other than the current
        // one.
        if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle();
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.bind(this, view);

        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);

        // Title and description are taken together. If only the title key is given, the
        // description receives whatever getString returns for the missing key.
        if(getArguments() != null && getArguments().containsKey(SCREEN_TITLE_DENY)) {
            mLoginTitle.setText(getArguments().getString(SCREEN_TITLE_DENY));
            mLoginDescription.setText(getArguments().getString(DESCRIPTION_DENY));
        } else {
            mLoginTitle.setText(ResourceManager.getString(R.string.login_access_title, mEventSlug));
            mLoginDescription.setText(ResourceManager.getString(R.string.login_access_description, mEventSlug));
        }

        // Unless the event disables registration, the redirect text is shown with one register
        // path. An external-site button appears when its URL string is non-empty; otherwise the
        // in-app register button appears, plus the LinkedIn layout when keys are configured.
        if(!ResourceManager.getFlag("login_register_disable", mEventSlug)){
            mLoginRedirectText.setVisibility(View.VISIBLE);

            String loginExternalUrl = ResourceManager.getString(R.string.login_registration_site, mEventSlug);
            if (!TextUtils.isEmpty(loginExternalUrl)) {
                mRedirectRegisterSiteButton.setVisibility(View.VISIBLE);
                mRedirectRegisterSiteButton.setText(ResourceManager.getString(R.string.login_register_button_text, mEventSlug));
            } else {
                mRegisterButton.setVisibility(View.VISIBLE);

                if (hasLinkedIn()) {
                    mLinkedInLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // These texts are set whatever each view's visibility is, so a view shown later already
        // has its text.
        mRecoverPasswordButton.setText(ResourceManager.getString(R.string.login_forgot_password, mEventSlug));
        mLoginRedirectText.setText(ResourceManager.getString(R.string.login_redirect_text, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_register_button, mEventSlug));
        mRegisterButton.setText(ResourceManager.getString(R.string.login_redirect_first, mEventSlug));
        mLoginButton.setText(ResourceManager.getString(R.string.login_button,mEventSlug));
        mEmail.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mPassword.setHint(ResourceManager.getString(R.string.login_password_hint, mEventSlug));

        // Protected so subclasses can add setup; here it only wires the password controls.
        configButtons();

        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title,mEventSlug));
    }

    private boolean hasLinkedIn() {
        // LinkedIn counts as configured when neither the API key string nor the secret key string
        // equals "0".
        return !ResourceManager.getString(R.string.linkedin_api_key).equals("0") && !ResourceManager.getString(R.string.linkedin_secret_key).equals("0");
    }

    protected void configButtons() {
        configShowPasswordListener();
    }

    private void configShowPasswordListener(){
        // When the event disables passwords, the field, the toggle and the recovery link keep
        // their layout visibility and get no listeners.
        if(!ResourceManager.getFlag("login_password_disable", mEventSlug)){
            mPassword.setVisibility(View.VISIBLE);
            showPasswordButton.setVisibility(View.VISIBLE);
            // mutate() gives this button its own drawable state, so the tint doesn't reach other
            // views sharing the same drawable.
            showPasswordButton.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
            showPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPasswordHidden) {
                        v.getBackground().mutate().setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
                        // Swapping the input type between visible and masked password shows or
                        // hides the typed text; the tint marks the state.
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    } else {
                        v.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
                        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    isPasswordHidden = !isPasswordHidden;
                }
            });
            mRecoverPasswordButton.setVisibility(View.VISIBLE);
            mRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A per-event recovery URL opens in the browser; without one, the in-app
                    // recovery form for the same event opens.
                    String loginExternalUrl = ResourceManager.getString(R.string.login_forgot_password_site, mEventSlug);
                    if (!TextUtils.isEmpty(loginExternalUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(loginExternalUrl));
                        startActivity(intent);
                    } else {
                        getBaseActivity().switchContent(FormRecoveryPasswordFragment.newInstance(mEventSlug));
                    }
                }
            });
        }
    }

    private void connect() {
        User user = new User();
        user.setName(mEmail.getText().toString());
        // Without passwords, the email text also serves as the password, so password and name are
        // equal.
        if(ResourceManager.getFlag("login_password_disable", mEventSlug)){
            user.setPassword(mEmail.getText().toString());
        }else {
            user.setPassword(mPassword.getText().toString());
        }

        // Only a filled form reaches doRequest; otherwise a warning dialog with no title appears.
        if(isDataFilled(user.getName(), user.getPassword())) {
            doRequest(user);
        } else {
            showWarningDialog();
        }
    }

    private boolean isDataFilled(String username , String pass ){
        boolean validateForm = true;
        if(ResourceManager.getFlag("login_password_disable",mEventSlug)){
            if(username.equals("")){
                validateForm = false;
            }
        }else {

            if(username.equals("") || pass.equals("")){
                validateForm = false;
            }
        }
        return validateForm;
    }

    private void showWarningDialog() {
        this.openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private Fragment getRegisterFragment() {
        // A form for another event registers through the sub-event form. For the current event, a
        // restricted event gets the restricted form and any other event gets the normal one.
        return !mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())
                ? SubeventFormRegisterFragment.newInstance(mEventSlug)
                : ResourceManager.getFlag("event_restricted", mEventSlug)
                    ? new RestrictedFormRegisterFragment()
                    : new FormRegisterFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the LinkedIn request code hands the fragment from
        // getRegisterFragment to setReturningWithResult; all other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {
            getBaseActivity().setReturningWithResult(true, getRegisterFragment());
        }
    }

}
