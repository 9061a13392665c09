/*
 * Compose screen for a message to a participant, or for the reply that sets a meeting's status.
 * newInstance packs recipient, original mail, subject or meeting name, type and status into the
 * arguments, and onCreate derives from them whether this is a meeting reply. onCreateView builds
 * either a status label or subject and text fields. send checks the connection, starts the request
 * through RequestsManager and shows a progress dialog. The result comes back later, through the
 * local broadcast receiver or, for a meeting reply, through update; both call finishSending. A
 * non-null mDialog marks a send in progress.
 */
package net.lanranor.appgrade.mail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Mail;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Writes a message to a participant (new, or the reply to a message), or sends the reply to a
 * meeting with its new status (1 accept, 2 decline, 3 cancel). It waits for the sending result
 * ("send_mail_broadcast" with "_id", 0 = failure; for a meeting reply also the "update" that
 * ReplyMeetingCallback sends), then goes back.
 */
public class NewMailFragment extends NewMailDetailHelper {

	private static final String PERSON_ID = "personId";
	private static final String MAIL_ID = "mailId";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String STATUS = "status";

	private long mPersonId;
	private long mMailId;
	private String mName;
	private int mStatus;
	private boolean mMeetingReply;
	private ProgressDialog mDialog;

	/**
	 * Broadcasts arriving while no send is in progress are ignored. A missing or zero "_id" counts
	 * as failure, and any "error_message" is passed on for the dialog.
	 */
	private final BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mDialog != null) {
				finishSending(intent.getLongExtra("_id", 0) != 0, intent.getStringExtra("error_message"));
			}
		}
	};

	/** A new message (type "message") to the participant. */
	public static NewMailFragment newInstance(long toPersonId, String type) {
		// mailId 0 marks a new mail. Even with type "meeting", mMeetingReply then stays false, so
		// the plain message form is shown.
		return newInstance(toPersonId, 0, null, null, type, 0);
	}

	/** The reply to the mail mailId: a message, or a meeting with the status to send. */
	public static NewMailFragment newInstance(long toPersonId, long mailId, String name, String info, String type, int status) {
		NewMailFragment fragment = new NewMailFragment();
		Bundle args = new Bundle();
		args.putLong(PERSON_ID, toPersonId);
		args.putLong(MAIL_ID, mailId);
		args.putString(NAME, name);
		args.putString(TYPE, type);
		args.putInt(STATUS, status);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPersonId = getArguments().getLong(PERSON_ID);
		mMailId = getArguments().getLong(MAIL_ID);
		mName = getArguments().getString(NAME);
		mStatus = getArguments().getInt(STATUS);
		// A meeting reply needs both the "meeting" type and a nonzero mail id.
		mMeetingReply = "meeting".equals(getArguments().getString(TYPE)) && mMailId != 0;
		mModuleType = "Mail";
		mScreenName = mMeetingReply ? "Reply Meeting" : "New Mail";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		getBaseActivity().configureActionBar(ResourceManager.getString(mMeetingReply ? R.string.meeting : R.string.mail_detail));
		View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
		configRecipientHeader(view, mPersonId);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		LinearLayout card = addCard();
		View form = inflater.inflate(R.layout.card_cell_new_mail, card, false);
		card.addView(form);
		final EditText subject = (EditText) form.findViewById(R.id.new_mail_subject);
		final EditText text = (EditText) form.findViewById(R.id.new_mail_text);
		if (mMeetingReply) {
			// Indexed by the status code, with index 0 as a filler: status 2 shows
			// meeting_status_declined. Values outside 1..3 pass 0 instead of a label.
			int[] labels = { 0, R.string.meeting_status_confirmed, R.string.meeting_status_declined, R.string.meeting_status_cancelled };
			TextView status = (TextView) form.findViewById(R.id.new_mail_status);
			status.setVisibility(View.VISIBLE);
			status.setText(mName + "\n" + ResourceManager.getString(mStatus > 0 && mStatus < labels.length ? labels[mStatus] : 0));
			subject.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
		} else {
			subject.setHint(ResourceManager.getString(R.string.mail_subject_hint));
			text.setHint(ResourceManager.getString(R.string.mail_text_hint));
			if (mMailId != 0 && !TextUtils.isEmpty(mName)) {
				// A subject that already starts with "Re:" is kept as is, so replies don't stack
				// prefixes; "Lunch" goes through mail_reply_subject, while "Re: Lunch" stays
				// unchanged.
				subject.setText(mName.startsWith("Re:") ? mName : String.format(ResourceManager.getString(R.string.mail_reply_subject), mName));
			}
		}
		((TextView) form.findViewById(R.id.new_mail_send_text)).setText(ResourceManager.getString(R.string.mail_send_button));
		form.findViewById(R.id.new_mail_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so text made only of spaces counts as empty in send.
				send(subject.getText().toString().trim(), text.getText().toString().trim());
			}
		});
		return view;
	}

	private void send(String subject, String text) {
		// The connection is checked first, so offline no dialog opens and no request starts.
		if (!Reachability.isConnected()) {
			Analytics.sendClickEvent(mScreenName, mModuleType, "send error: no connection");
			showDialog(ResourceManager.getString(R.string.login_error_bad_connection_title), ResourceManager.getString(R.string.mail_send_no_connection));
		} else if (mMeetingReply) {
			MeetingResponse response = new MeetingResponse();
			response.id = mMailId;
			response.status = mStatus;
			showSending();
			Analytics.sendClickEvent(mScreenName, mModuleType, "reply meeting - " + mStatus);
			RequestsManager.replyMeeting(response);
		} else if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(text)) {
			Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_text_empty), android.widget.Toast.LENGTH_SHORT).show();
		} else {
			CreateMail message = new CreateMail();
			message.name = subject;
			message.info = text;
			message.local = "";
			message.type = "message";
			message.to_person = mPersonId;
			message.from_person = User.getParticipantId();
			showSending();
			Analytics.sendClickEvent(mScreenName, mModuleType, "send message. length=" + text.length());
			RequestsManager.sendMessage(message);
		}
	}

	private void showSending() {
		KeyboardResources.hideKeyboard(getActivity());
		// Passing true as the last argument lets the user cancel the dialog.
		mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.mail_sending), true, true);
	}

	/** ReplyMeetingCallback stores the new status, then sends "update". */
	@Override
	protected void update() {
		// For a meeting reply, success is taken to be the stored mail already carrying the
		// requested status; a failure still arrives only through the receiver.
		if (mDialog != null && mMeetingReply && Mail.retrieveData(mMailId).getStatus() == mStatus) {
			finishSending(true, null);
		}
	}

	/**
	 * On success: back to the screen before (for a meeting reply, the meeting again, reloaded with
	 * its new status). On failure the form stays, with an error dialog.
	 */
	private void finishSending(boolean sent, String errorMessage) {
		// Clearing mDialog makes both the receiver and update ignore later signals, so each send
		// finishes once.
		mDialog.dismiss();
		mDialog = null;
		if (!sent) {
			showDialog(ResourceManager.getString(R.string.mail_send_error_title),
					TextUtils.isEmpty(errorMessage) ? ResourceManager.getString(R.string.mail_send_error_content) : errorMessage);
			return;
		}
		Toast.makeText(getActivity(), ResourceManager.getString(mMeetingReply ? R.string.mail_reply_sent : R.string.mail_message_sent), android.widget.Toast.LENGTH_SHORT).show();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// The first pop leaves this screen. For a meeting reply a second pop also removes the
		// screen below it, and a fresh MailDetailFragment is opened so it reads the new status.
		fragmentManager.popBackStack();
		if (mMeetingReply) {
			fragmentManager.popBackStack();
			getBaseActivity().switchContent(MailDetailFragment.newInstance(mMailId));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The receiver listens only between onStart and onStop, under the same action
		// NewMeetingFragment uses.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendReceiver, new IntentFilter(NewMeetingFragment.SEND_MAIL_BROADCAST));
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendReceiver);
		super.onStop();
	}
}
