/*
 * Lists persons of one type from the local database through a PersonCursorAdapter, with fast
 * scrolling enabled. configureList builds extra SQL conditions from the search text and the
 * subtype mask. It passes them to the database together with the favorite flag, the category ids
 * and the optional interaction, then swaps the adapter's cursor and shows or hides the empty view.
 * If an interaction with a non-zero id is set before the view is created, the action bar shows its
 * like count instead. The setters only store values; update runs the query again.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.SubtypeGetter;

public class PersonListFragment extends StickyListFragment {
	
	private PersonCursorAdapter mListAdapter;
	private String mCategoryIds;
	private Interaction mInteraction;
	/**
	 * Subtype mask for filtering; 0 means no subtype condition is added to the query.
	 */
	private int mFilterSubtypes = 0;
	
	public static PersonListFragment newInstance(String listType) {
		PersonListFragment listFragment = new PersonListFragment();
		Bundle args = new Bundle();
		args.putString("list_type", listType);
		listFragment.setArguments(args);
		return listFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mListEntity = "person";
		mListType = getArguments().getString("list_type");
		
		// setInteraction must be called before this point for the like-count title to be shown.
		if(isLikeQuantityScreen()){
			showLikeQuantityTitle();
		}
			
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void showLikeQuantityTitle(){
		
		String subtitle;
		
		// A count of exactly one uses the singular format. Any other count, including zero, uses
		// the plural format, and both formats receive the count.
		if(mInteraction.getLikes() == 1){
			subtitle = String.format(ResourceManager.getString(R.string.quantity_like_singular), mInteraction.getLikes());
		}else{
			subtitle = String.format(ResourceManager.getString(R.string.quantity_like_plural), mInteraction.getLikes());
		}
		
		getBaseActivity().configureActionBar(subtitle);
	}
	
	private boolean isLikeQuantityScreen(){
		return (mInteraction != null && mInteraction.getId() != 0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListAdapter = new PersonCursorAdapter(getActivity(), null, true);
		mListView.setFastScrollEnabled(true);
		mListView.setAdapter(mListAdapter);
		
        configureList();
	}
	
	private String configureQuery(){
		
		// Each clause begins with " AND ", so the result only works appended to an existing
		// condition. With no search and no mask the string stays empty.
		String query = "";
		if (mSearch != null && !mSearch.equals("")) {
			// Double quotes are doubled so the search text stays inside the quoted literal
			query += " AND person.search_ascii LIKE \"%" + mSearch.replace("\"", "\"\"") + "%\" ";
		}
		
		if(mFilterSubtypes != 0){
			// Example: if SubtypeGetter.getAll returns 1 and 4 for the mask, the clause becomes "
			// AND person.premium IN(1, 4) ".
			query += " AND person.premium IN(" + separatesInNumbers(mFilterSubtypes) + ") ";
		}
		return query;
	}
	
	
	private void configureList() {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllPersonsByType(mListType, configureQuery(), mIsFavorite, mCategoryIds, mInteraction);
		mListAdapter.changeCursor(cursor);
		mListAdapter.notifyDataSetChanged();
		
		if(cursor.getCount() == 0){
			// The argument is true when search text, category ids or a subtype mask is active, and
			// false when the list is empty with no such filter applied.
			showEmptyView(!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds) || mFilterSubtypes != 0);
		}else{
			hideEmptyView();
		}
	}
	
	/**
	 * Called only with a non-zero mask. The first element is read before the loop, so the list
	 * returned by SubtypeGetter must hold at least one value.
	 */
	private String separatesInNumbers(int subtypeMask){
		List<Integer> listSubtypes = SubtypeGetter.getAll(subtypeMask);
		
		String subtype = String.valueOf(listSubtypes.get(0));
		for(int i = 1; i < listSubtypes.size(); i++){
			subtype += ", " + String.valueOf(listSubtypes.get(i));
		}
		
		return subtype;
	}
	
	@Override
	protected void update() {
		configureList();
	}
	
	public void setCategoryIds(String categoryIds){
		mCategoryIds = categoryIds;
	}
	
	public void setInteraction(Interaction interaction){
		mInteraction = interaction;
	}
}
