/*
 * Builds a form for creating either a meeting with a person or an appointment, depending on the
 * type argument, and sends it through RequestsManager. newInstance packs the person id, type and
 * initial date-time into the arguments. onCreate reads them back along with the allowed date
 * range, and onCreateView builds the header and one card holding date, start, end, location,
 * subject and description. The picker callbacks onDateSet and onTimeSet update the shared
 * Calendars mCalendar, mStartTime and mEndTime and their labels. Sending shows a progress dialog
 * and waits for a local broadcast on SEND_MAIL_BROADCAST, received only between onStart and
 * onStop, which dismisses the dialog and then shows an error or closes the screen.
 */
package net.lanranor.appgrade.mail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class NewMeetingFragment extends NewMailDetailHelper implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final String DATETIME = "datetime";
    private static final String PERSON_ID = "personId";
    private static final String TYPE = "type";

    /**
     * Action of the local broadcast that carries the send result; mSendMailBroadcastReceiver
     * listens for it while the fragment is started.
     */
    public static final String SEND_MAIL_BROADCAST = "send_mail_broadcast";

    /**
     * Either "meeting" or "appointment"; header, hints, status code, request and success message
     * all branch on this exact string.
     */
    private String mType;
    private long mPersonId;
    /**
     * The chosen day, taken from the datetime argument; onCreate casts it from the arguments
     * without a null check, and configStartTimePicker clones it.
     */
    private Calendar mCalendar;
    private Calendar mStartTime;
    private Calendar mEndTime;
    /**
     * Bounds for the date picker, built in onCreate from string resources given in seconds.
     */
    private Calendar mLimitStartDate;
    private Calendar mLimitEndDate;
    private TextView mStartText;
    private TextView mEndText;
    private SimpleDateFormat mFormatDate;
    private SimpleDateFormat mFormatTime;
    private TextView mDateText;
    private ProgressDialog mDialog;

    { mScreenName = "New Meeting"; }

    private final Handler mHandler = new Handler();
    /**
     * Wraps a toast in a Runnable so that it can be posted to mHandler and shown on a later pass
     * of the main loop.
     */
    private Runnable showMessage(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Stores all three values in the arguments Bundle, so onCreate reads them from there instead
     * of from fields set here.
     */
    public static NewMeetingFragment newInstance(long personId, String type, Calendar datetime) {
        NewMeetingFragment newMeetingFragment = new NewMeetingFragment();
        Bundle args = new Bundle();
        args.putLong(PERSON_ID, personId);
        args.putString(TYPE, type);
        args.putSerializable(DATETIME, datetime);
        newMeetingFragment.setArguments(args);
        return newMeetingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPersonId = getArguments().getLong(PERSON_ID);
        mType = getArguments().getString(TYPE);
        mCalendar = (Calendar) getArguments().getSerializable(DATETIME);
        mFormatDate = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        mFormatTime = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());

        mLimitStartDate = Calendar.getInstance();
        // The resource holds seconds since the epoch, so it is scaled to milliseconds; a value of
        // 1500000000 becomes 1500000000000 ms. A non-numeric resource makes Long.parseLong throw
        // NumberFormatException.
        long startDateMillis = Long.parseLong(ResourceManager.getString(R.string.event_start_date)) * 1000;
        mLimitStartDate.setTimeInMillis(startDateMillis);

        mLimitEndDate = Calendar.getInstance();
        long endDateMillis = Long.parseLong(ResourceManager.getString(R.string.event_end_date)) * 1000;
        mLimitEndDate.setTimeInMillis(endDateMillis);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);

        // The header is coloured before configHeader runs, and configHeader hides this same view
        // for appointments.
        view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
        // Relies on mType, which onCreate has already set, because onCreateView always runs after
        // onCreate.
        configHeader(view);

        mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

        addCardFormMail();

        return view;
    }

    /**
     * Inflates the meeting cell into a new card and wires up its pickers, labels, hints and send
     * button.
     */
    private void addCardFormMail() {

        LinearLayout cardView = addCard();

        View cellLayout = mInflater.inflate(R.layout.card_cell_new_meeting, null);

        cardView.addView(cellLayout);

        // The order matters: configEndTimePicker clones mStartTime, so the start picker must be
        // configured first.
        configDatePicker(cellLayout);
        configStartTimePicker(cellLayout);
        configEndTimePicker(cellLayout);

        ((TextView)cellLayout.findViewById(R.id.meeting_date_label)).setText(ResourceManager.getString(R.string.meeting_date));
        ((TextView)cellLayout.findViewById(R.id.meeting_start_label)).setText(ResourceManager.getString(R.string.meeting_start));
        ((TextView)cellLayout.findViewById(R.id.meeting_end_label)).setText(ResourceManager.getString(R.string.meeting_end));
        ((TextView)cellLayout.findViewById(R.id.meeting_local_label)).setText(ResourceManager.getString(R.string.meeting_local));
        ((TextView)cellLayout.findViewById(R.id.meeting_subject_label)).setText(ResourceManager.getString(R.string.meeting_subject));
        ((TextView)cellLayout.findViewById(R.id.meeting_description_label)).setText(ResourceManager.getString(R.string.meeting_description));

        // Any type other than "appointment" gets the meeting hints; the location hint is the same
        // in both branches.
        if (mType.equals("appointment")) {
            ((EditText)cellLayout.findViewById(R.id.meeting_subject_text)).setHint(ResourceManager.getString(R.string.appointment_subject_hint));
            ((EditText)cellLayout.findViewById(R.id.meeting_description_edit_text)).setHint(ResourceManager.getString(R.string.appointment_description_hint));
            ((EditText)cellLayout.findViewById(R.id.meeting_local_edit_text)).setHint(ResourceManager.getString(R.string.meeting_local_hint));
        }
        else {
            ((EditText)cellLayout.findViewById(R.id.meeting_subject_text)).setHint(ResourceManager.getString(R.string.meeting_subject_hint));
            ((EditText)cellLayout.findViewById(R.id.meeting_description_edit_text)).setHint(ResourceManager.getString(R.string.meeting_description_hint));
            ((EditText)cellLayout.findViewById(R.id.meeting_local_edit_text)).setHint(ResourceManager.getString(R.string.meeting_local_hint));
        }

        ColoredTextView textSendButton = (ColoredTextView)cellLayout.findViewById(R.id.text_send_button);
        textSendButton.setText(ResourceManager.getString(R.string.mail_send_button));

        LinearLayout buttonSendMail = (LinearLayout)cellLayout.findViewById(R.id.layoutSendButton);
        // The listener keeps the cell so it can read the text fields when the button is pressed.
        buttonSendMail.setOnClickListener(new MyOnClickListener(cellLayout));
    }

    private void configStartTimePicker(View cellLayout) {
        // Start time is rounded down to the nearest half hour
        mStartTime = (Calendar) mCalendar.clone();
        if (mStartTime.get(Calendar.MINUTE) < 30) {
            mStartTime.set(Calendar.MINUTE, 0);
        }
        else {
            mStartTime.set(Calendar.MINUTE, 30);
        }

        cellLayout.findViewById(R.id.startLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker uses a 12-hour clock only when the language resource is "en"; every
                // other language gets 24 hours.
                boolean is24Format = !ResourceManager.getString(R.string.language).equals("en");
                // The tag "start" is what onTimeSet looks up to know which Calendar to change.
                TimePickerDialog.newInstance(NewMeetingFragment.this, mStartTime.get(Calendar.HOUR_OF_DAY), mStartTime.get(Calendar.MINUTE), is24Format).show(getActivity().getFragmentManager(), "start");
            }
        });

        mStartText = (TextView) cellLayout.findViewById(R.id.meeting_start_text);
        mStartText.setText(mFormatTime.format(mStartTime.getTime()));
    }

    private void configEndTimePicker(View cellLayout) {
        // End time defaults to the next half-hour slot after the start time
        mEndTime = (Calendar) mStartTime.clone();
        if (mEndTime.get(Calendar.MINUTE) < 30) {
            mEndTime.add(Calendar.MINUTE, 30);
        }
        else {
            // Adding a whole hour lets Calendar carry over midnight, so a 23:30 start gives an end
            // of 00:00 on the next day.
            mEndTime.add(Calendar.HOUR, 1);
            mEndTime.set(Calendar.MINUTE, 0);
        }
        mEndText = (TextView) cellLayout.findViewById(R.id.meeting_end_text);
        mEndText.setText(mFormatTime.format(mEndTime.getTime()));

        cellLayout.findViewById(R.id.endLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean is24Format = !ResourceManager.getString(R.string.language).equals("en");
                TimePickerDialog.newInstance(NewMeetingFragment.this, mEndTime.get(Calendar.HOUR_OF_DAY), mEndTime.get(Calendar.MINUTE), is24Format).show(getActivity().getFragmentManager(), "end");
            }
        });
    }

    private void configDatePicker(View cellLayout) {
        mDateText = (TextView) cellLayout.findViewById(R.id.meeting_date_text);
        mDateText.setText(mFormatDate.format(mCalendar.getTime()));
        cellLayout.findViewById(R.id.dateLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(NewMeetingFragment.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                // The picker is limited to the event range read in onCreate, but onDateSet still
                // clamps the year on its own.
                datePickerDialog.setMinDate(mLimitStartDate);
                datePickerDialog.setMaxDate(mLimitEndDate);
                datePickerDialog.show(getActivity().getFragmentManager(), "date");
            }
        });
    }

    private void configHeader(View view) {
        setHasOptionsMenu(true);
        // For a meeting, the title shows the recipient's name, looked up by mPersonId; if no row
        // matches, the title keeps its layout text. A type matching neither branch leaves the
        // action bar and header untouched.
        if (mType.equals("meeting")) {
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.meeting));

            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);

            Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(mPersonId);
            if (cursor.moveToFirst()) {
                String personName = cursor.getString(cursor.getColumnIndex("name"));
                textViewTitle.setText(personName);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();

            TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
            textViewSubtitle.setText(ResourceManager.getString(R.string.mail_recipient));
        }
        else if (mType.equals("appointment")){
            getBaseActivity().configureActionBar(ResourceManager.getString(R.string.appointment));

            view.findViewById(R.id.header_background).setVisibility(View.GONE);
        }
    }

    private void showNotSentError(Intent intent) {
        // TextUtils.isEmpty is true for both null and "", so a missing message falls back to the
        // generic error text.
        String errorMessage = intent.getExtras().getString("error_message");

        if (TextUtils.isEmpty(errorMessage)) {
            errorMessage = ResourceManager.getString(R.string.mail_send_error_content);
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(errorMessage)
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // mDialog was set by sendMeeting or sendAppointment just before the request went out.
            mDialog.dismiss();

            // An id of 0 means the server did not create the item
            if (intent.getExtras().getLong("_id") == 0) {
                showNotSentError(intent);
            }
            else {
                if (mHandler != null) {
                    if (mType.equals("appointment")) {
                        mHandler.post(showMessage(ResourceManager.getString(R.string.appointment_created)));
                    } else if (mType.equals("meeting")) {
                        mHandler.post(showMessage(ResourceManager.getString(R.string.meeting_send)));
                    }
                }

                // On success the form is closed by popping it off the back stack; on failure it
                // stays open so the user can retry.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    @Override
    public void onStart() {
        // Paired with unregisterReceiver in onStop, so a result that arrives while the fragment is
        // stopped is never handled.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver, new IntentFilter(SEND_MAIL_BROADCAST));
        getBaseActivity().setBannerBehavior(View.GONE);
        super.onStart();
    }

    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
        super.onStop();
    }

    /**
     * Handles the send button: it builds a CreateMail from the form, runs the checks and starts
     * the matching request.
     */
    class MyOnClickListener implements View.OnClickListener {

        View mCellLayout;

        public MyOnClickListener(View cellLayout) {
            mCellLayout = cellLayout;
        }

        @Override
        public void onClick(View v) {

            // The message is built before validation because isEmptyMessage inspects its fields.
            CreateMail message = getMail(mCellLayout);

            long now = Calendar.getInstance().getTimeInMillis();

            // The checks run in a fixed order and only the first failure is reported: connection,
            // start in the past, start not before end, then empty fields. A start equal to now
            // counts as past, and an end equal to the start counts as wrong.
            if (!isConnected()) {
                showNoConnectionDialog();
            }
            else if (now >= mStartTime.getTimeInMillis()) {
                showPastTimeError();
            }
            else if (mStartTime.getTimeInMillis() >= mEndTime.getTimeInMillis()) {
                showTimeError();
            }
            else if (isEmptyMessage(message)) {
                showEmptyMessageError();
            }
            else {
                sendMail(message);
            }
        }

        private void sendMail(CreateMail message) {
            // Meetings are sent with status 0 and appointments with status 1; any other type sends
            // nothing and opens no dialog.
            if (mType.equals("meeting")) {
                message.status = 0;
                sendMeeting(message);
            }
            else if (mType.equals("appointment")){
                message.status = 1;
                sendAppointment(message);
            }
        }

        private void showTimeError() {
            Analytics.sendClickEvent(mScreenName, mScreenName , "send error: hora de inicio depois da hora de fim");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                    .setMessage(ResourceManager.getString(R.string.meeting_time_error))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        }

        private void showPastTimeError() {
            Analytics.sendClickEvent(mScreenName, mScreenName , "send error: hora de inicio no passado");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.meeting_error_date_title))
                    .setMessage(ResourceManager.getString(R.string.meeting_past_date))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        private CreateMail getMail(View cellLayout) {
            CreateMail message = new CreateMail();

            message.name = ((TextView) cellLayout.findViewById(R.id.meeting_subject_text)).getText().toString();
            message.local = ((TextView) cellLayout.findViewById(R.id.meeting_local_edit_text)).getText().toString();
            message.info = ((TextView) cellLayout.findViewById(R.id.meeting_description_edit_text)).getText().toString();
            // Times go out in whole seconds; integer division drops the milliseconds, so
            // 1500000000999 ms becomes 1500000000.
            message.start_time = mStartTime.getTimeInMillis() / 1000;
            message.end_time = mEndTime.getTimeInMillis() / 1000;
            message.type = mType;
            message.to_person = mPersonId;
            // The sender is the current participant; the receiver is the person given to
            // newInstance.
            message.from_person = User.getParticipantId();

            return message;
        }

        private boolean isConnected() {
            return Reachability.isConnected();
        }

        public void showNoConnectionDialog() {
            Analytics.sendClickEvent(mScreenName, mScreenName , "error: no connection");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                    .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                    .setCancelable(true)
                    .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

        private boolean isEmptyMessage(CreateMail message) {
            // Subject, location and description are all required; a field holding only spaces is
            // not equal to "" and so passes.
            return ( message.info == null || message.info.equals("") || message.name == null || message.name.equals("") || message.local == null || message.local.equals("") );
        }

        private void showEmptyMessageError() {
            Analytics.sendClickEvent(mScreenName, mScreenName , "error: empty message");
            // This error is a toast, unlike the other checks, which open a dialog.
            mHandler.post(showMessage(ResourceManager.getString(R.string.meeting_send_empty)));
        }

        private void sendMeeting(CreateMail message) {
            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.meeting_send_loading), true);
            mDialog.show();
            // info cannot be empty here because isEmptyMessage has already passed, so the logged
            // length is at least 1.
            Analytics.sendClickEvent(mScreenName, mScreenName, "send message. length=" + message.info.length());

            // The result is not returned; it arrives through the SEND_MAIL_BROADCAST receiver,
            // which dismisses mDialog.
            RequestsManager.sendMeeting(message);
        }

        private void sendAppointment(CreateMail appointment) {
            mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.appointment_create), true);
            mDialog.show();
            Analytics.sendClickEvent(mScreenName, mScreenName, "send appointment. length=" + appointment.info.length());

            RequestsManager.createAppointment(appointment);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // A year outside the limit years is replaced by the start limit's year: with limits in
        // 2017 and 2018, a pick of 2020 becomes 2017, while month and day are kept.
        if (year < mLimitStartDate.get(Calendar.YEAR) || year > mLimitEndDate.get(Calendar.YEAR)) {
            year = mLimitStartDate.get(Calendar.YEAR);
        }

        // set(year, month, day) leaves each Calendar's hour and minute as they were. All three
        // move to the chosen day, and the end stays as long after the start as it was (an end at
        // midnight stays on the next day).
        long length = mEndTime.getTimeInMillis() - mStartTime.getTimeInMillis();
        mCalendar.set(year, month, day);
        mStartTime.set(year, month, day);
        mEndTime.setTimeInMillis(mStartTime.getTimeInMillis() + length);
        mDateText.setText(mFormatDate.format(mCalendar.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // The tag of the open picker tells which time is being edited
        if (getActivity().getFragmentManager().findFragmentByTag("start") != null) {
            // Only hour and minute change, so the start keeps its date; the end is not moved, and
            // an end that is no longer after the start is caught at send time by showTimeError.
            mStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mStartTime.set(Calendar.MINUTE, minute);
            mStartText.setText(mFormatTime.format(mStartTime.getTime()));
        }
        else if (getActivity().getFragmentManager().findFragmentByTag("end") != null) {
            mEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mEndTime.set(Calendar.MINUTE, minute);
            mEndText.setText(mFormatTime.format(mEndTime.getTime()));
        }
    }
}
