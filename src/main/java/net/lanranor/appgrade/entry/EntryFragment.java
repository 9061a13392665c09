/*
 * Shows a swipe-to-refresh list of entries of one type, read from the local database through an
 * alias string built from the type passed to newInstance. onCreateView builds the layout, then an
 * optional header, then the list content; that order matters because the header must be in place
 * before the adapter is set and before the scroll listener captures the header count. A
 * pull-to-refresh starts EventContentManager and waits for an "UPDATE_DONE" broadcast before
 * reloading the list. Bookmark counts are requested for the first rows here and for visible rows
 * on scroll, and replies come back as broadcasts that patch like and comment counts into rows
 * already on screen.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerPagerAdapter;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class EntryFragment extends ContentFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which newInstance stores the entry type and onCreateView reads it back.
     */
    private static final String ENTRY_TYPE = "entry_type";
    private View mFragmentHomeView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private String mEntryType;
    private EntryAdapter mAdapter;
    /**
     * Set by configureHeader; retrieveData reads it to keep the empty message hidden whenever a
     * header is shown.
     */
    private boolean mHasHeader;
    /**
     * Together with mEventLoginDisable, decides whether bookmark counts are requested at all.
     */
    private boolean mFlagEntryInteractionEnable;
    private boolean mEventLoginDisable;

    /**
     * Used both for page tracking and as the category and action of the home-button analytics
     * event.
     */
    private String mScreenName = "Timeline";

    /**
     * The link becomes mEntryType, which drives the action bar title, the alias lookup and the
     * "<type>_empty" string key.
     */
    public static EntryFragment newInstance(String link) {

        EntryFragment timelineFragment = new EntryFragment();
        Bundle args = new Bundle();
        args.putString(ENTRY_TYPE, link);
        timelineFragment.setArguments(args);
        return timelineFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // Requires creation through newInstance; without arguments getArguments() returns null.
        mEntryType = getArguments().getString(ENTRY_TYPE);

        // configureLayout must come first because the later steps use mListView and
        // mFragmentHomeView.
        configsOnCreateView(mScreenName);
        configureLayout(inflater);
        configureHeader();
        configureContent();

        return mFragmentHomeView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter is already filled when the first counts are
        // requested.
        getBookmarkCountForFirstItems();
    }

    private void getBookmarkCountForFirstItems() {

        // Requests nothing when login is disabled, interaction is off, or the list is empty.
        if( !(mEventLoginDisable) && mFlagEntryInteractionEnable && (mAdapter != null) && (mAdapter.getCount() > 0) ) {

            // At most the first three entries are asked for; with two entries visible becomes 2
            // and only indices 0 and 1 are requested.
            int visible = 3;

            if( (mAdapter.getCount() < 3) ) {
                visible = mAdapter.getCount();
            }

            for (int i=0; i < visible; i++) {
                // The index is sent with the request so the reply broadcast can name the row to
                // update.
                RequestsManager.getBookmarkCount("entry", mAdapter.getItem(i).getId(), i);
            }
        }
    }

    private void configsOnCreateView(String screenName) {

        trackPage(screenName);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntryType));
    }

    private void configureLayout(LayoutInflater inflater) {

        // Inflated without a parent, so the root keeps no layout params from the container.
        mFragmentHomeView = inflater.inflate(R.layout.fragment_timeline, null);
        mListView = (ListView) mFragmentHomeView.findViewById(R.id.listView);
        mListView.setFastScrollEnabled(true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentHomeView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        configPersonPostButton();
    }

    private void configureHeader() {

        // A header appears only when this entry type is the first "entry" menu.
        mHasHeader = MenuApp.isFirstMenu("entry", mEntryType);

        if (mHasHeader) {
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_feed_home, null);

            ArrayList<Long> advertisementIds = new ArrayList<Long>();

            // Collects the ids of "skin" advertisements; the cursor is closed once they are read.
            Cursor cursorAdvertisement = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("skin");

            while (cursorAdvertisement.moveToNext()) {
                advertisementIds.add(cursorAdvertisement.getLong(cursorAdvertisement.getColumnIndex("_id")));
            }
            cursorAdvertisement.close();

            // With at least one advertisement the header shows a banner pager with a page
            // indicator; otherwise the banner area is hidden and a placeholder tinted with the
            // main color shows instead.
            if (advertisementIds.size() > 0) {

                HeaderBannerPagerAdapter adapter = new HeaderBannerPagerAdapter(getChildFragmentManager());
                adapter.setAdvertisementIds(advertisementIds);

                ViewPager pager = (ViewPager) header.findViewById(R.id.pager);
                pager.setAdapter(adapter);
                pager.setBackground(null);

                CirclePageIndicator indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
                indicator.setViewPager(pager);

            } else {

                ((LinearLayout) header.findViewById(R.id.header_timeline)).setVisibility(View.GONE);
                ImageView imgHeader = (ImageView) header.findViewById(R.id.header_placeholder);
                imgHeader.setVisibility(View.VISIBLE);
                BitmapUtils.applyColor(imgHeader, AppgradeApplication.mainColor);
            }

            List<MenuApp> homeButtons = MenuApp.retrieveHomeMenu();

            // Needs at least two home menu items and uses only the first two; with zero or one the
            // whole button row is hidden.
            if (homeButtons.size() > 1) {
                configureButton(header, R.id.buttonFirst, homeButtons.get(0));
                configureButton(header, R.id.buttonSecond, homeButtons.get(1));
            } else {
                header.findViewById(R.id.layout_buttons).setVisibility(View.GONE);
            }

            // Added as not selectable, so it takes no item clicks, yet it still shifts list
            // positions by one, which is why positions subtract the header count elsewhere.
            mListView.addHeaderView(header, null, false);
        }
    }

    private void configPersonPostButton() {

        View buttonSendLayout = mFragmentHomeView.findViewById(R.id.button_send_layout);

        // A substring test on the alias string, so it matches "person_post" anywhere in a list of
        // several quoted types.
        if (getEntryAlias().contains("person_post")) {

            buttonSendLayout.setVisibility(View.VISIBLE);
            final ColoredTextView textSendButton = (ColoredTextView) mFragmentHomeView.findViewById(R.id.text_send_button);
            textSendButton.setText(ResourceManager.getString(R.string.timeline_post));

            textSendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (User.isLoggedIn()) {
                        getBaseActivity().switchContent(new EntryPostFragment());

                    } else {
                        showLoginDialog();
                    }
                }
            });

            // Runs once after the first layout, then sets the refresh layout's bottom margin to
            // the button height so the last rows are not covered by the button.
            textSendButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    textSendButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    ((ViewGroup.MarginLayoutParams) mSwipeRefreshLayout.getLayoutParams()).bottomMargin = textSendButton.getHeight();
                }
            });

        } else {
            buttonSendLayout.setVisibility(View.GONE);
        }
    }

    private void showLoginDialog() {

        // Not cancelable, so back or an outside tap does not close it; only the two buttons do.
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.login_required))
                .setCancelable(false)
                .setPositiveButton(ResourceManager.getString(R.string.login_open_button), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        getBaseActivity().switchContent(new FormLoginFragment());
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    private void configureContent() {

        mListView.setClipToPadding(false);
        mListView.setDivider(null);
        mListView.setDrawSelectorOnTop(true);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

        mAdapter = new EntryAdapter(getActivity(), getBaseActivity());
        mAdapter.setLimited(true);
        // Fills the adapter before it is attached, so the list's first layout already has data.
        retrieveData();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new EntryItemClickListener(getBaseActivity()));
        // The header count is captured once here, which is why configureHeader must run earlier.
        mListView.setOnScrollListener(new TimelineScrollListener(mListView.getHeaderViewsCount(), mAdapter));
    }

    private void configureButton(View header, int buttonId, final MenuApp homeItem) {

        Button button = (Button) header.findViewById(buttonId);
        // The menu item's icon is a drawable resource id, drawn to the left of the label.
        button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(homeItem.getIcon()), null, null, null);
        button.setAllCaps(false);
        button.setText(homeItem.getInfo());

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Analytics.sendOpenDataEvent(mScreenName, mScreenName, homeItem.getInfo());
                NavigationManager.open(getBaseActivity(), homeItem.getMode(), homeItem.getLink());
            }
        });
    }

    private void retrieveData() {

        // Either a configured alias or the type wrapped in single quotes.
        String types = getEntryAlias();

        mAdapter.updateData(Entry.retrieveAllData(types));

        TextView textView = (TextView) mFragmentHomeView.findViewById(R.id.timeline_empty_text);

        // The empty message shows only when there are no entries and no header; for type "news"
        // its key is "news_empty".
        if ((mAdapter.getCount() == 0) && !mHasHeader) {

            textView.setText(ResourceManager.getString(mEntryType + "_empty"));
            textView.setVisibility(View.VISIBLE);

        } else {

            textView.setVisibility(View.GONE);
        }
    }

    private String getEntryAlias() {

        // An empty or missing "alias_<type>" value falls back to the quoted type, so "news" gives
        // "'news'".
        String types = ResourceManager.getAlias("alias_" + mEntryType);

        if (TextUtils.isEmpty(types)) {
            types = "'" + mEntryType + "'";
        }
        return types;
    }

    /**
     * Reloads the list whenever an "update_entry" broadcast arrives between onStart and onStop.
     */
    private BroadcastReceiver mUpdateEntryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            retrieveData();
        }
    };

    @Override
    public void onRefresh() {

        if (Reachability.isConnected()) {

            // Registered before the service starts so its completion broadcast cannot be missed;
            // the spinner keeps turning until that broadcast arrives.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
            Analytics.sendClickEvent("Home", "Refresh", "Online");
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));

        } else {

            Analytics.sendClickEvent("Home", "Refresh", "Offline");
            // Offline there is nothing to wait for, so the spinner stops at once.
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Unregisters itself so each refresh leads to a single reload.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), android.widget.Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
                retrieveData();
                mAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mTimelineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Reply to a bookmark count request; position is the adapter index sent with it, and
            // missing extras read as 0.
            int likeCount = intent.getExtras().getInt("like_count");
            int commentCount = intent.getExtras().getInt("comment_count");
            int position = intent.getExtras().getInt("position");

            // Header rows are removed from the first visible list position; with one header and
            // list position 1 first on screen, firstPosition is 0 and entry 2 maps to child 2.
            int firstPosition = mListView.getFirstVisiblePosition() - mListView.getHeaderViewsCount();
            int lastPosition = mListView.getLastVisiblePosition();

            if (position >= firstPosition && position <= lastPosition) {

                View v = mListView.getChildAt(position - firstPosition);

                if (v != null) {

                    // The adapter is updated only when a row view exists; replies for rows off
                    // screen are dropped.
                    mAdapter.updateCount(position, likeCount, commentCount);

                    TextView textViewLike = (TextView) v.findViewById(R.id.like_count);

                    if (textViewLike != null) {
                        textViewLike.setText(String.valueOf(likeCount));
                    }

                    TextView textViewComment = (TextView) v.findViewById(R.id.comment_count);

                    if (textViewComment != null) {
                        textViewComment.setText(String.valueOf(commentCount));
                    }
                }
            }
        }
    };

    @Override
    public void onStart() {

        // Registered only while started; replies and update broadcasts arriving after onStop are
        // not received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mTimelineReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateEntryReceiver, new IntentFilter("update_entry"));

        // Hides the activity's banner while this list is on screen.
        getBaseActivity().setBannerBehavior(View.GONE);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mTimelineReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateEntryReceiver);
    }

    @Override
    public void onDestroyView() {
        // A refresh still on its way has no spinner left to stop
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onDestroyView();
    }
}
