/*
 * Lists the leads of one type from the local database, narrowed by an optional search text. The
 * action button opens a barcode reader. Its scanned text either matches a stored lead, which then
 * opens in detail, or becomes a new lead form filled from that text. update() reloads the list and
 * keeps the scroll position.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.FloatingActionButton;

/*
* Inflate the leadListFragment layout and apply the adapter to the ListView
*/
public class LeadListFragment extends ListFragment {

    private static final String LEAD_TYPE  = "LeadType";
    /**
     * Public so the barcode reader result can be matched in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 102;

    private int mFilterSubtypes = 0;
    private int mListPosition = 0;
    private int mTopPosition = 0;
    private boolean mIsFavorite = false;
    private String mSearch = "";
    /**
     * Taken from the arguments; it picks the query in configureList and the resource key of the
     * empty message.
     */
    private String mLeadType;

    @Bind(R.id.fab)
    FloatingActionButton mAddNewLead;

    public static LeadListFragment newInstance(String leadType) {
        LeadListFragment leadFragment = new LeadListFragment();
        Bundle arguments = new Bundle();
        arguments.putString(LEAD_TYPE, leadType);
        leadFragment.setArguments(arguments);

        return leadFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        // Must be read here, before onActivityCreated calls configureList, which queries by this
        // type.
        mLeadType = getArguments().getString(LEAD_TYPE);
        mAddNewLead.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView.setFastScrollEnabled(true);
        // The list is built only after the activity exists, since the adapter and navigation need
        // it.
        configureList();
    }

    @OnClick(R.id.fab)
    public void newLeadOnClickListener() {
        //BarcodeReaderActivity-> Class used to read Bar Code and QR Codes
        Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);

        //CAMERA_REQUEST_CODE identifies the result of this request
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * The adapter and click listener are set only when rows exist. An empty result shows the
     * empty-search view while a search or filter is active, else the empty message. The cursor
     * stays open for the adapter; the one it replaces and an empty one are closed.
     */
    private void configureList(){
        // changeCursor(null) closes the adapter's old cursor before a new one is queried.
        if (mListView.getAdapter() instanceof LeadCursorAdapter) ((LeadCursorAdapter) mListView.getAdapter()).changeCursor(null);
        // configureQuery's fragment narrows the type query; an empty fragment leaves it
        // unfiltered.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllLeadsByType(mLeadType, configureQuery());

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            mListView.setAdapter(new LeadCursorAdapter(getActivity(), cursor, true));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    //Hide keyboard
                    KeyboardResources.hideKeyboard(getActivity());

                    // id is the row's _id column from the cursor adapter, so it opens that stored
                    // lead.
                    NavigationManager.open(getBaseActivity(), "lead", id);
                }
            });
        } else if (!TextUtils.isEmpty(mSearch) || mFilterSubtypes != 0) {
            showEmptySearch();
        } else {
            showEmptyMessage();
        }
        if (cursor.getCount() == 0) cursor.close();
    }

    private String configureQuery() {
        String queryStatement = "";

        //Search
        if (!TextUtils.isEmpty(mSearch)) {
            // Double quotes are doubled so the search text stays inside the literal
            queryStatement += " AND lead.search_ascii LIKE \"%"+ mSearch.replace("\"", "\"\"") +"%\" ";
        }

        return queryStatement;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE){
            // The reader returns its decoded text in the "captured_text" extra.
            String bundleText = data.getExtras().getString("captured_text");

            Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadByScannedInfo(bundleText);
            long leadId = 0;
            boolean hasRecord = false;
            Fragment nextFragment = null;

            // A match needs non-empty text and at least one row; only the first row's _id is used.
            if (!TextUtils.isEmpty(bundleText) && cursor.getCount() > 0){
                if(cursor.moveToFirst()){
                    leadId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                }

                hasRecord = true;
            }

            // A match opens its detail screen; otherwise a form is filled from the scanned text,
            // with a plain form used if that creation throws.
            if (hasRecord){
                nextFragment = LeadDetailFragment.newInstance(leadId);
            } else {
                try {
                    nextFragment = LeadFormFragment.newInstance(bundleText);
                } catch (Exception ex) {
                    nextFragment = new LeadFormFragment();
                }
            }

            // The cursor is closed on every path, matched or not, before the content switches.
            cursor.close();
            getBaseActivity().switchContent(nextFragment);
        }
    }

    @Override
    protected String getEmptyMessage() {
        // Outside favourites the key is built from the type, so the type "x" reads the string
        // "x_empty".
        return mIsFavorite ? ResourceManager.getString(R.string.favorite_empty) : ResourceManager.getString(mLeadType + "_empty");
    }

    @Override
    public void update() {
        // The position is saved before configureList replaces the adapter, which would reset the
        // scroll.
        saveListPosition();

        configureList();

        setListPosition();
    }

    private void setListPosition(){
        mListView.setSelectionFromTop(mListPosition, mTopPosition);
    }

    private void saveListPosition(){
        mListPosition = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(0);
        // The offset is the first child's top minus the list padding, so top 20 with padding 8
        // gives 12; with no child it is 0.
        mTopPosition = (view == null ? 0 : view.getTop() - mListView.getPaddingTop());
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setSearch(String search) {
        // Storing the text does not reload the list; update() must be called for it to take
        // effect.
        if(!mSearch.equals(search)) {
            mSearch = search;
        }
    }
}
