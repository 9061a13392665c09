/*
 * Sets up a sticky-header list whose first header row holds an empty-state panel, which subclasses
 * show or collapse as results change. The panel's title, description and image depend first on
 * whether a filter is active, then on the favorite flag, then on resource strings keyed by
 * mListEntity. Tapping a row hides the keyboard and opens that row's id through NavigationManager.
 * setSearch calls the inherited update hook only when the query changes.
 */
package net.lanranor.framework.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class StickyListFragment extends ContentFragment {
	protected static final String LIST_TYPE = "list_type";
	protected StickyListHeadersListView mListView;

	protected boolean mIsFavorite = false;
	protected String mSearch = "";
	protected String mListEntity;
	protected String mListType;
	
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sticky_list, container, false);
		mListView = (StickyListHeadersListView) view.findViewById(R.id.listView);
		
		// Inflated with no parent, so the root layout params from the XML are dropped; they are
		// set explicitly below.
		mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
		
		// To show/hide empty view
		FrameLayout headerLayout = new FrameLayout(getActivity());
		AbsListView.LayoutParams paramsFl = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(paramsFl);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mEmptyView.setLayoutParams(params);
		headerLayout.addView(mEmptyView);
		
		// Passing false makes the header non-selectable, so it is not treated as a clickable row.
		mListView.addHeaderView(headerLayout, null, false);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KeyboardResources.hideKeyboard(getActivity());
				// The adapter's row id is passed on as the id of the entity to open.
				NavigationManager.open(getBaseActivity(), mListEntity, id);
			}
		});
		
		getBaseActivity().setBannerBehavior(View.VISIBLE);
		
		setHasOptionsMenu(true);
		
		return view;
	}

	protected void showEmptyView(boolean isFilterActive) {
		String emptyTitleText;
		String emptyDescriptionText;
		int emptyDrawable;
		
		if (isFilterActive) {
			emptyTitleText = ResourceManager.getString(R.string.search_empty_title);
			emptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
			emptyDrawable = R.drawable.search_empty_image;
		} else if (mIsFavorite) {
			emptyTitleText = ResourceManager.getString(R.string.favorite_empty_title);
			emptyDescriptionText = ResourceManager.getString(R.string.favorite_empty_description);
			emptyDrawable = R.drawable.favorite_empty_image;
		} else {
			// Resource names are built from mListEntity, for example the entity name followed by
			// "_empty_title".
			emptyTitleText =  ResourceManager.getString(mListEntity+"_empty_title");
			emptyDescriptionText =  ResourceManager.getString(mListEntity+"_empty_description");
			emptyDrawable = R.drawable.no_content_image;
		}
		
		mEmptyView.setVisibility(View.VISIBLE);
		
		ColoredTextView textTitle = (ColoredTextView) mEmptyView.findViewById(R.id.empty_title);
		textTitle.setText(emptyTitleText);
		TextView textDescription = (TextView) mEmptyView.findViewById(R.id.empty_description);
		textDescription.setText(emptyDescriptionText);
		ColoredImageView imageView = (ColoredImageView) mEmptyView.findViewById(R.id.empty_image);
		imageView.setImageResource(emptyDrawable);
	}
	
	protected void hideEmptyView() {
		mEmptyView.setVisibility(View.GONE);
	}

	public void setSearch(String search) {
		// Setting the same query again does nothing, so update runs only on an actual change.
		if (!mSearch.equals(search)) {
			mSearch = search;
			update();
		}
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		// Only the flag changes; the list reflects it on the next update.
		mIsFavorite = isFavorite;
	}

}
