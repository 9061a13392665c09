/*
 * Lists the sessions with questions enabled, of every type, in the sticky list with
 * OnGoingCursorAdapter rows. The list entity is set before the base view is built. The adapter is
 * created in onActivityCreated, after the list view exists. update() requeries and switches
 * between the list and the empty view. A tap opens the "question:ongoing" route with the session's
 * row id.
 */
package net.lanranor.appgrade.question;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import net.lanranor.R;
import net.lanranor.appgrade.ongoing.OnGoingCursorAdapter;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * Menu mode "question": the sessions (of every type) with questions enabled, by day; a tap opens
 * the session's questions.
 */
public class SessionListFragment extends StickyListFragment {

	private OnGoingCursorAdapter mListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListEntity = "ongoing";
		View view = super.onCreateView(inflater, container, savedInstanceState);
		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.detail_title_question));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the session's _id from the cursor adapter.
				NavigationManager.open(getBaseActivity(), "question:ongoing", id);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts without a cursor; update() supplies the first one.
		mListAdapter = new OnGoingCursorAdapter(getActivity(), null, true);
		mListView.setAdapter(mListAdapter);
		update();
	}

	@Override
	public void update() {
		// An empty type and the extra clause restrict the query to sessions with question_enable =
		// 1.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllOnGoingsByType("", " AND ongoing.question_enable = 1", false, null);
		mListAdapter.changeCursor(cursor);
		// No matching sessions shows the empty view; otherwise it is hidden.
		if (cursor.getCount() == 0) {
			showEmptyView(false);
		} else {
			hideEmptyView();
		}
	}
}
