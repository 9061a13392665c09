/*
 * Builds the lead screen for one lead type: onAttach makes a LeadListFragment for that type as its
 * only tab and keeps it, and applySearch and applyFilter log each change to analytics before
 * handing it to that list.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Lead list screen of the user's team with a single "all" tab. Search and filter changes are
 * forwarded to its list fragment.
 */
public class LeadFragment extends EntityListFragment {

	private LeadListFragment mLeadListFragment;

	public static LeadFragment newInstance(String leadType) {
		LeadFragment fragment = new LeadFragment();
		Bundle args = new Bundle();
		args.putString("type", leadType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEntityName = "lead";
		// A fragment made without newInstance has no arguments and falls back to "lead_retrieved";
		// the resolved type also goes to the list fragment.
		mEntityType = getArguments() != null ? getArguments().getString("type") : "lead_retrieved";

		ArrayList<Tab> tabData = new ArrayList<Tab>();
		mLeadListFragment = LeadListFragment.newInstance(mEntityType);
		tabData.add(new Tab(ResourceManager.getString(R.string.tab_all), mLeadListFragment, mScreenName + " List"));
		setTabs(tabData);
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
		// The analytics event is always sent, but a list that is not visible gets neither the
		// search text nor an update().
		if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
			mLeadListFragment.setSearch(mSearch);
			mLeadListFragment.update();
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
		if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
			// Only the favorite flag is forwarded; no category filter reaches this list.
			mLeadListFragment.setFavorite(mFilterFavorite);
			mLeadListFragment.update();
		}
	}
}
