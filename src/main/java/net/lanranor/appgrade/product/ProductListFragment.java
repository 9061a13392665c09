/*
 * Lists products of one type from the local database through a ProductCursorAdapter, with fast
 * scrolling enabled, and can be limited to premium products. configureList turns the search text
 * and the premium flag into extra SQL conditions. It passes them to the database together with the
 * favorite flag and the category ids, then swaps the adapter's cursor and shows or hides the empty
 * view. setSearch queries again when the text changes, while the other setters only store values
 * until update is called.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

public class ProductListFragment extends StickyListFragment {
	
	private ProductCursorAdapter mListAdapter;
	private String mCategoryIds;
	/**
	 * When true, configureQuery adds "product.premium = 1". ProductFragment sets it for the
	 * premium tab in onAttach, before this fragment's first query.
	 */
	private boolean isPremium = false;
	
	public static ProductListFragment newInstance(String listType) {
		ProductListFragment listFragment = new ProductListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", listType);
		listFragment.setArguments(args);
		return listFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListEntity = "product";
		mListType = getArguments().getString("list_type");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListAdapter = new ProductCursorAdapter(getActivity(), null, true);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);
		
        configureList();
	}
	
	private String configureQuery(){
		
		String query = "";
		if (!TextUtils.isEmpty(mSearch)) {
			// Double quotes are doubled so the search text stays inside the quoted literal
			query += " AND product.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		}
		
		if(isPremium){
			query += " AND product.premium = 1 ";
		}
		return query;
	}
	
	
	private void configureList() {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllProducts(mListType, configureQuery(), mIsFavorite, mCategoryIds);
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();
		
		if(cursor.getCount() == 0){
			// The argument is true only when search text or category ids are set; the favorite and
			// premium flags do not count toward it.
			showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds));
		}else{
			hideEmptyView();
		}
	}
	
	@Override
	protected void update() {
		configureList();
	}
	
	@Override
	public void setSearch(String search){
		// Skips the query when the text is unchanged. mSearch must already be non-null, because
		// equals is called on it.
		if(!mSearch.equals(search)){
			mSearch = search;
			update();
		}
	}
	
	public void setCategoryIds(String categoryIds){
		mCategoryIds = categoryIds;
	}
	
	@Override
	public void setFavorite(boolean isFavorite){
		// Only stores the flag; update must be called for it to reach the query.
		mIsFavorite = isFavorite;
	}

	public void setPremium(boolean isPremium){
		this.isPremium = isPremium;
	}
}
