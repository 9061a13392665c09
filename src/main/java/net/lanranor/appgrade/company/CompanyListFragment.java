/*
 * Lists companies of one type from a database cursor. configureList builds extra SQL conditions
 * from the search text and premium flag, queries with the favorite flag and category ids, swaps
 * the new cursor into the adapter, and shows or hides the empty view. The parent fragment changes
 * filters through the setters and calls update, which simply reruns configureList.
 */
package net.lanranor.appgrade.company;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

public class CompanyListFragment extends StickyListFragment {
	
	private CompanyCursorAdapter mListAdapter;
	private String mCategoryIds;
	private boolean isPremium;
	
	public static CompanyListFragment newInstance(String type) {
		CompanyListFragment fragment = new CompanyListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mListEntity = "company";
		mListType = getArguments().getString("list_type");
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);

		// The adapter starts without a cursor. configureList supplies the first one.
		mListAdapter = new CompanyCursorAdapter(getActivity(), null, true);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);
		configureList();
	}

	private String configureQuery() {
		// Each clause starts with " AND " so it can be appended to an existing condition, and no
		// filters give an empty string. For example, search "ab" with premium set yields ` AND
		// company.search_ascii LIKE "%ab%"  AND company.premium = 1 `.
		String where = "";
		// double quotes are doubled so the search term stays inside the quoted literal
		if (!TextUtils.isEmpty(mSearch))
			where += " AND company.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		if (isPremium)
			where += " AND company.premium = 1 ";
		return where;
	}

	private void configureList() {

		Cursor cursor = AppgradeDatabase.getInstance()
				.retrieveAllCompaniesByType(mListType, configureQuery(),
						mIsFavorite, mCategoryIds);

		// CursorAdapter.changeCursor closes the previous cursor, so each requery replaces it
		// without leaking it.
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();

		// The flag passed to showEmptyView is true only when a search or category filter is
		// active.
		if (cursor.getCount() == 0)
			showEmptyView(!TextUtils.isEmpty(mSearch)
					|| !TextUtils.isEmpty(mCategoryIds));
		else
			hideEmptyView();
	}

	@Override
	protected void update() {
		configureList();
	}
	
	public boolean isPremium() {
		return isPremium;
	}

	/**
	 * This only stores the flag. It takes effect on the next configureList.
	 */
	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	public void setCategoryIds(String categoryIds) {
		this.mCategoryIds = categoryIds;
	}


}
