/*
 * Drives a registration form that also serves as a profile editor, filling it either from the
 * stored participant record or from LinkedIn values left in preferences. onCreate picks the event
 * slug, decides between create and edit mode from whether a user id exists, and notes any pending
 * LinkedIn import. onCreateView binds the views, sets event-specific texts, loads the
 * required-field list before the hints that mark it, and then fills the fields in configFields.
 * The register button runs connect, which builds a User and PersonBody from the fields and checks
 * them in a fixed order before calling doRequest. onActivityResult reruns configFields when the
 * LinkedIn screen returns successfully.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Handles the registration and profile editing form, with optional import of LinkedIn data.
 */
public class FormRegisterFragment extends FormCallbackFragment {
    /**
     * Argument key read in onCreate to choose the event slug; without it the application's current
     * event slug is used.
     */
    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Passed to startActivityForResult and checked again in onActivityResult, so only the LinkedIn
     * screen's result triggers a refill of the form.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1968;
    /**
     * Per-event preferences, named after the event slug, that hold the pending LinkedIn values
     * read and cleared by configFields.
     */
    private SharedPreferences mSharedPreferences;
    private String mUserId;
    /**
     * True when a user id is stored for the event; it switches the form to edit mode, hides the
     * password card and changes both the required fields and the validation order.
     */
    protected boolean mIsEditing;
    /**
     * Set when a LinkedIn name is waiting in preferences or when the LinkedIn screen returns
     * success, so that configFields fills the form from preferences instead of the stored person.
     */
    protected boolean mRegisterWithLinkedIn = false;
    private Long mPersonId;

    @Bind(R.id.card_view)
    protected CardView mCardViewPassword;
    @Bind(R.id.register_title)
    protected ColoredTextView mRegisterTitle;
    @Bind(R.id.register_description_title)
    protected TextView mRegisterDescriptionTitle;
    @Bind(R.id.register_login_terms_description)
    protected TextView mRegisterLoginTermsDescription;
    @Bind(R.id.register_login_terms_site)
    protected ColoredTextView mRegisterLoginTermsSite;
    @Bind(R.id.login_linkedin_layout)
    RelativeLayout mLinkedInLayout;
    @Bind(R.id.login_linkedin_button)
    TextView mLinkedInButton;
    @Bind(R.id.register_name)
    protected EditText mRegisterName;
    @Bind(R.id.register_company)
    protected EditText mRegisterCompany;
    @Bind(R.id.register_info)
    protected EditText mRegisterInfo;
    @Bind(R.id.register_job_title)
    protected EditText mRegisterJobTitle;
    @Bind(R.id.register_phone)
    protected EditText mRegisterPhone;
    @Bind(R.id.register_linkedin_profile)
    protected EditText mRegisterLinkedInProfile;
    @Bind(R.id.register_email)
    protected EditText mRegisterEmail;
    @Bind(R.id.register_password)
    protected EditText mRegisterPassword;
    @Bind(R.id.register_password_confirmation)
    protected EditText mRegisterPasswordConfirmation;
    @Bind(R.id.register_button)
    protected BorderLessButton mRegisterButton;
    /**
     * Config names of fields that must not be empty; it is built in loadRequiredFields and read by
     * setHint and isRequiredDataFilled.
     */
    protected List<String> mRequiredField;


    @OnClick(R.id.login_linkedin_button)
    public void registerWithLinkedInOnClickListener() {

        // With no connection the LinkedIn screen is not opened; only a toast is shown, and the
        // analytics label tells the two cases apart.
        if (Reachability.isConnected()){
            Analytics.sendClickEvent("Login", "LinkedIn", "Online");
            Intent i = new Intent(getActivity(), LinkedInAuthActivity.class);
            startActivityForResult(i, LINKED_IN_REQUEST_CODE);
        } else {
            Analytics.sendClickEvent("Login", "LinkedIn", "Offline");
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        // The keyboard is hidden before validation, so any error dialog opened by connect is not
        // covered by it.
        KeyboardResources.hideKeyboard(getActivity());
        connect();
    }

    @OnClick (R.id.register_login_terms_site)
    public void openTermsOfUseSite(){
        // Both the address and the title of the terms page come from event-specific strings.
        getBaseActivity().switchContent(WebViewFragment.newInstance(ResourceManager.getString(R.string.login_terms_site, mEventSlug), ResourceManager.getString(R.string.login_terms_title, mEventSlug)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The slug must be set first, because every lookup below is keyed by it.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG))
            mEventSlug = getArguments().getString(EVENT_SLUG);
        else
            mEventSlug = AppgradeApplication.getCurrentEventSlug();

        mPersonId = User.getParticipantId(mEventSlug);
        mUserId = User.getUserId(mEventSlug);

        // An empty or null user id means a new registration; any other value means the user
        // already exists and the form edits that profile.
        mIsEditing = !TextUtils.isEmpty(mUserId);

        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(ResourceManager.getString(mEventSlug), Context.MODE_PRIVATE);

        // A non-empty name is the only sign checked for a pending import; configFields clears it
        // after use, so a later onCreate does not import the same data again.
        if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", "")))
            mRegisterWithLinkedIn = true;

        // These fields are set in onCreate, which runs before onCreateView reads them.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_form_register, container, false);
        ButterKnife.bind(this, view);

        setActionBarTitle();

        mRegisterTitle.setText(ResourceManager.getString(R.string.login_form_title, mEventSlug));
        mRegisterDescriptionTitle.setText(ResourceManager.getString(R.string.login_form_description, mEventSlug));
        mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));

        mRegisterLoginTermsDescription.setText(ResourceManager.getString(R.string.login_terms_description, mEventSlug));
        mRegisterLoginTermsSite.setText(ResourceManager.getString(R.string.login_terms_button, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));


        // Must run before the setHint calls, since setHint adds the required marker by looking up
        // this list.
        loadRequiredFields();

        setHint(mRegisterName, "name", R.string.login_form_user_name);
        setHint(mRegisterInfo, "info", R.string.login_form_user_description);
        setHint(mRegisterCompany, "company_name", R.string.login_form_company_name);
        setHint(mRegisterJobTitle, "job_title", R.string.login_form_user_job);
        setHint(mRegisterPhone, "phone", R.string.login_form_user_phone);
        setHint(mRegisterEmail, "email", R.string.login_form_user_email);
        setHint(mRegisterPassword, "password", R.string.login_form_user_password);
        setHint(mRegisterLinkedInProfile, "linkedin_profile", R.string.login_form_linkedin_profile);

        // Set directly because the confirmation field is not among the configured field names, so
        // it never gets the required marker.
        mRegisterPasswordConfirmation.setHint(ResourceManager.getString(R.string.login_form_user_password2, mEventSlug));

        if (hasLinkedIn())
            mLinkedInLayout.setVisibility(View.VISIBLE);

        // Runs last so that, in edit mode, its title and button text replace the create-mode texts
        // set above.
        configFields();

        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title, mEventSlug));
    }

    private boolean hasLinkedIn() {

        // Returns true only when neither the API key nor the secret key resource equals "0";
        // otherwise the LinkedIn button layout stays in its layout default state.
        if (!ResourceManager.getString(R.string.linkedin_api_key).equals("0") &&
                !ResourceManager.getString(R.string.linkedin_secret_key).equals("0"))
            return true;

        return false;

    }

    protected void loadRequiredFields() {

        // The configured list is then changed in place, so the result depends on the mode chosen
        // in onCreate.
        mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);

        //if it is not edition the fields email and password should be added by default
        if (!mIsEditing) {
            // The contains checks keep each name in the list once, even when the config already
            // lists email or password.
            if (!mRequiredField.contains("email"))
                mRequiredField.add("email");

            if (!mRequiredField.contains("password"))
                mRequiredField.add("password");
        } else {
            // Dropping password means the hidden password field cannot make isRequiredDataFilled
            // fail in edit mode.
            mRequiredField.remove("password"); // the edit form hides the password
        }
    }

    protected void setHint(final EditText pTextInput, final String pVarName, final int pTextId) {

        // For example, if "name" is in the required list, the name field shows its string followed
        // by " *"; otherwise the string is shown unchanged.
        String hint = ResourceManager.getString(pTextId, mEventSlug);
        if (mRequiredField.contains(pVarName))
            hint += " *";
        pTextInput.setHint(hint);
    }

    protected void configFields() {

        if (mRegisterWithLinkedIn) {

                // The phone field is not filled here, and in edit mode these values replace the
                // stored person's data, which this branch never loads.
                mRegisterName.setText(mSharedPreferences.getString("login_linkedin_name", ""));
                mRegisterInfo.setText(mSharedPreferences.getString("login_linkedin_info", ""));
                mRegisterCompany.setText(mSharedPreferences.getString("login_linkedin_company", ""));
                mRegisterJobTitle.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));
                mRegisterEmail.setText(mSharedPreferences.getString("login_linkedin_email", ""));
                mRegisterLinkedInProfile.setText(mSharedPreferences.getString("login_linkedin_profileurl", ""));

                // Writing empty strings clears the pending import, so the next onCreate does not
                // set mRegisterWithLinkedIn from old data.
                SharedPreferences.Editor editor =  mSharedPreferences.edit();
                editor.putString("login_linkedin_name", "");
                editor.putString("login_linkedin_info", "");
                editor.putString("login_linkedin_company", "");
                editor.putString("login_linkedin_job_title", "");
                editor.putString("login_linkedin_email", "");
                editor.putString("login_linkedin_profileurl", "");
                editor.apply();

                if (mIsEditing) {
                    mCardViewPassword.setVisibility(View.GONE);
                    mRegisterTitle.setText(ResourceManager.getString(R.string.login_form_title, mEventSlug));
                    mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));
                }

        } else if (mIsEditing) {
            mCardViewPassword.setVisibility(View.GONE);
            mRegisterTitle.setText(ResourceManager.getString(R.string.login_form_title, mEventSlug));
            mRegisterButton.setText(ResourceManager.getString(R.string.login_form_edit_button, mEventSlug));

            // Fills the edit form from the participant stored under the id read in onCreate.
            Person participantFull = Person.retrieveData(mPersonId);

            mRegisterName.setText(participantFull.getName());
            mRegisterInfo.setText(participantFull.getInfo());
            mRegisterCompany.setText(participantFull.getCompanyName());
            mRegisterJobTitle.setText(participantFull.getJobTitle());
            mRegisterPhone.setText(participantFull.getPhone());
            mRegisterEmail.setText(participantFull.getMail());

            // Only the first hyperlink is shown in the LinkedIn field; other hyperlinks do not
            // reach the form.
            if (participantFull.getHyperlinks().size() > 0)
                mRegisterLinkedInProfile.setText(participantFull.getHyperlinks().get(0).getUrl());
        }
    }

    private void connect() {
        User user = new User();

        PersonBody participant = new PersonBody();

        participant.setName(mRegisterName.getText().toString());
        participant.setInfo(mRegisterInfo.getText().toString());
        participant.setJobTitle(mRegisterJobTitle.getText().toString());
        participant.setPhone(mRegisterPhone.getText().toString());
        participant.setEmail(mRegisterEmail.getText().toString());
        // Every submitted person gets availability 1 and type "participant", whatever the form
        // holds.
        participant.setIsAvailableForMeeting(1);
        participant.setType("participant");

        PersonBody.Meta meta = participant.getMeta();
        meta.setCompanyName(mRegisterCompany.getText().toString());
        participant.setMeta(meta);


        // A hyperlink is appended only when the LinkedIn field has text, so an empty field sends
        // no LinkedIn link.
        if (!TextUtils.isEmpty(mRegisterLinkedInProfile.getText().toString())) {
            List<PersonBody.Hyperlink> hyperlinks = participant.getHyperlink();
            PersonBody.Hyperlink hyperlink = participant.createHyperlink();
            hyperlink.setName(ResourceManager.getString(R.string.hyperlink_name_linkedin, mEventSlug));
            hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_icon_linkedin, mEventSlug));
            hyperlink.setUrl(mRegisterLinkedInProfile.getText().toString());
            hyperlinks.add(hyperlink);
        }

        user.setPerson(participant);

        // Edit mode sends the stored person and user ids; a new registration uses the email as
        // user name and sends the typed password.
        if (mIsEditing) {
            participant.setId(mPersonId);
            user.setId(mUserId);
        } else {
            user.setName(mRegisterEmail.getText().toString());
            user.setPassword(mRegisterPassword.getText().toString());
        }


        // Checks run in order and only the first failure is shown; for example, an edit with a bad
        // email and an empty required name shows only the mail error.
        if (mIsEditing) {
            if (EmailValidator.isInvalid(participant.getEmail()))
                showIncorrectMail();
            else if (!isLinkedInFilledCorrectly())
                showIncorrectLinkedIn();
            else if (isRequiredDataFilled())
                doRequest(user);
            else
                showWarningDialog();
        } else {

            // For a new user the password match is checked first, so a mismatch hides any email,
            // LinkedIn or empty-field error.
            if (!isPasswordCorrect(user.getPassword()))
                showIncorrectPassword();
            else if (EmailValidator.isInvalid(participant.getEmail()))
                showIncorrectMail();
            else if (!isLinkedInFilledCorrectly())
                showIncorrectLinkedIn();
            else if (isRequiredDataFilled())
                doRequest(user);
            else
                showWarningDialog();
        }
    }

    private boolean isPasswordCorrect(String pPassword1) {
        // Compares the two password fields exactly; two empty fields count as matching, and only
        // the required-field check then catches an empty password.
        return pPassword1.equals(mRegisterPasswordConfirmation.getText().toString());
    }

    private boolean isLinkedInFilledCorrectly(){

        String linkedInUrl = mRegisterLinkedInProfile.getText().toString();
        return TextUtils.isEmpty(linkedInUrl) || linkedInUrl.startsWith("http") || linkedInUrl.startsWith("www");

    }

    private boolean isRequiredDataFilled() {

        // Required names with no matching EditText return null and are skipped, so they never
        // block the request.
        for(String field : mRequiredField) {
            EditText editText = getEditTextFieldByName(field);
            // Stops at the first empty mapped field in list order and returns false; returns true
            // when no mapped field is empty, including when the list is empty.
            if (editText != null && TextUtils.isEmpty(editText.getText()))
                return false;
        }

        return true;
    }

    private EditText getEditTextFieldByName(final String pFieldName) {

        EditText editText;

        // Only these eight config names map to a form field; any other name yields null.
        switch (pFieldName) {
            case "name":
                editText = mRegisterName;
                break;
            case "job_title":
                editText = mRegisterJobTitle;
                break;
            case "company_name":
                editText = mRegisterCompany;
                break;
            case "info":
                editText = mRegisterInfo;
                break;
            case "email":
                editText = mRegisterEmail;
                break;
            case "password":
                editText = mRegisterPassword;
                break;
            case "phone":
                editText = mRegisterPhone;
                break;
            case "linkedin_profile":
                editText = mRegisterLinkedInProfile;
                break;
            default:
                editText = null;
                break;
        }

        return editText;
    }

    private void showWarningDialog() {
        // Shown when a required field is empty; like the other error helpers, it passes a null
        // title and an event-specific message to openDialog.
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectPassword() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_password, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    private void showIncorrectLinkedIn() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_linkedin, mEventSlug));
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        // The parent sees every result first; this fragment then acts only on a successful
        // LinkedIn request.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {

            // Setting the flag makes configFields read the LinkedIn values now in preferences and
            // clear them, even though the view already exists.
            mRegisterWithLinkedIn = true;
            configFields();

        }
    }
}
