/*
 * Shows the detail screen for one person and offers a meeting and a message action. onCreate loads
 * the Person whose id was stored by newInstance. onCreateView then builds the header (name, photo,
 * social icons), the company, about and contact cards, the review and hyperlink cards, and the two
 * action buttons. The meeting action needs the participant's schedule. Each onStart registers a
 * local broadcast receiver and, until a success reply has arrived, requests the schedule again. A
 * tap made before the reply opens a progress dialog, and the receiver later turns it into the
 * calendar screen. A failure reply dims both buttons and makes them show a connection error toast,
 * and onStop unregisters the receiver.
 */
package net.lanranor.appgrade.person;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.mail.NewMailFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Attachment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ColorUtils;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class ParticipantDetailFragment extends DetailFragment {

    /**
     * Key of the boolean extra read by mMessageReceiver: true means the schedule arrived, while
     * false or a missing extra counts as a failure, since getBooleanExtra defaults to false.
     */
    public static final String PARTICIPANT_CALLBACK = "participant_callback";
    private int mMainColor;
    private Person mParticipant;
    /**
     * Set to the application context in onCreate, then replaced in onCreateView by the container's
     * context, which addSocialNetworkButton uses to create icon views.
     */
    private Context mContext;
    private Drawable mEmptyPhotoPlaceholder;
    private Drawable mLoadingPhotoPlaceholder;
    private View mLayoutParticipantDetail;
    private LinearLayout mButtonMeeting;
    private LinearLayout mButtonMessage;
    /**
     * Non-null only while a meeting tap is waiting for the schedule; the receiver uses it as the
     * sign to open the calendar after closing it.
     */
    private ProgressDialog mDialog = null;
    /**
     * Set only by a success broadcast; it decides both whether a meeting tap opens the calendar at
     * once and whether onStart requests the schedule again.
     */
    private boolean hasAlreadyReceivedData = false;
    private TextView mButtonMeetingLabel;
    private TextView mButtonMessageLabel;

    /**
     * The id is stored under "objectId", the same key onCreate reads back, so the Person can be
     * reloaded from the arguments whenever the fragment is created.
     */
    public static ParticipantDetailFragment newInstance(long entityId) {
        ParticipantDetailFragment detailFragment = new ParticipantDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", entityId);
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mParticipant = Person.retrieveData(getArguments().getLong("objectId"));
        mMainColor = AppgradeApplication.mainColor;
        // Capitalises only the first letter of the type, so "participant" gives "Participant" and
        // the screen name "Participant Detail - " followed by the person's name; charAt(0) needs a
        // non-empty type.
        mModuleType = Character.toString(mParticipant.getType().charAt(0)).toUpperCase() + mParticipant.getType().substring(1);
        mScreenName = mModuleType + " Detail - " + mParticipant.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        mContext = container.getContext();
        // The title is looked up by type plus "_detail", for example "participant_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mParticipant.getType() + "_detail"));
        setHasOptionsMenu(true);

        // Both placeholders must exist before configHeader runs, because setProfileImage puts them
        // into the image loader options.
        mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
        mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

        mLayoutParticipantDetail = inflater.inflate(R.layout.fragment_participant_detail, container, false);
        mLayoutParticipantDetail.findViewById(R.id.header_background).setBackgroundColor(mMainColor);
        // The inherited information container is set before the card-building calls below run.
        mLinearLayoutInformation = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutInformation);

        setButtonsListeners();
        configHeader();
        configInformationContent();
        addReviewCard(mParticipant);
        addHyperlinksCard(mParticipant.getHyperlinks());

        return mLayoutParticipantDetail;
    }

    private void configInformationContent() {
        addCompanyCustomView();
        addAboutCustomView();
        addContactCustomView();
    }

    /**
     * The header is built from mParticipant as loaded in onCreate; later, only the social icons
     * are redrawn, from the receiver.
     */
    private void configHeader() {
        setPersonName();
        setProfileImage();
        setSocialNetworks();
    }

    /**
     * Both buttons start hidden or shown here; click handlers are attached only to visible ones,
     * and a failure broadcast may replace them later.
     */
    private void setButtonsListeners() {
        mButtonMeeting = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutCompareAgenda);
        mButtonMessage = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutMessage);

        StateListDrawable meetingBackground = new StateListDrawable();
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first entry that matches, and the empty set matches every state.
        meetingBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(mMainColor)));
        meetingBackground.addState(new int[]{}, new ColorDrawable(mMainColor));

        StateListDrawable messageBackground = new StateListDrawable();
        messageBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ColorUtils.darkenColor(mMainColor)));
        messageBackground.addState(new int[]{}, new ColorDrawable(mMainColor));

        mButtonMeeting.setBackgroundDrawable(meetingBackground);
        mButtonMessage.setBackgroundDrawable(messageBackground);

        mButtonMeetingLabel = (TextView) mButtonMeeting.findViewById(R.id.create_meeting_label);
        mButtonMeetingLabel.setText(ResourceManager.getString(R.string.meeting));

        mButtonMessageLabel = (TextView) mButtonMessage.findViewById(R.id.create_mail_label);
        mButtonMessageLabel.setText(ResourceManager.getString(R.string.mail_detail));

        // Both buttons stay hidden on the user's own profile or when the availability value is
        // anything other than 1; otherwise each resource flag can still hide its own button.
        if (!isParticipantMyUser() && mParticipant.isAvailableForMeeting() == 1) {
            if (ResourceManager.getFlag("participant_message_disable")) {
                mButtonMessage.setVisibility(View.GONE);
            } else {
                mButtonMessage.setVisibility(View.VISIBLE);
                enableButtonMessage();
            }

            if (ResourceManager.getFlag("participant_meeting_disable")) {
                mButtonMeeting.setVisibility(View.GONE);
            } else {
                mButtonMeeting.setVisibility(View.VISIBLE);
                enableButtonAgenda();
            }
        } else {
            mButtonMeeting.setVisibility(View.GONE);
            mButtonMessage.setVisibility(View.GONE);
        }
    }

    private void enableButtonAgenda() {
        mButtonMeeting.setVisibility(View.VISIBLE);
        mButtonMeeting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Compare Agenda");
                // Before the schedule arrives, the tap only opens the dialog; mMessageReceiver
                // then closes it and opens the same calendar screen.
                if (hasAlreadyReceivedData) {
                    getBaseActivity().switchContent(CalendarFragment.newInstance(mParticipant.getId(), "meeting"));
                } else {
                    showProgressDialog();
                }
            }
        });
    }

    private void enableButtonMessage() {
        mButtonMessage.setVisibility(View.VISIBLE);
        mButtonMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Send Mail");
                // Unlike the meeting button, this one does not wait for the schedule.
                getBaseActivity().switchContent(NewMailFragment.newInstance(mParticipant.getId(), "message"));
            }

        });
    }

    private boolean isParticipantMyUser() {
        // Compares the shown person's id with the participant id of the signed-in user.
        return mParticipant.getId() == User.getParticipantId();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_person_detail, menu);

        // The checked state and the star icon are set from the same value, so the menu item starts
        // consistent with the stored bookmark.
        boolean isFavorite = getBooleanFavorite(mParticipant.getBookmarks().get("favorite"));
        menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
        menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // After saveFavorite, the item still goes to super, and its return value is returned.
            saveFavorite(item, mParticipant);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setPersonName() {
        TextView usernameLabel = (TextView) mLayoutParticipantDetail.findViewById(R.id.usernameLabel);
        // The name is shown upper-cased in the device's default locale.
        usernameLabel.setText(mParticipant.getName().toUpperCase(Locale.getDefault()));
    }

    private void setProfileImage() {
        final Attachment attachment = mParticipant.getAttachment();

        ImageView profileImageView = (ImageView) mLayoutParticipantDetail.findViewById(R.id.profileCircleImage);
        profileImageView.setVisibility(View.VISIBLE);

        // A null or empty URL and a failed load both show the empty placeholder, and the loading
        // placeholder is shown while the image is fetched.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(mEmptyPhotoPlaceholder)
                .showImageOnLoading(mLoadingPhotoPlaceholder)
                .showImageForEmptyUri(mEmptyPhotoPlaceholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoader.getInstance().displayImage(mParticipant.getPhoto(), profileImageView, options);

        // Listener para abrir a tela de imagem cheia
        if (!TextUtils.isEmpty(mParticipant.getPhoto())) {
            profileImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (attachment.getImage() != null && attachment.getImage().size() > 0) {
                        getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(attachment.getImage().get(0)));
                    } else {
                        getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mParticipant.getPhoto()));
                    }
                }
            });
        }
    }

    private void setSocialNetworks() {
        LinearLayout linearLayoutSocial = (LinearLayout) mLayoutParticipantDetail.findViewById(R.id.linearLayoutSocial);
        // Clearing is needed because the receiver calls this again after reloading the Person, and
        // without it each icon would be added twice.
        linearLayoutSocial.removeAllViews();

        if (mParticipant.getSocialNetworks() != null) {
            for (String url : mParticipant.getSocialNetworks()) {
                // A URL whose key matches none of the four cases adds no icon.
                String socialNetwork = getSocialNetworkType(url);

                switch (socialNetwork) {
                    case "facebook":
                        addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_facebook, "facebook", url);
                        break;
                    case "plus.google":
                        addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_gplus, "plus.google", url);
                        break;
                    case "twitter":
                        addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_twitter, "twitter", url);
                        break;
                    case "linkedin":
                        addSocialNetworkButton(linearLayoutSocial, R.drawable.detail_linkedin, "linkedin", url);
                        break;
                }
            }
        }
    }

    private void addSocialNetworkButton(LinearLayout linearLayoutSocial, int drawableResource, final String socialNetwork, final String url) {
        ImageView imageSocial = new ImageView(mContext);

        imageSocial.setImageDrawable(mContext.getResources().getDrawable(drawableResource));
        linearLayoutSocial.addView(imageSocial);

        imageSocial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label joins "Social Network" and the key with no space, for example "Social
                // Networktwitter".
                Analytics.sendOpenDataEvent(mScreenName, mModuleType, "Social Network" + socialNetwork);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private String getSocialNetworkType(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        return url.replaceAll("^(http|https)://(www.)?(m.)?", "").replaceAll(".com[_.a-z0-9-A-Z/]*$", "");
    }

    /**
     * Only one company card is built, in this order of precedence: a company name as plain text,
     * else the linked company as a clickable cell, else the job title alone, else nothing.
     */
    private void addCompanyCustomView() {
        if (mParticipant.getCompanyName() != null && !mParticipant.getCompanyName().equals("")) {
            setMetaCompany();
        } else if (mParticipant.getCompany() != null) {
            setCompanyEntity();
        } else if (!TextUtils.isEmpty(mParticipant.getJobTitle())) {
            final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));

            addText(linearLayout, ResourceManager.getString(R.string.section_job), mParticipant.getJobTitle());
        }
    }

    private void setCompanyEntity() {
        String jobTitle = mParticipant.getJobTitle() != null ? mParticipant.getJobTitle() : "";
        final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));

        addCell(linearLayout, mParticipant.getCompany().getName(), jobTitle, "exhibitor", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mModuleType, "Exhibitor");
                // Opens the linked company through NavigationManager with the "company" type and
                // the company id.
                NavigationManager.open(getBaseActivity(), "company", mParticipant.getCompany().getId());
            }
        });
    }

    private void setMetaCompany() {
        // A null job title becomes "" so the text pair can always be filled.
        String jobTitle = mParticipant.getJobTitle() != null ? mParticipant.getJobTitle() : "";
        final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));

        addText(linearLayout, mParticipant.getCompanyName(), jobTitle);
    }

    private void addAboutCustomView() {
        // The about card needs non-empty info; a null headline becomes "".
        if (!TextUtils.isEmpty(mParticipant.getInfo())) {
            String headline = mParticipant.getHeadline() != null ? mParticipant.getHeadline() : "";
            final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_about));

            addText(linearLayout, headline, mParticipant.getInfo());
        }
    }

    private void addContactCustomView() {
        // The card appears if either value is non-empty, and both values are then passed on as
        // they are, so an empty one reaches its add call too.
        if (!TextUtils.isEmpty(mParticipant.getPhone()) || !TextUtils.isEmpty(mParticipant.getMail())) {
            final LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_contact));

            addPhoneView(linearLayout, mParticipant.getPhone());
            addMailView(linearLayout, mParticipant.getMail());
        }
    }

    private void configureReceiver() {
        // The action name carries the participant id, for example "participant_agenda_finish_42",
        // so only replies for this person are received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("participant_agenda_finish_" + mParticipant.getId()));
    }

    /**
     * On success, if a tap is waiting (mDialog non-null), it closes the dialog and opens the
     * calendar. It always reloads the Person and marks the data as received, so later taps go
     * straight to the calendar. On failure, it closes any dialog and turns the meeting button into
     * an error toast, and so does the message button.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getBooleanExtra(PARTICIPANT_CALLBACK, false)) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                    getBaseActivity().switchContent(CalendarFragment.newInstance(mParticipant.getId(), "meeting"));
                }
                // Reloads the Person so that later reads see the data stored with the schedule
                // reply.
                mParticipant = Person.retrieveData(mParticipant.getId());
                hasAlreadyReceivedData = true;

                // Only the social icons are redrawn; name, photo, cards and buttons keep what
                // onCreateView built.
                setSocialNetworks();
            } else {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                disableMeetingButton();
                disableMessageButton();
            }
        }
    };

    private void disableMeetingButton() {
        // Only the label is dimmed; the button stays clickable, and its new listener shows the
        // connection error toast instead of navigating.
        mButtonMeetingLabel.setAlpha(0.5f);
        mButtonMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.login_error_bad_connection_description), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void disableMessageButton() {
        mButtonMessageLabel.setAlpha(0.5f);
        mButtonMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.login_error_bad_connection_description), android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProgressDialog() {
        // The dialog is indeterminate and has an empty title; keeping it in mDialog is what tells
        // the receiver a tap is waiting.
        mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.calendar_compare_loading), true);
        mDialog.show();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    /**
     * Registered on every start, as it is removed in onStop; the schedule is asked again until it
     * has arrived, so a reply lost while stopped does not leave the meeting button waiting.
     */
    @Override
    public void onStart() {
        super.onStart();
        configureReceiver();
        if (!hasAlreadyReceivedData) {
            // The receiver is registered first, so a reply that comes back quickly is not missed.
            RequestsManager.getParticipantSchedule(mParticipant.getId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }
}
