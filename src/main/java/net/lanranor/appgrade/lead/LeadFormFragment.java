/*
 * Shows a form for creating or editing a lead, started by id, by scanned text, or empty. onCreate
 * picks the Lead, and for scanned text it may also load a matching Person whose values fill fields
 * the lead leaves blank. onCreateView binds the views, sets labels, fills the fields and shows the
 * photo, and restores any saved rating. saveOrUpdate copies the fields back into the Lead, saves
 * it and its rating bookmark, then pops the back stack. A camera result replaces the photo path,
 * whose file name comes from mPhotoCameraId and is kept across recreation.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Camera;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderLessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/*
 * Inflate the Lead Form layout and create methods to the Lead registration
 */
public class LeadFormFragment extends ContentFragment {

    private static final String LEAD_TYPE = "lead_retrieved";
    private static final String LEAD_ID   = "leadId";
    private static final String LEAD_CAPTURED_TEXT = "leadText";

    private View mLeadView;
    private Lead mLead;
    /**
     * Starts as an empty Person so the fallbacks in fillFormFields, configurePhoto and
     * saveOrUpdate have an object to read when no credential match is loaded.
     */
    private Person mPerson = new Person();
    /**
     * Set to the current time in milliseconds when the camera opens, and reused in
     * onActivityResult as the photo file name.
     */
    private String mPhotoCameraId;
    /**
     * Passed as both screen and category for each analytics event here.
     */
    private String mScreenName = "Lead Detail";

    @Bind(R.id.lead_name)
    EditText mLeadName;
    @Bind(R.id.profile_image)
    ImageView mPhoto;
    @Bind(R.id.lead_description)
    EditText mLeadDescription;
    @Bind(R.id.lead_company)
    EditText mLeadCompany;
    @Bind(R.id.ratingBar)
    RatingBar mRating;
    @Bind(R.id.lead_job_title)
    EditText mLeadJobTitle;
    @Bind(R.id.lead_phone)
    EditText mLeadPhone;
    @Bind(R.id.lead_email)
    EditText mLeadEmail;
    @Bind(R.id.lead_info)
    EditText mLeadInfo;
    @Bind(R.id.lead_participant_title)
    ColoredTextView mParticipantTitle;
    @Bind(R.id.lead_qualification_title)
    ColoredTextView mQualificationTitle;
    @Bind(R.id.lead_rating_title)
    TextView mRatingTitle;
    @Bind(R.id.lead_contact_title)
    ColoredTextView mContactTitle;
    @Bind(R.id.lead_info_title)
    ColoredTextView mInfoTitle;
    @Bind(R.id.save_lead)
    BorderLessButton mLeadButtonSave;

    /**
     * Opens an existing lead; onCreate loads it by this id, and configureTextFields and
     * saveOrUpdate also test for this key.
     */
    public static LeadFormFragment newInstance(long leadId) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(LEAD_ID, leadId);
        leadFormFragment.setArguments(arguments);

        return leadFormFragment;
    }

    /**
     * Opens a lead built from scanned text; empty or null text leaves the arguments empty, so
     * onCreate falls through to a new Lead.
     */
    public static LeadFormFragment newInstance(String leadText) {
        LeadFormFragment leadFormFragment = new LeadFormFragment();
        Bundle arguments = new Bundle();

        if(!TextUtils.isEmpty(leadText)){
            arguments.putString(LEAD_CAPTURED_TEXT, leadText);
        }

        leadFormFragment.setArguments(arguments);

        return leadFormFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppgradeDatabase.getInstance();
        // The camera may outlive this screen: the photo's id comes back with it
        if (savedInstanceState != null) mPhotoCameraId = savedInstanceState.getString("photo_camera_id");

        // getArguments() must be non-null here, which holds when either newInstance created the
        // fragment.
        if (getArguments().containsKey(LEAD_ID)) {
            mLead = Lead.retrieveData(getArguments().getLong(LEAD_ID));
        } else if (getArguments().containsKey(LEAD_CAPTURED_TEXT)) {
            mLead = Lead.vCardToLead(getArguments().getString(LEAD_CAPTURED_TEXT));

            // A credential id in the scanned card loads the matching Person, whose values become
            // fallbacks for blank lead fields.
            if (!TextUtils.isEmpty(mLead.getCredentialId())) {
                mPerson = Person.retrievePersonByCredentialId(mLead.getCredentialId());
            }
        } else {
            mLead = new Lead();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLeadView = inflater.inflate(R.layout.lead_form, container, false);
        ButterKnife.bind(this, mLeadView);

        configActionBar();
        configureTextFields();
        fillFormFields();
        configurePhoto();

        // A lead with no name is treated as new, so the name field takes focus and the keyboard
        // opens.
        if (TextUtils.isEmpty(mLead.getName())) {
            mLeadName.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }

        Bookmark ratingBookmark = mLead.getBookmarks().get("rating");
        if (ratingBookmark != null) {
            // mutate() gives this rating bar its own drawable state, so the colour filter does not
            // spread to other views sharing the drawable.
            mRating.getProgressDrawable().mutate();
            mRating.getProgressDrawable().setColorFilter(ResourceManager.getColor(R.color.rating5), PorterDuff.Mode.SRC_ATOP);
            // A stored rating bookmark restores both the stars and the description text written
            // with it in saveOrUpdate.
            mRating.setRating(ratingBookmark.getValue());
            mLeadDescription.setText(ratingBookmark.getInfo());
        }

        return mLeadView;
    }

    protected void fillFormFields () {
        // Each field prefers the lead's value, then the person's, then an empty string; for
        // example, a blank lead company and a person company of "Acme" show "Acme".
        mLeadName.setText(!TextUtils.isEmpty(mLead.getName()) ? mLead.getName() :
                          !TextUtils.isEmpty(mPerson.getName()) ? mPerson.getName() : "");

        mLeadCompany.setText(!TextUtils.isEmpty(mLead.getCompanyName()) ? mLead.getCompanyName() :
                             !TextUtils.isEmpty(mPerson.getCompanyName()) ? mPerson.getCompanyName() : "");

        mLeadJobTitle.setText(!TextUtils.isEmpty(mLead.getJobTitle()) ? mLead.getJobTitle() :
                              !TextUtils.isEmpty(mPerson.getJobTitle()) ? mPerson.getJobTitle() : "");

        mLeadPhone.setText(!TextUtils.isEmpty(mLead.getPhone()) ? mLead.getPhone() :
                            !TextUtils.isEmpty(mPerson.getPhone()) ? mPerson.getPhone() : "");

        mLeadEmail.setText(!TextUtils.isEmpty(mLead.getEmail()) ? mLead.getEmail() :
                           !TextUtils.isEmpty(mPerson.getMail()) ? mPerson.getMail() : "");

        mLeadInfo.setText(!TextUtils.isEmpty(mLead.getInfo()) ? mLead.getInfo() :
                          !TextUtils.isEmpty(mPerson.getInfo()) ? mPerson.getInfo() : "");
    }

    protected void configActionBar() {
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getString("lead_retrieved_detail"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_detail, menu);

        menu.findItem(R.id.menu_delete).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);

        // Only a lead with a non-zero id shows the save item; with id 0 it keeps the visibility
        // set in the menu resource.
        if (mLead.getId() != 0) {
            menu.findItem(R.id.menu_save).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveOrUpdate();
        }

        // Save does not consume the event; the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.save_lead)
    public void saveLeadOnClickListener() {
        saveOrUpdate();
    }

    @OnClick(R.id.profile_image)
    public void setProfilePhotoOnClickListener() {
        Analytics.sendClickEvent(mScreenName, mScreenName, "Open Camera");
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        // The id must be set before the camera starts, because onActivityResult builds the file
        // path from it.
        Camera.start(this, mPhotoCameraId);
    }

    private void configureTextFields () {
        // The credential id is appended to the participant title, or nothing when it is null.
        mParticipantTitle.setText(ResourceManager.getString(R.string.lead_title_participant) + (mLead.getCredentialId() != null ? mLead.getCredentialId() : ""));
        mQualificationTitle.setText(ResourceManager.getString(R.string.lead_title_qualification));
        mRatingTitle.setText(ResourceManager.getString(R.string.lead_rating));
        mContactTitle.setText(ResourceManager.getString(R.string.lead_title_contact));
        mInfoTitle.setText(ResourceManager.getString(R.string.section_about));
        mLeadName.setHint(ResourceManager.getString(R.string.lead_name));
        mLeadDescription.setHint(ResourceManager.getString(R.string.lead_description_hint));
        mLeadCompany.setHint(ResourceManager.getString(R.string.lead_company));
        mLeadJobTitle.setHint(ResourceManager.getString(R.string.lead_job));
        mLeadPhone.setHint(ResourceManager.getString(R.string.lead_phone));
        mLeadEmail.setHint(ResourceManager.getString(R.string.lead_email));
        mLeadInfo.setHint(ResourceManager.getString(R.string.section_about));

        // The button reads as save for a lead opened by id and as add otherwise.
        if (getArguments().containsKey(LEAD_ID)) {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_save_button));
        } else {
            mLeadButtonSave.setText(ResourceManager.getString(R.string.lead_add));
        }
    }

    private void saveOrUpdate() {
        //Fill the Lead Object
        mLead.setName(mLeadName.getText().toString().trim());
        // Values are trimmed, so a field of only spaces is stored as an empty string.
        mLead.setCompanyName(mLeadCompany.getText().toString().trim());
        mLead.setJobTitle(mLeadJobTitle.getText().toString().trim());
        mLead.setPhone(mLeadPhone.getText().toString().trim());
        mLead.setEmail(mLeadEmail.getText().toString().trim());
        mLead.setInfo(mLeadInfo.getText().toString().trim());
        // The photo is not a form field: the lead keeps its own photo, else takes the person's,
        // else an empty string.
        mLead.setPhoto(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() :
                       !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "");

        // Only a lead that Lead.isEmpty() reports as non-empty is saved; otherwise a toast is
        // shown and the screen stays open.
        if (!mLead.isEmpty()) {
            //Save Lead
            LeadManager.save(mLead);

            //Save Bookmark
            BookmarkManager.saveActionAsync(mLead, "rating", mLeadDescription.getText().toString(), (int) mRating.getRating(), 1);

            if (getArguments().containsKey(LEAD_ID)) {
                // For an edited lead this pops down to and including back stack entry 1 of the
                // activity's manager, leaving only entry 0; that needs at least two entries. A new
                // lead pops a single entry.
                getFragmentManager().popBackStack(getActivity().getSupportFragmentManager().getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            KeyboardResources.hideKeyboard(getBaseActivity());

        } else {
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.lead_save_empty), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    private void configurePhoto() {
        // The add-picture icon stands in while loading, on failure and for an empty URI, so an
        // empty string shows the icon.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.icon_add_lead_picture)
                .showImageOnLoading(R.drawable.icon_add_lead_picture)
                .showImageForEmptyUri(R.drawable.icon_add_lead_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(mLead.getPhoto()) ? mLead.getPhoto() :
                                               !TextUtils.isEmpty(mPerson.getPhoto()) ? mPerson.getPhoto() : "", mPhoto, options);

        mPhoto.setBackgroundColor(AppgradeApplication.listSectionColor);
        mPhoto.setVisibility(View.VISIBLE);

        // The placeholder icon is centred inside without cropping, while a real photo is cropped
        // to fill the view.
        if (TextUtils.isEmpty(mLead.getPhoto()) && TextUtils.isEmpty(mPerson.getPhoto())) {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only a successful camera result changes the photo; a cancelled capture keeps the
        // previous one.
        if (reqCode == Camera.REQUEST_CODE && resCode == Activity.RESULT_OK) {
            Analytics.sendClickEvent(mScreenName, mScreenName, "Attach Photo");
            mLead.setPhoto("file://"+ Camera.sPreFix + mPhotoCameraId +".jpg");
            configurePhoto();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so onCreate can restore the id if the fragment is recreated while the camera is
        // open.
        outState.putString("photo_camera_id", mPhotoCameraId);
    }

    @Override
    public void onPause() {
        // Hiding the keyboard before leaving keeps it from staying open over the next screen.
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }
}
