/*
 * Shows a list of subevents of one type from the local database, filtered by end time (upcoming or
 * past), an optional search text, a favourites flag and category ids. Arguments packed by
 * newInstance are read back in onCreateView, and the list starts with the parent
 * SubeventFragment's search text when it has one. onActivityCreated adds an optional advertisement
 * banner header and a past-events footer, then configureList runs the query built by
 * configureQuery and attaches an adapter or an empty view. update re-runs configureList, so values
 * given to the setters are used the next time the list is rebuilt. Tapping a row either switches
 * to that subevent's own event or opens its detail screen.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerPagerAdapter;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

public class SubeventListFragment extends ListFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String TYPE = "type";
    public static final String HEADER_FOOTER = "header_footer";
    public static final String PAST_EVENTS = "past_events";
    public static final String OPT = "opt";

    /**
     * The only opt value configureQuery handles; any other value adds no end-time condition, so
     * past and upcoming subevents are listed together.
     */
    public static final int OPT_ALL = 0;

    private String mSubeventType;
    private boolean mHeaderFooter;
    private boolean isPastEvents;
    private int mOpt;

    /**
     * Filter state set from outside through the setters and read on every configureList; the empty
     * search adds no LIKE clause, and null category ids are passed to the database as they are.
     */
    private boolean mIsFavorite = false;
    private String mSearch = "";
    private String mCategoryIds;

    /**
     * Uses OPT_ALL, so the list is split only by end time.
     */
    public static SubeventListFragment newInstance(String subeventType, boolean isPastEvents, boolean headerFooter) {
        return newInstance(subeventType, OPT_ALL, isPastEvents, headerFooter);
    }

    /**
     * The values go into the fragment arguments, which Android keeps when it recreates the
     * fragment, rather than into fields.
     */
    public static SubeventListFragment newInstance(String subeventType, int opt, boolean isPastEvents, boolean headerFooter) {
        SubeventListFragment listFragment = new SubeventListFragment();

        Bundle arguments = new Bundle();
        arguments.putString(TYPE, subeventType);
        arguments.putInt(OPT, opt);
        arguments.putBoolean(HEADER_FOOTER, headerFooter);
        arguments.putBoolean(PAST_EVENTS, isPastEvents);
        listFragment.setArguments(arguments);

        return listFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSubeventType = getArguments().getString(TYPE);
        mHeaderFooter = getArguments().getBoolean(HEADER_FOOTER);
        isPastEvents = getArguments().getBoolean(PAST_EVENTS);
        mOpt = getArguments().getInt(OPT);

        // Only a parent SubeventFragment supplies a search text; otherwise mSearch keeps whatever
        // it already holds.
        if (getParentFragment() instanceof SubeventFragment) {
            mSearch = ((SubeventFragment) getParentFragment()).getSearch();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Header and footer first: before API 19 ListView refuses a header once it has an adapter.
        configureHeaderFooter();
        super.onActivityCreated(savedInstanceState);

        // The list is filled only after the header and footer are attached.
        configureList();
    }

    /**
     * Returns extra " AND …" conditions that are appended to the database query, or "" when none
     * apply. For example, with isPastEvents false and the clock at 1000 s, it yields " AND
     * subevent.end_time > 1000".
     */
    private String configureQuery() {

        String where = "";

        switch (mOpt) {
            case SubeventListFragment.OPT_ALL:
                // end_time is compared in whole seconds, because the current milliseconds are
                // divided by 1000. A subevent ending exactly at the current second matches neither
                // branch.
                if (isPastEvents)
                    where = " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
                else
                    where = " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000;
                break;
        }

        // A null or empty search adds nothing. A search of ab"c becomes LIKE "%ab""c%".
        if (mSearch != null && !mSearch.equals("")) {
            // Double quotes are doubled so the search text stays inside the literal
            where += " AND subevent.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
        }

        return where;
    }

    private void configureList() {

        // The rows shown so far are replaced: their cursor is closed
        ListAdapter shown = mListView.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter() : mListView.getAdapter();
        if (shown instanceof SubeventCursorAdapter) ((SubeventCursorAdapter) shown).changeCursor(null);

        Cursor cSubevent = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mSubeventType, configureQuery(), mIsFavorite, mCategoryIds);

        // The selector is restored only when there are rows, so an empty list keeps the
        // transparent selector and has no dividers.
        Drawable savedSelector = mListView.getSelector();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        if (cSubevent.getCount() > 0) {

            SubeventCursorAdapter subeventCursorAdapter = new SubeventCursorAdapter(getActivity(), cSubevent, true);
            // If a later data change leaves the list adapter with zero items, the empty message is
            // shown instead.
            subeventCursorAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mListView.getAdapter().getCount() == 0)
                        showEmptyMessage();
                }
            });

            mListView.setAdapter(subeventCursorAdapter);
            mListView.setFastScrollEnabled(true);
            mListView.setSelector(savedSelector);
            mListView.setDrawSelectorOnTop(true);

            // id is the row id of the tapped subevent. When its event has a menu, and it is either
            // unrestricted or the user is logged in to that slug, the app switches to that event.
            // In every other case the subevent's detail screen opens.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Subevent subevent = Subevent.retrieveData(id);
                    if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                        // Example: a subevent with restricted 1 and no login for its slug opens
                        // its detail screen even though a menu exists.
                        if (subevent.getRestricted() == 1 && !User.isLoggedIn(subevent.getSlug())) {
                            openSubeventDetail(id);
                        } else {
                            Subevent.changeEvent((MainActivity) getActivity(), subevent.getSlug());
                        }
                    } else {
                        openSubeventDetail(id);
                    }
                }

                private void openSubeventDetail(long id) {
                    KeyboardResources.hideKeyboard(getActivity());
                    NavigationManager.open(getBaseActivity(), "subevent", id);
                }
            });

        } else if (!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds)) {
            showEmptySearch();
        } else {
            showEmptyMessage();
        }
        // An empty cursor goes to no adapter
        if (cSubevent.getCount() == 0) cSubevent.close();
    }

    /**
     * Does nothing unless header_footer was set. The banner header is added only when at least one
     * "skin" advertisement exists, and the footer only when this type has a past subevent. Both
     * are added as non-selectable views.
     */
    private void configureHeaderFooter() {
        if (mHeaderFooter) {
            ArrayList<Long> advertisementIds = new ArrayList<>();
            Cursor cursorAdvertisement = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("skin");
            while (cursorAdvertisement.moveToNext()) {
                advertisementIds.add(cursorAdvertisement.getLong(cursorAdvertisement.getColumnIndex(BaseColumns._ID)));
            }
            // Only the ids are handed to the pager adapter, so the cursor can be closed once they
            // are copied.
            cursorAdvertisement.close();

            if (advertisementIds.size() > 0) {
                View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_subevent, null);
                mListView.addHeaderView(header, null, false);

                HeaderBannerPagerAdapter adapter = new HeaderBannerPagerAdapter(getChildFragmentManager());
                adapter.setAdvertisementIds(advertisementIds);

                ViewPager pager = (ViewPager) header.findViewById(R.id.pager);
                pager.setAdapter(adapter);

                CirclePageIndicator indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
                indicator.setViewPager(pager);
            }

            boolean hasPastEvent = AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mSubeventType);
            if (hasPastEvent) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, null);
                mListView.addFooterView(footer, null, false);

                Button button_detail = (Button) footer.findViewById(R.id.button_detail);
                button_detail.setAllCaps(false);
                button_detail.setText(ResourceManager.getString(R.string.button_past_event));
                button_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the past-events list with headerFooter false, so that screen shows
                        // neither the banner nor this button again.
                        getBaseActivity().switchContent(SubeventFragment.newInstance(mSubeventType, SubeventListFragment.OPT_ALL, true, false));
                    }
                });
            }
        }
    }

    @Override
    protected String getEmptyMessage() {
        // Outside favourites, the string is looked up by a name built from the type; for example,
        // type "talk" looks up "talk_empty".
        return mIsFavorite ? ResourceManager.getString(R.string.favorite_empty) : ResourceManager.getString(mSubeventType + "_empty");
    }

    @Override
    protected void update() {
        // Rebuilds the list from scratch using the current favourite, search and category values.
        configureList();
    }

    /**
     * Only stores the value; the list changes on the next configureList.
     */
    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }

}
