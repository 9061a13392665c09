package net.lanranor.appgrade.entry;

import android.widget.AbsListView;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ResourceManager;

/**
 * When the list stops scrolling, requests bookmark counts for each visible entry, sending each
 * entry's adapter index so the replies can be matched to rows. The two flags are read once at
 * construction, so later flag changes do not apply to an existing listener.
 */
public class TimelineScrollListener implements AbsListView.OnScrollListener {

    private final int mHeaderCount;
    private final EntryAdapter mAdapter;
    private final boolean mFlagEntryInteractionEnable;
    private final boolean mEventLoginDisable;

    public TimelineScrollListener(int headerCount, EntryAdapter adapter) {

        mHeaderCount = headerCount;
        mAdapter = adapter;
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if( (!mEventLoginDisable) && (mFlagEntryInteractionEnable) && (scrollState == SCROLL_STATE_IDLE) ) {

            // List positions include header rows, so they are shifted to adapter indices; with one
            // header, positions 0 to 4 become -1 to 3.
            int firstEntryVisible = view.getFirstVisiblePosition() - mHeaderCount;
            int lastEntryVisible = view.getLastVisiblePosition() - mHeaderCount;

            // The whole batch is skipped when the range falls outside the adapter, which includes
            // any time a header row is still on screen.
            if ((firstEntryVisible >= 0) && (lastEntryVisible < mAdapter.getCount())) {

                for (int i = firstEntryVisible; i <= lastEntryVisible; i++) {
                    RequestsManager.getBookmarkCount("entry", mAdapter.getItem(i).getId(), i);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
