/*
 * Lists the signed-in participant's active mails of the current event, either received or sent
 * according to the flag given to newInstance. onCreate reads the flag from the arguments, and
 * onActivityCreated wires row taps and then calls update. update runs one query and either
 * installs a new adapter or shows the empty message, releasing the previous adapter's cursor
 * afterwards. The flag chooses both the column the query filters on and the empty text.
 */
package net.lanranor.appgrade.mail;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * The user's mails of the current event, newest first: received ones (inbox) or sent ones. Each
 * row names the other party; a tap opens the mail.
 */
public class MailListFragment extends ListFragment {

	private static final String SENT = "sent";

	private boolean mSent;
	private MailCursorAdapter mAdapter;

	public static MailListFragment newInstance(boolean sent) {
		MailListFragment fragment = new MailListFragment();
		Bundle args = new Bundle();
		args.putBoolean(SENT, sent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSent = getArguments().getBoolean(SENT);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a list that holds mails opens a mail. The id a cursor adapter passes here
				// is the row's mail._id.
				if (parent.getAdapter() instanceof MailCursorAdapter) {
					getBaseActivity().switchContent(MailDetailFragment.newInstance(id));
				}
			}
		});
		update();
	}

	@Override
	protected String getEmptyMessage() {
		return ResourceManager.getString(mSent ? R.string.mail_sent_empty : R.string.mail_inbox_empty);
	}

	@Override
	public void update() {
		// update can be called before the list view exists or after the fragment has left its
		// activity; it then does nothing.
		if (mListView == null || getActivity() == null) {
			return;
		}
		long me = User.getParticipantId();
		// The CASE joins the other party: if the participant sent the mail, the recipient is
		// joined, otherwise the sender (from 5 to 9 with me = 5 joins person 9). LEFT JOIN keeps
		// mails with no matching person, with person_name null. me is bound twice, once for the
		// CASE and once for the filter.
		Cursor cursor = AppgradeDatabase.select("SELECT mail._id, mail.name, mail.type, mail.status, mail.readdate, mail.from_person,"
				+ " mail.createddate, person.name AS person_name FROM mail LEFT JOIN person ON person.event_slug = mail.event_slug"
				+ " AND person._id = (CASE WHEN mail.from_person = ? THEN mail.to_person ELSE mail.from_person END)"
				+ " WHERE mail.event_slug = ? AND mail.active = 1 AND mail." + (mSent ? "from_person" : "to_person") + " = ?"
				+ " ORDER BY mail.createddate DESC, mail._id DESC", me, AppgradeApplication.getCurrentEventSlug(), me);
		// The old adapter's cursor is closed only after the list has been given its replacement,
		// so the list never shows a closed cursor.
		MailCursorAdapter previous = mAdapter;
		if (cursor.getCount() > 0) {
			mAdapter = new MailCursorAdapter(getActivity(), cursor, false);
			mListView.setAdapter(mAdapter);
		} else {
			// An empty cursor is given to no adapter, so it is closed here.
			cursor.close();
			mAdapter = null;
			showEmptyMessage();
		}
		if (previous != null) {
			previous.changeCursor(null);
		}
	}
}
