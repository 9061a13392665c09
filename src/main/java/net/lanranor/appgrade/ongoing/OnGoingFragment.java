/*
 * Hosts the tabs for ongoing entries of one type, which arrives as the "type" argument. onAttach
 * counts upcoming and past entries in the database and builds a tab for each group that has rows.
 * When neither group has rows it falls back to a single current tab, then passes the tabs to
 * setTabs. Search, filter and date changes are forwarded only to child lists that are visible and
 * whose group had entries.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class OnGoingFragment extends EntityListFragment {
	
	/**
	 * Both are set once in onAttach and guard the apply methods, so a list with no tab is never
	 * updated.
	 */
	private boolean mHasNextEvents;
	private boolean mHasPastEvents;
	
	private OnGoingListFragment mCurrentOnGoingFragment; // Lista standard
	private OnGoingListFragment mPastOnGoingFragment; // Lista utilizzata per la modalità eventi passati
	
	public static OnGoingFragment newInstance(String onGoingType) {
		OnGoingFragment onGoingFragment = new OnGoingFragment();
        Bundle args = new Bundle();
        args.putString("type", onGoingType);
        onGoingFragment.setArguments(args);
        return onGoingFragment;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEntityName = "ongoing";
		mEntityType = getArguments().getString("type");
		
		ArrayList<Tab> tabs = new ArrayList<Tab>();
		
		mHasNextEvents = AppgradeDatabase.getInstance().retrieveNextOnGoingsByType(mEntityType) > 0;
		mHasPastEvents = AppgradeDatabase.getInstance().retrievePastOnGoingsByType(mEntityType) > 0;
		
		// The current list is always created, even with no upcoming entries, because the fallback
		// tab reuses it; true asks for entries that end after now.
		mCurrentOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_ALL, true);
		
		if (mHasNextEvents) {
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mCurrentOnGoingFragment, "Current " + mScreenName + " List"));
		}
		
		// The past list exists only when past entries do, so this field can stay null and the
		// apply methods check for that.
		if (mHasPastEvents) {
			// Uso la lista per gli eventi passati
			mPastOnGoingFragment = OnGoingListFragment.newInstance(mEntityType, OnGoingListFragment.OPT_ALL, false);
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_past_ongoing), mPastOnGoingFragment, "Past " + mScreenName + " List"));
		}
		
		// When neither group has entries, one current tab is still shown, so the screen always has
		// at least one tab.
		if (tabs.size() == 0) {
			// Unico tab quando non ci sono eventi
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_current_ongoing), mCurrentOnGoingFragment, "Tab - OnGoing Empty (no content yet)"));
		}
		
		setTabs(tabs);
	}
	
	@Override
	protected void applySearch() {

		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch); // Send event

		if (mHasNextEvents && mCurrentOnGoingFragment != null && mCurrentOnGoingFragment.isVisible()) {
			mCurrentOnGoingFragment.setSearch(mSearch);
		}
		
		if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
			mPastOnGoingFragment.setSearch(mSearch);
		}

	}

	@Override
	protected void applyFilter() {

		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds); // Send event
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite)); // Send event

		if (mHasNextEvents && mCurrentOnGoingFragment != null && mCurrentOnGoingFragment.isVisible()) {
			// setCategoryIds runs after setFavorite and clears any day filter in the list, so day
			// and category filters are never combined; update then reloads the cursor.
			mCurrentOnGoingFragment.setFavorite(mFilterFavorite);
			mCurrentOnGoingFragment.setCategoryIds(mFilterCategoryIds);
			mCurrentOnGoingFragment.update();
		}

		if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
			mPastOnGoingFragment.setFavorite(mFilterFavorite);
			mPastOnGoingFragment.setCategoryIds(mFilterCategoryIds);
			mPastOnGoingFragment.update();
		}

	}

	@Override
	protected void applyDates(long date) {

		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(date)); // Send event

		if (mHasNextEvents && mCurrentOnGoingFragment != null && mCurrentOnGoingFragment.isVisible()) {
			// setOptions clears the category ids, the reverse of applyFilter, and update reloads
			// the list for the new day.
			mCurrentOnGoingFragment.setOptions(date);
			mCurrentOnGoingFragment.update();
		}
		
		if (mHasPastEvents && mPastOnGoingFragment != null && mPastOnGoingFragment.isVisible()) {
			mPastOnGoingFragment.setOptions(date);
			mPastOnGoingFragment.update();
		}

	}
}
