/*
 * Lists and manages the questions of one session. onCreate registers for
 * GenericCallback.BROADCAST_DONE and requests the questions. Every done broadcast calls update(),
 * which queries the local question table (joined to person names) and swaps the cursor into a list
 * adapter. Sending, approving, rejecting and deleting all go to the server through
 * RequestsManager; the list changes only when a later query sees the new data. The receiver lives
 * from onCreate to onDestroy but the adapter only from onCreateView to onDestroyView, so update()
 * checks for a missing adapter.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.get.GenericCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateQuestion;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.OnGoing;
import net.lanranor.model.User;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

/**
 * The questions of one session, fetched from the server, and a field to ask one (logged-in users).
 * Everyone sees approved questions (status 1) and their own; a super user sees all and can approve,
 * reject or delete them; the author can delete his own.
 */
public class QuestionOnGoingFragment extends ContentFragment {

	private static final String ONGOING_ID = "objectId";
	/**
	 * Stored status values; the query in update() writes approved as the literal 1.
	 */
	private static final int STATUS_PENDING = 0, STATUS_APPROVED = 1, STATUS_REJECTED = 2;

	private long mOnGoingId;
	private ListView mListView;
	private TextView mEmptyView;
	private SimpleCursorAdapter mAdapter;

	/** Questions (then persons, for the authors' names) arrive through the content callbacks. */
	private final BroadcastReceiver mFetchReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any done broadcast triggers a requery, whichever request finished.
			update();
		}
	};

	public static QuestionOnGoingFragment newInstance(long onGoingId) {
		QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
		Bundle args = new Bundle();
		args.putLong(ONGOING_ID, onGoingId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOnGoingId = getArguments().getLong(ONGOING_ID);
		// Registered before the request starts, so the done broadcast of that request is not
		// missed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFetchReceiver, new IntentFilter(GenericCallback.BROADCAST_DONE));
		// getQuestions takes no session argument; filtering to this session happens in the local
		// query in update().
		RequestsManager.getQuestions();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver that onCreate registered.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFetchReceiver);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.detail_title_question));
		View view = inflater.inflate(R.layout.fragment_question, container, false);

		TextView title = (TextView) view.findViewById(R.id.question_title);
		title.setBackgroundColor(AppgradeApplication.mainColor);
		title.setText(OnGoing.retrieveData(mOnGoingId).getName());

		mEmptyView = (TextView) view.findViewById(R.id.question_empty);
		mEmptyView.setText(ResourceManager.getString(R.string.question_empty));
		mListView = (ListView) view.findViewById(R.id.question_list);
		mListView.setEmptyView(mEmptyView);
		// info goes to the question text as is; the person_name slot is rewritten by the
		// ViewBinder below.
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.cell_question, null, new String[] { "info", "person_name" },
				new int[] { R.id.question_text, R.id.question_info }, 0);
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int column) {
				// Returning false lets the adapter bind every other column itself.
				if (view.getId() != R.id.question_info) {
					return false;
				}
				((TextView) view).setText(describe(cursor));
				// Returning true tells the adapter this view is already bound.
				return true;
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// getItem returns the adapter's cursor moved to this position.
				Cursor cursor = (Cursor) mAdapter.getItem(position);
				// id is q._id of the row; from_person decides whether the author actions are
				// offered.
				showActions(id, cursor.getLong(cursor.getColumnIndex("from_person")));
			}
		});

		configForm(view);
		// Shows what is already stored locally while the fetch started in onCreate is still
		// running.
		update();
		return view;
	}

	/** The field for a logged-in participant, otherwise a link to the login form. */
	private void configForm(View view) {
		final EditText edit = (EditText) view.findViewById(R.id.question_edit);
		edit.setHint(ResourceManager.getString(R.string.question_hint));
		TextView send = (TextView) view.findViewById(R.id.question_send);
		send.setText(ResourceManager.getString(R.string.mail_send_button));
		TextView login = (TextView) view.findViewById(R.id.question_login);
		login.setText(ResourceManager.getString(R.string.question_login));

		// A logged-in user with participant id 0 also gets the login link, since a question needs
		// a from_person.
		if (!User.isLoggedIn() || User.getParticipantId() == 0) {
			view.findViewById(R.id.question_form).setVisibility(View.GONE);
			login.setVisibility(View.VISIBLE);
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity().switchContent(new FormLoginFragment());
				}
			});
			return;
		}
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = edit.getText().toString().trim();
				// Empty or whitespace-only text sends nothing.
				if (TextUtils.isEmpty(text)) {
					return;
				}
				if (!Reachability.isConnected()) {
					Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
					return;
				}
				CreateQuestion question = new CreateQuestion();
				question.info = text;
				// mode and link tie the question to this session, the same values update() filters
				// on.
				question.mode = OnGoing.ENTITY;
				question.link = mOnGoingId;
				question.from_person = User.getParticipantId();
				RequestsManager.postQuestion(question);
				Analytics.sendClickEvent(getPageName(), "Question", "Send question");
				// The field is cleared as soon as the request is sent, without waiting for the
				// server's answer.
				edit.setText("");
				KeyboardResources.hideKeyboard(getActivity());
			}
		});
	}

	/** Moderation for a super user; deletion for the author. */
	private void showActions(final long questionId, long fromPerson) {
		final boolean moderator = User.hasSuperUserAccess();
		// Users who are neither moderator nor author get no dialog.
		if (!moderator && !User.isUserOwner(fromPerson)) {
			return;
		}
		final List<String> actions = new ArrayList<String>();
		if (moderator) {
			actions.add(ResourceManager.getString(R.string.question_approve));
			actions.add(ResourceManager.getString(R.string.question_reject));
		}
		// Delete is always last. For a moderator the items are 0 approve, 1 reject, 2 delete; for
		// an author there is only 0 delete.
		actions.add(ResourceManager.getString(R.string.question_delete));
		new AlertDialog.Builder(getActivity()).setItems(actions.toArray(new String[actions.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For an author, which 0 equals size − 1, so the status branch below is reachable
				// only for a moderator.
				if (which == actions.size() - 1) {
					RequestsManager.deleteQuestion(Collections.singletonList(questionId));
				} else {
					UpdateQuestion question = new UpdateQuestion();
					question.id = questionId;
					// which 0 gives STATUS_APPROVED and which 1 gives STATUS_REJECTED.
					question.status = which == 0 ? STATUS_APPROVED : STATUS_REJECTED;
					RequestsManager.updateStatusQuestion(question);
				}
			}
		}).show();
	}

	/** "Author · date", plus the status when the question is not approved. */
	private String describe(Cursor cursor) {
		String text = cursor.getString(cursor.getColumnIndex("person_name"));
		// pub_date is in seconds; 0 is treated as no date.
		long date = cursor.getLong(cursor.getColumnIndex("pub_date"));
		if (date != 0) {
			SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
			// Seconds to milliseconds: 3600 becomes 3600000.
			String day = DateFormatter.correctTime(format.format(date * 1000L));
			// Example: "Ann · <date>". With no author name, just the date.
			text = TextUtils.isEmpty(text) ? day : text + " · " + day;
		}
		int status = cursor.getInt(cursor.getColumnIndex("status"));
		if (status != STATUS_APPROVED) {
			// Any status that is neither approved nor pending is labeled as rejected.
			String label = ResourceManager.getString(status == STATUS_PENDING ? R.string.question_pending : R.string.question_rejected);
			text = TextUtils.isEmpty(text) ? label : text + " · " + label;
		}
		return text;
	}

	@Override
	public void update() {
		// The receiver can fire while there is no view (adapter nulled) or after detach (no
		// activity).
		if (mAdapter == null || getActivity() == null) {
			return;
		}
		// A super user sees every question; the others, the approved ones and their own.
		String all = User.hasSuperUserAccess() ? " OR 1" : "";
		// The person join also matches the event slug; rows with no matching person keep a null
		// person_name. Rows are sorted by pub_date, with _id breaking ties.
		mAdapter.changeCursor(AppgradeDatabase.select("SELECT q._id, q.info, q.from_person, q.pub_date, q.status, p.name AS person_name"
				+ " FROM question q LEFT JOIN person p ON p._id = q.from_person AND p.event_slug = q.event_slug"
				+ " WHERE q.event_slug = ? AND q.mode = ? AND q.link = ? AND (q.status = 1 OR q.from_person = ?" + all + ")"
				+ " ORDER BY q.pub_date, q._id", AppgradeApplication.getCurrentEventSlug(), OnGoing.ENTITY, mOnGoingId, User.getParticipantId()));
	}

	@Override
	public void onDestroyView() {
		// Closes the cursor, and the null adapter makes update() return early until the view is
		// built again.
		mAdapter.changeCursor(null);
		mAdapter = null;
		super.onDestroyView();
	}

	@Override
	protected String getPageName() {
		return "Questions - " + mOnGoingId;
	}
}
