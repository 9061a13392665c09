/*
 * Shows one mail, meeting or appointment in full and offers the actions that fit it. onCreate
 * loads the mail by the id in the arguments and attaches the other party: the recipient if the
 * user sent it, the sender otherwise. onCreateView then builds the header, an information card and
 * a content card whose buttons depend on type, status, direction and whether the start is still
 * ahead; an unread received mail is marked read on both server and local database. Deleting an
 * appointment runs through a confirm dialog, a progress dialog and a request whose result comes
 * back as a local broadcast. The receiver either handles it at once or, while the screen is not
 * resumed, stores it for onResume to replay.
 */
package net.lanranor.appgrade.mail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ongoing.AlarmOnClickListener;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Mail;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class MailDetailFragment extends DetailFragment {

	private static final String		MAIL_ID								= "mailId";

	/**
	 * Boolean extra the receiver reads from the deletion broadcast; a missing extra reads as false
	 * and shows the error dialog.
	 */
	public static final String		DELETE_APPOINTMENT_STATUS			= "delete_appointment_status";

	/**
	 * Action the receiver is registered for in onCreate.
	 */
	public static final String		DELETE_APPOINTMENT_BROADCAST		= "delete_appointment_broadcast";

	/**
	 * Progress dialog for the deletion request. Whether it is showing decides if a result arriving
	 * while away is kept.
	 */
	private ProgressDialog			mDialog;
	private String					mScreenName;

	/**
	 * Loaded in onCreate; every helper below reads type, status and parties from it.
	 */
	private Mail					mMail;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the success toast is posted
	 * through it.
	 */
	private final Handler			mHandler							= new Handler();

	/**
	 * Result held while the screen is not resumed; onResume takes it and clears it.
	 */
	private Intent					mDeleteAppointmentResult;
	private BroadcastReceiver		mDeleteAppointmentBroadcastReceiver	= new BroadcastReceiver() {

																			@Override
																			public void onReceive(Context context, Intent intent) {
																				// While the screen is away, the result of its own request (its
																				// dialog is up) waits for it to resume
																				if (!isResumed()) {
																					if (mDialog != null && mDialog.isShowing()) mDeleteAppointmentResult = intent;
																					return;
																				}
																				// Resumed path: dismiss the progress dialog, then
																				// leave the screen on success or stay and explain on
																				// failure.
																				mDialog.dismiss();
																				boolean status = intent.getExtras().getBoolean(DELETE_APPOINTMENT_STATUS);

																				if (status) {
																					if (mHandler != null) {
																						mHandler.post(showMessage(ResourceManager.getString(R.string.appointment_cancelled)));
																					}
																					// Success removes this detail screen from the back
																					// stack, returning to the previous screen.
																					getActivity().getSupportFragmentManager().popBackStack();
																				} else {
																					showAppointmentNotCancelledError();
																				}
																			}
																		};

	/**
	 * The id travels in the arguments bundle, which the framework restores when it recreates the
	 * fragment.
	 */
	public static MailDetailFragment newInstance(long mailId) {
		MailDetailFragment mailDetailFragment = new MailDetailFragment();

		Bundle args = new Bundle();
		args.putLong(MAIL_ID, mailId);
		mailDetailFragment.setArguments(args);

		return mailDetailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The rest of the fragment dereferences mMail without checks, so the id must match a
		// stored mail.
		mMail = Mail.retrieveData(getArguments().getLong(MAIL_ID));

		if (isSender()) {
			mMail.setPerson(Person.retrieveSimpleData(mMail.getTo()));
		} else {
			mMail.setPerson(Person.retrieveSimpleData(mMail.getFrom()));
		}

		// Capitalizes the type, for example "meeting" becomes "Meeting" and the screen name
		// "Meeting Detail"; an empty type would fail at charAt(0).
		mModuleType = Character.toUpperCase(mMail.getType().charAt(0)) + mMail.getType().substring(1);

		mScreenName = mModuleType + " Detail";

		// Registered for the screen's whole life, so a deletion result that comes while it is
		// stopped is kept until it resumes.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDeleteAppointmentBroadcastReceiver,
				new IntentFilter(DELETE_APPOINTMENT_BROADCAST));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;

		setHasOptionsMenu(true);
		getBaseActivity().configureActionBar(ResourceManager.getString(mMail.getType()));

		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);

		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

		// These inherited fields are set before the card-adding calls that follow.
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		configHeader(view);

		addInformationCard();
		addContentCard();

		// Only a received, still unread mail is marked, so opening a sent or already read mail
		// sends no request.
		if (!isRead() && !isSender()) {
			markMailAsRead();
		}

		return view;
	}

	/**
	 * Decline passes 2 and accept passes 1, the same codes isDeclined and isConfirmed test.
	 */
	private void configReplyMeetingButtons(View cardViewFull) {
		TextView declineButtonMessage = (TextView) cardViewFull.findViewById(R.id.declineButton);
		declineButtonMessage.setVisibility(View.VISIBLE);
		declineButtonMessage.setOnClickListener(new MyOnClickListener(2));

		TextView acceptButtonMessage = (TextView) cardViewFull.findViewById(R.id.acceptButton);
		acceptButtonMessage.setVisibility(View.VISIBLE);
		acceptButtonMessage.setOnClickListener(new MyOnClickListener(1));
	}

	private void configCancelMeetingButton(LinearLayout cardViewFull) {
		TextView cancelButtonMessage = (TextView) cardViewFull.findViewById(R.id.cancelButton);
		cancelButtonMessage.setVisibility(View.VISIBLE);
		cancelButtonMessage.setText(ResourceManager.getString(R.string.meeting_cancel));
		// Passes 3, the code isCancelled tests, to the reply screen.
		cancelButtonMessage.setOnClickListener(new MyOnClickListener(3));
	}

	private void configReplyMessageButton(LinearLayout cardViewFull) {
		TextView replyButtonMessage = (TextView) cardViewFull.findViewById(R.id.replyButton);
		replyButtonMessage.setVisibility(View.VISIBLE);
		replyButtonMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "New Mail");

				// The reply is addressed to the original sender and carries this mail's id, title,
				// text, type and current status.
				getBaseActivity().switchContent(
						NewMailFragment.newInstance(mMail.getFrom(), mMail.getId(), mMail.getName(), mMail.getInfo(), mMail.getType(), mMail.getStatus()));
			}
		});
	}

	private void configCancelAppointmentButton(LinearLayout cardViewFull) {
		TextView cancelButtonMessage = (TextView) cardViewFull.findViewById(R.id.cancelButton);
		cancelButtonMessage.setVisibility(View.VISIBLE);
		cancelButtonMessage.setText(ResourceManager.getString(R.string.appointment_delete));
		cancelButtonMessage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Offline, only an information dialog is shown and nothing is sent.
				if (!Reachability.isConnected()) {
					showNoConnectionDialog();
				} else {
					showConfirmCancelDialog();
				}
			}

			public void showNoConnectionDialog() {
				Analytics.sendClickEvent(mScreenName, mScreenName, "send error: no connection");
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
						.setMessage(ResourceManager.getString(R.string.mail_send_no_connection)).setCancelable(true)
						.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				builder.show();
			}

			private void showConfirmCancelDialog() {
				new AlertDialog.Builder(getActivity()).setTitle(ResourceManager.getString(R.string.appointment_delete_title))
						.setMessage(ResourceManager.getString(R.string.appointment_delete_confirmation))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							// Confirming logs the event, shows the progress dialog and sends the
							// request; the outcome arrives only through the deletion broadcast.
							// The negative button just closes the dialog.
							public void onClick(DialogInterface dialog, int which) {
								Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "Delete Appointment");
								showSendingProgressDialog();
								RequestsManager.deleteAppointment(mMail.getId());
							}

						}).setNegativeButton(android.R.string.no, null).show();
			}

			private void showSendingProgressDialog() {
				// The indeterminate dialog is stored in mDialog, where the receiver looks for it.
				mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.appointment_remove), true);
				mDialog.show();
			}
		});
	}

	/**
	 * Updates the server and the local row so the list shows the mail as read.
	 */
	private void markMailAsRead() {
		RequestsManager.markMailAsRead(mMail.getId());
		AppgradeDatabase.getInstance().readMail(mMail.getId());
	}

	private void addInformationCard() {
		// The card appears if there is a start date, a location or a linked person id.
		// Appointments never get the person row, and may still show date and location.
		if (mMail.getStartDate() != 0 || !TextUtils.isEmpty(mMail.getLocal()) || mMail.getPerson().getId() != 0) {

			LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_info));

			if (!isAppointment() && mMail.getPerson() != null) {
				addPersonView(linearLayout);
			}

			if (mMail.getStartDate() != 0) {
				addAlarmCustomView(linearLayout);
			}

			if (!TextUtils.isEmpty(mMail.getLocal())) {
				addLocalView(linearLayout);
			}
		}
	}

	/**
	 * Codes are checked in the order 1, 2, 0, 3; for example status 2 yields the declined text.
	 */
	private String getStatus() {
		int resource = 0;

		if (isConfirmed()) {
			resource = R.string.meeting_status_confirmed;
		} else if (isDeclined()) {
			resource = R.string.meeting_status_declined;
		} else if (isPending()) {
			resource = R.string.meeting_status_pending;
		} else if (isCancelled()) {
			resource = R.string.meeting_status_cancelled;
		}

		return ResourceManager.getString(resource);
	}

	private void addLocalView(LinearLayout linearLayout) {
		addSimpleTextView(linearLayout, ResourceManager.getString(R.string.detail_title_local), mMail.getLocal());
	}

	private void addPersonView(LinearLayout linearLayout) {
		addCell(linearLayout, mMail.getPerson().getName(), mMail.getPerson().getCompanyName(), "participant", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(mScreenName, mMail.getType(), "Participant");
				NavigationManager.open(getBaseActivity(), "person", mMail.getPerson().getId());
			}
		});
	}

	private void configHeader(View view) {
		TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
		textViewName.setText(mMail.getName());

		TextView textViewSubtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		// Created date is stored in seconds, so it is scaled to milliseconds before formatting.
		textViewSubtitle.setText(formatDate(mMail.getCreatedDate() * 1000L));
	}

	private String formatDate(long createdDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());

		// Formats with the complete date pattern, then passes the text through
		// DateFormatter.correctTime.
		return DateFormatter.correctTime(formatter.format(createdDate));
	}

	/**
	 * At most one action branch applies. A future pending meeting addressed to the user gets
	 * accept and decline. The same meeting in any other non-cancelled state gets cancel. Past
	 * meetings, meeting responses and messages the user sent get no buttons.
	 */
	private void addContentCard() {
		LinearLayout cardViewFull = addCardButton();
		LinearLayout cardViewContent = (LinearLayout) cardViewFull.findViewById(R.id.card_content);

		if (!TextUtils.isEmpty(mMail.getInfo())) {

			// Plain messages and appointments show the text alone; meetings and responses show it
			// under their status label.
			if (!isMeeting() && !isMeetingResponse()) {
				addSimpleTextView(cardViewContent, mMail.getInfo());
			} else {
				addText(cardViewContent, getStatus(), mMail.getInfo());
			}
		}

		if (isAppointment()) {
			configCancelAppointmentButton(cardViewFull);
		} else if (isMessage() && isReceiver()) {
			configReplyMessageButton(cardViewFull);
		} else if (isMeeting() && isFuture()) {// MEETING
			if (isPending() && isReceiver()) {
				configReplyMeetingButtons(cardViewFull);
			} else if(!isCancelled()){
				configCancelMeetingButton(cardViewFull);
			}

		}

	}

	private void addAlarmCustomView(LinearLayout linearLayout) {
		final AlarmOnClickListener alarm = new AlarmOnClickListener(getActivity(), mMail, mScreenName);

		addAlarmView(linearLayout, mMail.getStartDate(), mMail.getEndDate(), mMail.hasAlarm(), alarm);
	}

	private boolean isFuture() {
		// The start date is compared with the current time in milliseconds directly, without the
		// seconds scaling used for the created date.
		return mMail.getStartDate() > Calendar.getInstance().getTimeInMillis();
	}

	private boolean isMeeting() {
		// Only "meeting" counts here; "meeting_response" has its own check.
		return mMail.getType().equals("meeting");
	}

	private boolean isMeetingResponse() {
		return mMail.getType().equals("meeting_response");
	}

	private boolean isAppointment() {
		return mMail.getType().equals("appointment");
	}

	private boolean isMessage() {
		return mMail.getType().equals("message");
	}

	private boolean isPending() {
		return mMail.getStatus() == 0;
	}

	private boolean isConfirmed() {
		return mMail.getStatus() == 1;
	}

	private boolean isCancelled() {
		return mMail.getStatus() == 3;
	}

	private boolean isDeclined() {
		return mMail.getStatus() == 2;
	}

	private boolean isRead() {
		return mMail.getReadDate() != 0;
	}

	private boolean isSender() {
		// isSender and isReceiver compare different fields, so both can be false for the same
		// mail.
		return mMail.getFrom() == User.getParticipantId();
	}

	private boolean isReceiver() {
		return mMail.getTo() == User.getParticipantId();
	}

	/**
	 * Each button carries the status code it stands for to the reply screen.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		int	mStatus;

		public MyOnClickListener(int status){
			mStatus = status;

		}

		@Override
		public void onClick(View v) {
			Analytics.sendClickEvent(mScreenName, mModuleType, "reply meeting - " + mStatus);

			long id;

			// Same rule as in onCreate: the reply goes to whichever party is not the user.
			if (isSender()) {
				id = mMail.getTo();
			} else {
				id = mMail.getFrom();
			}

			getBaseActivity().switchContent(
					NewMailFragment.newInstance(id, mMail.getId(), mMail.getName(), mMail.getInfo(),
							mMail.getType(), mStatus));
		}
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

	private void showAppointmentNotCancelledError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(ResourceManager.getString(R.string.mail_send_error_title))
				.setMessage(ResourceManager.getString(R.string.appointment_cancelled_error)).setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mDeleteAppointmentResult != null) {
			// The field is cleared before replaying, so the stored result is handled once, now
			// through the resumed path of the receiver.
			Intent result = mDeleteAppointmentResult;
			mDeleteAppointmentResult = null;
			mDeleteAppointmentBroadcastReceiver.onReceive(getActivity(), result);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so no result reaches the screen after it is
		// destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDeleteAppointmentBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Wraps the toast in a Runnable so it can be posted to mHandler.
	 */
	private Runnable showMessage(final String message) {
		return new Runnable() {

			public void run() {
				Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_LONG).show();
			}

		};
	}
}
