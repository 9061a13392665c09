/*
 * Hosts the person list screen as a single "all" tab, whose list fragment is created when the
 * fragment attaches. The person type comes from the arguments and defaults to "speaker" when none
 * were set. Search and filter values held by the EntityListFragment base are reported to analytics
 * first. They are then pushed to that one list, which is queried again.
 */
package net.lanranor.appgrade.person;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class PersonFragment extends EntityListFragment {

	private PersonListFragment mPersonListFragment;
	
    public static PersonFragment newInstance(String personType) {
    	PersonFragment listFragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString("type", personType);
        listFragment.setArguments(args);
    	return listFragment;
    }
        
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityName = "person";
        mEntityType = getArguments() != null ? getArguments().getString("type") : "speaker";
        
        ArrayList<Tab> tabData = new ArrayList<Tab>();
		mPersonListFragment = PersonListFragment.newInstance(mEntityType);
		// mPersonListFragment keeps a direct reference to the tab's list, so later search and
		// filter calls can reach it.
		tabData.add(new Tab(ResourceManager.getString(R.string.tab_all), mPersonListFragment, mScreenName + " List"));
		
		setTabs(tabData);
    }

    @Override
    protected void applySearch() {
    	Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
    	
    	// The new search is forwarded and the list requeried only while the list is visible;
    	// otherwise this method only logs the event.
    	if (mPersonListFragment != null && mPersonListFragment.isVisible()) {
    		mPersonListFragment.setSearch(mSearch);
    		mPersonListFragment.update();
    	}
    }
    
	@Override
	protected void applyFilter() {
    	Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
    	// The favorite flag is logged as its string form, "true" or "false", in a separate event
    	// from the category ids.
    	Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
    	
    	if (mPersonListFragment != null && mPersonListFragment.isVisible()) {
    		mPersonListFragment.setCategoryIds(mFilterCategoryIds);
			mPersonListFragment.setFavorite(mFilterFavorite);
			mPersonListFragment.update();
    	}
	}

}
