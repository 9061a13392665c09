/*
 * Drives the participant's own profile screen: a header in the event colour, the photo, the name,
 * counts of upcoming meetings and unread mail, the last sync time, and buttons for viewing or
 * editing the profile, opening mail or the calendar, syncing and logging out. onCreateView loads
 * the participant once with Person.retrieveMyData, and the config and show methods all read
 * mPerson and mProfileView, so both must be set before any of them runs. Three local broadcast
 * receivers refresh parts of the screen when participant data, message counts or a photo upload
 * arrive. A picked photo is uploaded from onActivityResult, and a sync reports back through
 * FinishSync; each shows the shared progress dialog until its result comes in.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.LoginActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfSyncManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ColorUtils;
import net.lanranor.util.ImagePicker;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class ProfileFragment extends ContentFragment {

    /**
     * Action of the local broadcast that ends a photo upload; its boolean extra "picture_success"
     * is read with a default of true.
     */
    public static final String PROFILE_SEND_IMAGE = "PROFILE_SEND_IMAGE";
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only
     * results of this image pick start an upload.
     */
    private static final int SELECT_IMAGE = 2387;
    /**
     * The current event's colour, taken when the screen is made.
     */
    private final int MAIN_COLOR = AppgradeApplication.mainColor;

    /**
     * Bitmap returned by the picker; it is set in onActivityResult just before uploadImage runs,
     * which is the only place that reads it.
     */
    private Bitmap mImage;
    /**
     * Context of the view container, set in onCreateView; the sync dialog and both toasts use it,
     * so they depend on the view having been created.
     */
    private Context mContext;
    /**
     * The participant's own record, reloaded whenever participant or photo broadcasts arrive; an
     * id of 0 hides the photo, name, meeting counts and both profile buttons.
     */
    private Person mPerson;
    private AppgradeDatabase mDatabase;
    private View mProfileView;
    /**
     * Shared by the photo upload and the sync, so whichever completion callback runs dismisses the
     * dialog currently held here.
     */
    private ProgressDialog mProgress;
    /**
     * Used for trackPage and as the first two arguments of every click event sent from this
     * screen.
     */
    private String mScreenName = "Profile";

    /**
     * Sends the picked bitmap with type "person" and the logged-in participant id; it is called
     * with run() directly, so the request starts on the calling thread.
     */
    private final Runnable uploadImage = new Runnable() {
        @Override
        public void run() {
            RequestsManager.uploadImage(mImage, "person", User.getParticipantId());
        }
    };

    /**
     * Listens for "participant_finish" from onCreate until onDestroy; it reloads mPerson and
     * rebuilds only the view-profile button, whose visibility depends on the participant id.
     */
    private BroadcastReceiver mParticipantReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mPerson = Person.retrieveMyData();
            configViewMyProfileButton();
        }

    };

    /**
     * On "MESSAGE_REQUEST_DONE" it recounts meetings and unread mail from the database, so the
     * counters follow newly fetched messages.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMeetingMessagesCount();
        }

    };

    /**
     * Registered only between onStart and onStop. It closes the upload dialog, reloads mPerson so
     * the new photo address is used, and refreshes the side menu, which requires the host activity
     * to be a MainActivity.
     */
    private BroadcastReceiver mProfileImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            mPerson = Person.retrieveMyData();
            setProfileImage();
            ((MainActivity) getActivity()).configureMenuPersonInfo();
            // A broadcast without the extra counts as success, so the error toast appears only
            // when the sender puts false explicitly.
            boolean success = intent.getBooleanExtra("picture_success", true);
            if (!success) {
                // The toast is posted through runOnUiThread so it is shown on the UI thread
                // wherever the broadcast was delivered.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, ResourceManager.getString(R.string.login_photo_error), android.widget.Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackPage(mScreenName);
        
        // These two receivers live for the whole fragment instance and are unregistered in
        // onDestroy, unlike the photo receiver, which follows onStart and onStop.
        configureParticipantReceiver();
        configureMailReceiver();
        // The database singleton is needed by showMeetingMessagesCount for both counters.
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title));

        mProfileView = inflater.inflate(R.layout.fragment_profile, container, false);

        mProfileView.findViewById(R.id.header_background).setBackgroundColor(MAIN_COLOR);

        TextView viewProfileTextView = (TextView) mProfileView.findViewById(R.id.viewMyProfile);
        viewProfileTextView.setText(ResourceManager.getString(R.string.login_profile_open_button));

        TextView CalendarTextView = (TextView) mProfileView.findViewById(R.id.calendar_text);
        CalendarTextView.setText(ResourceManager.getString(R.string.calendar_title));

        TextView MailTextView = (TextView) mProfileView.findViewById(R.id.mail_detail_text);
        MailTextView.setText(ResourceManager.getString(R.string.mail_title));

        TextView syncDescriptionTextView = (TextView) mProfileView.findViewById(R.id.sync_data_description);
        syncDescriptionTextView.setText(ResourceManager.getString(R.string.login_sync_your_data));

        // Taken from the container, so the fragment must be inflated into a parent view; later
        // toasts and the sync dialog use this context.
        mContext = container.getContext();

        // Must come before the calls below, since each of them reads mPerson.
        mPerson = Person.retrieveMyData();

        showLastSyncDate();

        showMeetingMessagesCount();
        setProfileImage();
        setPersonName();
        configViewMyProfileButton();
        configEditMyProfileButton();
        configAgendaMessageButtons();
        configLogoutButton();
        configSyncButton();

        return mProfileView;
    }

    private void configureParticipantReceiver() {
        // LocalBroadcastManager.getInstance keeps the application context, so this is the same
        // manager instance that onDestroy unregisters from.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mParticipantReceiver, new IntentFilter("participant_finish"));
    }

    private void configureMailReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("MESSAGE_REQUEST_DONE"));
    }

    private void setProfileImage() {
        // Only an accredited user with a stored participant (id not 0) gets the photo; otherwise
        // the whole accredited layout is hidden.
        if (User.isAccredited() && mPerson.getId() != 0) {
            ImageView profileImageView = (ImageView) mProfileView.findViewById(R.id.profileImage);
            profileImageView.setVisibility(View.VISIBLE);
            // The add-picture icon stands in while loading, on failure and for an empty address,
            // and the loaded image is cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_add_picture)
                    .showImageOnLoading(R.drawable.icon_add_picture)
                    .showImageForEmptyUri(R.drawable.icon_add_picture).cacheInMemory(true)
                    .cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(mPerson.getPhoto(), profileImageView, options);

            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Let the user pick a new profile image
                    Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                    startActivityForResult(chooseImageIntent, SELECT_IMAGE);
                }
            });
        } else {
            LinearLayout userAccreditedLayout = (LinearLayout) mProfileView.findViewById(R.id.LayoutUserAccredited);
            userAccreditedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK and does nothing, so no dialog is
        // left open.
        if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            // The indeterminate dialog stays up until mProfileImageReceiver gets
            // PROFILE_SEND_IMAGE and dismisses it.
            mProgress = ProgressDialog.show(getActivity(), null, ResourceManager.getString(R.string.login_form_send_image), true);
            mImage = ImagePicker.getImageFromResult(getActivity(), resultCode, data);

            uploadImage.run();
        }
    }

    private void configAgendaMessageButtons() {
        LinearLayout buttonMessage = (LinearLayout) mProfileView.findViewById(R.id.linearLayoutMessage);
        LinearLayout buttonAgenda = (LinearLayout) mProfileView.findViewById(R.id.linearLayoutCompareAgenda);

        // Each button gets its own StateListDrawable, because a drawable instance keeps its state
        // and should not be shared between two views.
        StateListDrawable touchedButtonDrawable = new StateListDrawable();
        touchedButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        // The empty state set matches every state, and StateListDrawable picks the first matching
        // entry, so this default must be added after the pressed entry or the darker colour would
        // never show.
        touchedButtonDrawable.addState(new int[] {}, new ColorDrawable(MAIN_COLOR));

        StateListDrawable touchedButtonDrawable2 = new StateListDrawable();
        touchedButtonDrawable2.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        touchedButtonDrawable2.addState(new int[] {}, new ColorDrawable(MAIN_COLOR));

        buttonMessage.setBackgroundDrawable(touchedButtonDrawable);
        buttonAgenda.setBackgroundDrawable(touchedButtonDrawable2);

        // When a flag is set, the button is hidden and no click listener is attached.
        if (ResourceManager.getFlag("participant_message_disable")) {
            buttonMessage.setVisibility(View.GONE);
        } else {
            buttonMessage.setVisibility(View.VISIBLE);
            buttonMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "mail", "mail");
                }
            });
        }

        if (ResourceManager.getFlag("participant_meeting_disable")) {
            buttonAgenda.setVisibility(View.GONE);
        } else {
            buttonAgenda.setVisibility(View.VISIBLE);
            buttonAgenda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.open(getBaseActivity(), "calendar", "calendar");
                }
            });
        }

    }

    private void configSyncButton() {
        Button syncButton = (Button) mProfileView.findViewById(R.id.buttonSync);

        syncButton.setText(ResourceManager.getString(R.string.login_sync_button));
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third argument labels the click event; the screen name fills the first two.
                Analytics.sendClickEvent(mScreenName, mScreenName, "SyncData");
                syncWithRalf();
            }
        });
    }

    private void configLogoutButton() {
        Button logout = (Button) mProfileView.findViewById(R.id.buttonLogout);
        logout.setText(ResourceManager.getString(R.string.login_logout_button));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.sendClickEvent(mScreenName, mScreenName, "Logout");
                logout();
            }
        });
    }

    /**
     * Called from onCreateView and again from mParticipantReceiver, so it sets visibility in both
     * directions instead of assuming the layout default.
     */
    private void configViewMyProfileButton() {
        LinearLayout layoutViewProfile = (LinearLayout) mProfileView.findViewById(R.id.LayoutViewProfile);

        ImageView imageview = (ImageView) layoutViewProfile.findViewById(R.id.participant_profile_image);
        imageview.setImageDrawable(getResources().getDrawable(ResourceManager.getDetailIcon("participant")));

        StateListDrawable touchedButtonDrawable = new StateListDrawable();
        touchedButtonDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(ColorUtils.darkenColor(MAIN_COLOR)));
        touchedButtonDrawable.addState(new int[] {}, new ColorDrawable(MAIN_COLOR));

        layoutViewProfile.setBackgroundDrawable(touchedButtonDrawable);

        // Same rule as the photo: accredited and a participant id other than 0; the click opens
        // the "person" screen for that id.
        if (User.isAccredited() && mPerson.getId() != 0) {
            layoutViewProfile.setVisibility(View.VISIBLE);
            layoutViewProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendClickEvent(mScreenName, mScreenName, "View My Profile");
                    NavigationManager.open(getBaseActivity(), "person",
                            mPerson.getId());
                }

            });
        } else {
            layoutViewProfile.setVisibility(View.GONE);
        }
    }

    private void configEditMyProfileButton() {
        Button buttonEditProfile = (Button) mProfileView.findViewById(R.id.buttonEdit);

        buttonEditProfile.setText(ResourceManager.getString(R.string.login_profile_edit_button));

        // Editing shares the accredited and non-zero id condition; the click swaps the current
        // content for FormRegisterFragment.
        if (User.isAccredited() && mPerson.getId() != 0) {
            buttonEditProfile.setVisibility(View.VISIBLE);
            buttonEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.sendClickEvent(mScreenName, mScreenName, "Edit My Profile");
                    getBaseActivity().switchContent(new FormRegisterFragment());
                }
            });
        } else {
            buttonEditProfile.setVisibility(View.GONE);
        }
    }

    private void setPersonName() {
        // With id 0 the label keeps its layout text; otherwise the name is upper-cased with the
        // device locale.
        if (mPerson.getId() != 0) {
            String name = mPerson.getName();
            TextView usernameLabel = (TextView) mProfileView.findViewById(R.id.usernameLabel);
            usernameLabel.setText(name.toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Called on view creation and again after each sync, so the text follows the stored sync time.
     */
    private void showLastSyncDate() {
        TextView lastUpdateTextView = (TextView) mProfileView.findViewById(R.id.textViewLastUpdate);

        String syncText;

        long lastUpdate = User.getLastSyncDate();

        // A stored time of 0 means no sync has happened yet, and the never-updated text is shown
        // instead of a date.
        if (lastUpdate == 0) {
            syncText = ResourceManager.getString(R.string.login_sync_never_updated);
        } else {
            // The non-zero value is read as epoch milliseconds and formatted with the pattern from
            // resources, then appended after the last-update label and a space.
            SimpleDateFormat dayFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
            Date date = new Date(lastUpdate);
            String dateString = dayFormatter.format(date);
            syncText = ResourceManager.getString(R.string.login_sync_last_update) + " " + dateString;
        }

        lastUpdateTextView.setText(syncText);
    }

    /**
     * Passed to RalfSyncManager as its finish listener; updateTextView closes the dialog and posts
     * the toast and refreshes through runOnUiThread, so the caller may be on any thread.
     */
    public class FinishSync {
        public void updateTextView(final boolean success) {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            String message;

            // The success flag only chooses the toast text; the date and counters are refreshed on
            // success and on failure.
            if (success) {
                message = ResourceManager.getString(R.string.login_sync_success);
            } else {
                message = ResourceManager.getString(R.string.login_sync_failure);
            }

            final String text = message;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, android.widget.Toast.LENGTH_SHORT).show();

                    showLastSyncDate();
                    showMeetingMessagesCount();
                }
            });
        }
    }

    private void showMeetingMessagesCount() {
        // Counters are filled only for an accredited user with a participant id other than 0;
        // otherwise the text views keep their layout values.
        if (User.isAccredited() && mPerson.getId() != 0) {
            TextView textAgenda = (TextView) mProfileView.findViewById(R.id.textAgenda);
            TextView textUnread = (TextView) mProfileView.findViewById(R.id.textUnread);

            // Meetings definition
            int quantityAppointments = mDatabase.countMeetingAppointmentWithPerson(mPerson.getId(), Calendar.getInstance().getTimeInMillis());
            String quantity;

            // Exactly 1 takes the singular string; 0, 2 or more take the plural, e.g. 0 meetings
            // uses the plural form.
            if (quantityAppointments == 1) {
                quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_singular), quantityAppointments);
            } else {
                quantity = String.format(ResourceManager.getString(R.string.quantity_appointment_plural), quantityAppointments);
            }

            textAgenda.setText(quantity);

            int quantityMails = mDatabase.countUnreadMailsWithPerson(mPerson.getId());
            // Unread mail follows the same rule: 1 is singular, any other count is plural.
            if (quantityMails == 1) {
                quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_singular), quantityMails);
            } else {
                quantity = String.format(ResourceManager.getString(R.string.quantity_unread_mail_plural), quantityMails);
            }
            textUnread.setText(quantity);
        }
    }

    private void logout() {
        // Nothing changes until the user confirms; the negative button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(ResourceManager.getString(R.string.login_logout_confirm_title))
                .setMessage(ResourceManager.getString(R.string.login_logout_confirm_description))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User.logout();

                        // When the current event slug differs from the app's own, the user is
                        // inside a subevent; a restricted subevent (getRestricted() == 1) switches
                        // to that subevent's event slug, other subevents go back to the login
                        // form.
                        if (!AppgradeApplication.getCurrentEventSlug().equals(AppgradeApplication.getAppEventSlug())) {
                            Subevent currentSubevent = Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug());
                            if (currentSubevent.getRestricted() == 1) {
                                Subevent.changeEvent((MainActivity) getActivity(), currentSubevent.getEventSlug());
                            } else {
                                backToFormLogin();
                            }
                        } else {

                            // In the app's own event, the "event_restricted" flag ends this
                            // activity and opens LoginActivity; without it the login form replaces
                            // this screen.
                            if (ResourceManager.getFlag("event_restricted")) {
                                getActivity().finish();
                                startActivity(new Intent()
                                        .setClass(getActivity(), LoginActivity.class));
                            } else {
                                backToFormLogin();
                            }
                        }
                    }

                    // Pops the top back stack entry, puts FormLoginFragment in as content, then
                    // broadcasts "login_broadcast" through the application context so listeners
                    // can react to the logout.
                    private void backToFormLogin() {
                        getActivity().getSupportFragmentManager().popBackStack();
                        getBaseActivity().switchContent(new FormLoginFragment());
                        Intent localIntent = new Intent("login_broadcast");
                        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(localIntent);

                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    private void syncWithRalf() {
        // The dialog is built on mContext and is dismissed in FinishSync.updateTextView.
        mProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.login_sync_loading), true);
        RalfSyncManager syncManager = new RalfSyncManager();
        syncManager.syncAllDataAfterGetAuthorization();
        // A new FinishSync is handed to the sync manager here; it runs the toast, date and counter
        // refresh once the sync reports success or failure.
        syncManager.setFinishSyncListener(new FinishSync());
    }

    @Override
    public void onStart() {
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        // Registered before super.onStart and paired with the unregister in onStop, so photo
        // results are handled only while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mProfileImageReceiver, new IntentFilter(PROFILE_SEND_IMAGE));
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, a finished upload no longer dismisses the dialog or refreshes the photo
        // until onStart registers the receiver again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mProfileImageReceiver);
    }

    @Override
    public void onDestroy() {
        // Receivers registered in onCreate must not outlive this fragment
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).unregisterReceiver(mParticipantReceiver);
        // The application context gives the same LocalBroadcastManager as the getActivity() calls
        // used to register, so the instances match.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

}
