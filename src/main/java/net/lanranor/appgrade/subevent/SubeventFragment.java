package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Sub-events of one type in a single tab (upcoming, or past ones). Search and filter go to the
 * child SubeventListFragment, which reads getSearch() when its view is created.
 */
public class SubeventFragment extends EntityListFragment {

    private SubeventListFragment mListFragment;

    /** The main list: upcoming sub-events with the banner header and the "past events" footer. */
    public static SubeventFragment newInstance(String type) {
        return newInstance(type, SubeventListFragment.OPT_ALL, false, true);
    }

    public static SubeventFragment newInstance(String type, int opt, boolean isPastEvents, boolean headerFooter) {
        SubeventFragment fragment = new SubeventFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt(SubeventListFragment.OPT, opt);
        args.putBoolean(SubeventListFragment.PAST_EVENTS, isPastEvents);
        args.putBoolean(SubeventListFragment.HEADER_FOOTER, headerFooter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        mEntityName = "subevent";
        mEntityType = args.getString("type");
        boolean past = args.getBoolean(SubeventListFragment.PAST_EVENTS);

        mListFragment = SubeventListFragment.newInstance(mEntityType, args.getInt(SubeventListFragment.OPT), past,
                args.getBoolean(SubeventListFragment.HEADER_FOOTER));
        ArrayList<Tab> tabs = new ArrayList<Tab>();
        tabs.add(new Tab(ResourceManager.getString(past ? R.string.tab_past_ongoing : R.string.tab_current_ongoing),
                mListFragment, mScreenName + (past ? " Past List" : " List")));
        setTabs(tabs);
    }

    public String getSearch() {
        return mSearch;
    }

    // SubeventListFragment.setSearch and the filter setters do not refresh, so update() follows.
    @Override
    protected void applySearch() {
        if (mListFragment != null && mListFragment.isVisible()) {
            mListFragment.setSearch(mSearch);
            mListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        if (mListFragment != null && mListFragment.isVisible()) {
            mListFragment.setCategoryIds(mFilterCategoryIds);
            mListFragment.setFavorite(mFilterFavorite);
            mListFragment.update();
        }
    }
}
