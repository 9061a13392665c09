/*
 * Runs a feedback form. It checks the four fields, posts them as a CreateFeedback through
 * RequestsManager, and learns the result from a local broadcast. The draft survives leaving the
 * screen because onPause writes every field plus a flag to the event's preferences, and
 * onCreateView reads them back only when that flag is set. mFields is filled in onCreateView, so
 * text(), send() and onPause all depend on the view having been created. The result receiver is
 * registered only between onResume and onPause.
 */
package net.lanranor.appgrade.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.CreateFeedbackCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * Feedback form (name, e-mail, subject, message). Until it is sent, the draft is kept in the current
 * event's preferences under the feedback_* keys, which logout clears (User.clearSharedPreferences).
 */
public class FeedbackFragment extends ContentFragment {

	/**
	 * Set to true only when at least one field held text at the last pause. When it is false, the
	 * stored strings are ignored and the fields keep what the layout gives them.
	 */
	private static final String SAVED = "feedback_saved";
	/**
	 * KEYS and FIELDS are parallel arrays: KEYS[i] stores the text of FIELDS[i]. send() relies on
	 * this order through fixed indices (1 is the e-mail, 3 is the message), so reordering either
	 * array changes what is validated and sent.
	 */
	private static final String[] KEYS = {"feedback_user_name", "feedback_user_mail", "feedback_name", "feedback_info"};
	private static final int[] FIELDS = {R.id.feedbackUserName, R.id.feedbackUserMail, R.id.feedbackSubject, R.id.feedbackMessage};

	private String mType;
	/**
	 * Each slot stays null until onCreateView finds the matching view.
	 */
	private final EditText[] mFields = new EditText[FIELDS.length];

	/**
	 * The filter is stored under "type". A null or empty value falls back to "feedback" in
	 * onCreateView, and the title comes from that value.
	 */
	public static Fragment newInstance(String filter) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString("type", filter);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The preferences file is named after the current event slug, so each event keeps its own
	 * draft. It is looked up on every call, so it follows whichever event is current at that
	 * moment.
	 */
	private static SharedPreferences preferences() {
		return AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(),
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// For example, newInstance(null) or newInstance("") both end up with mType "feedback".
		mType = getArguments() != null && !TextUtils.isEmpty(getArguments().getString("type"))
				? getArguments().getString("type") : "feedback";
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mType));
		getBaseActivity().setBannerBehavior(View.GONE);

		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		SharedPreferences preferences = preferences();
		// The flag is read once before the loop and decides for all four fields together.
		boolean saved = preferences.getBoolean(SAVED, false);
		for (int i = 0; i < FIELDS.length; i++) {
			mFields[i] = (EditText) view.findViewById(FIELDS[i]);
			// The draft comes from the preferences only: a restored view state would bring back a draft logout cleared
			mFields[i].setSaveEnabled(false);
			if (saved) {
				mFields[i].setText(preferences.getString(KEYS[i], ""));
			}
		}
		View send = view.findViewById(R.id.feedbackSend);
		send.setBackgroundColor(AppgradeApplication.buttonColor);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		return view;
	}

	/**
	 * Trimmed, so a field of only spaces counts as empty: "  " gives "", which fails the message
	 * check in send().
	 */
	private String text(int field) {
		return mFields[field].getText().toString().trim();
	}

	/** Sends the form when it has a message (and a valid e-mail, if any) and a connection. */
	private void send() {
		KeyboardResources.hideKeyboard(getActivity());
		String message;
		// The checks run in order and the first failure picks the toast. A missing message wins
		// over a bad e-mail, and the e-mail is validated only when one was typed.
		if (TextUtils.isEmpty(text(3))) {
			message = ResourceManager.getString(R.string.feedback_form_empty);
		} else if (!TextUtils.isEmpty(text(1)) && EmailValidator.isInvalid(text(1))) {
			message = ResourceManager.getString(R.string.feedback_form_incorrect_mail);
		} else if (!Reachability.isConnected()) {
			message = ResourceManager.getString(R.string.no_connection_alt);
		} else {
			// All values are trimmed, and user_mail may be empty.
			CreateFeedback feedback = new CreateFeedback();
			feedback.user_name = text(0);
			feedback.user_mail = text(1);
			feedback.name = text(2);
			feedback.info = text(3);
			RequestsManager.createFeedback(feedback);
			// There is no toast on this path; mSentReceiver shows the outcome when the broadcast
			// arrives.
			return;
		}
		Toast.makeText(getActivity(), message, android.widget.Toast.LENGTH_LONG).show();
	}

	/** The server's answer: the form empties once the feedback is taken, else the draft stays. */
	private final BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing, the result counts as a failure.
			boolean success = intent.getBooleanExtra("feedback_success", false);
			// success is part of the loop condition, so a failure clears nothing. After a success
			// the cleared fields lead the next onPause to store empty strings and saved=false.
			for (int i = 0; success && i < mFields.length; i++) {
				mFields[i].setText("");
			}
			Toast.makeText(getActivity(), ResourceManager.getString(success ? R.string.feedback_form_sent : R.string.feedback_form_not_sent),
					android.widget.Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// While the fragment is paused, no result is received, so the form is not cleared for a
		// send that finishes then.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSentReceiver, new IntentFilter(CreateFeedbackCallback.BROADCAST));
	}

	/** Keeps the draft (an empty form leaves none). */
	@Override
	public void onPause() {
		super.onPause();
		// The receiver is unregistered before saving, so no result can clear the fields while they
		// are being written out.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSentReceiver);
		SharedPreferences.Editor editor = preferences().edit();
		boolean saved = false;
		// Every key is overwritten, including empty ones. For example, with only the subject
		// filled, three keys store "" and saved becomes true.
		for (int i = 0; i < FIELDS.length; i++) {
			editor.putString(KEYS[i], text(i));
			saved |= !TextUtils.isEmpty(text(i));
		}
		// commit() writes synchronously, so the draft is on disk before onPause returns.
		editor.putBoolean(SAVED, saved).commit();
	}

	@Override
	protected String getPageName() {
		return "Feedback";
	}
}
