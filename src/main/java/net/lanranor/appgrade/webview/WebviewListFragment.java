/*
 * Shows the webview records of one type, read from AppgradeDatabase and filtered by a search
 * string. They appear as a tappable list, or, when exactly one record matches an empty search, the
 * fragment jumps straight to that record's page. The type arrives in the fragment arguments
 * through newInstance and is read in onCreateView. configureList then runs in onActivityCreated,
 * and again through update each time the action-bar search text changes. mSearch and mDatabase are
 * shared between the search listener and configureList, and mDatabase stays null until the first
 * configureList, which gates live updates. Choosing a row re-reads it by id and hands its mode,
 * body and title to WebViewFragment.
 */
package net.lanranor.appgrade.webview;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class WebviewListFragment extends ListFragment
{
	/**
	 * Argument key under which newInstance stores the type string and onCreateView reads it back.
	 */
	private static final String WEBVIEW_TYPE = "webview_type";

	private String mWebviewType;
	private AppgradeDatabase mDatabase;
	/**
	 * Normalized search text; the empty string means no filter, and it is the only case in which a
	 * single result opens directly.
	 */
	private String mSearch = "";
	
	/**
	 * The argument is stored as the webview type; it later selects the database rows, the
	 * action-bar title, the empty message and the page name.
	 */
	public static ContentFragment newInstance(String link)
	{	
		WebviewListFragment customMenuItemFragment = new WebviewListFragment();

		Bundle args = new Bundle();
		args.putString(WEBVIEW_TYPE, link);
		customMenuItemFragment.setArguments(args);
		
		return customMenuItemFragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		getBaseActivity().setBannerBehavior(View.VISIBLE);
		setHasOptionsMenu(true);
		
		// Read here because the action-bar title on the next line needs it; configureList runs
		// later, in onActivityCreated.
		mWebviewType = getArguments().getString(WEBVIEW_TYPE);
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mWebviewType));
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		configureList();
	}
	
	private void configureList()
	{
		// Assigning this also enables the search listener's live updates, which are skipped while
		// mDatabase is null.
		mDatabase = AppgradeDatabase.getInstance();
		// The rows shown so far are replaced: their cursor is closed
		if (mListView.getAdapter() instanceof SimpleCursorAdapter) ((SimpleCursorAdapter) mListView.getAdapter()).changeCursor(null);
		
		Cursor cursorWebViews = mDatabase.retrieveWebviewByType(mWebviewType, mSearch);
		// Example: a type with one row and no search goes straight to that page; the same single
		// row found by typing a query stays as a one-row list, so the search can still be edited.
		boolean isSingleContent = cursorWebViews.getCount() == 1 && mSearch.equals("") ? true : false;
		
		if (isSingleContent)
		{
			showContent(cursorWebViews);
		}
		else
		{
			showList(cursorWebViews);
		}
	}
	
	private void showContent(final Cursor cursorWebViews)
	{
		// Only the first row is read; the caller reaches this method only when the count is
		// exactly 1.
		cursorWebViews.moveToFirst();
		createSingleWebView(
				cursorWebViews.getString(cursorWebViews.getColumnIndex("mode")),
				cursorWebViews.getString(cursorWebViews.getColumnIndex("name")),
				cursorWebViews.getString(cursorWebViews.getColumnIndex("info")));
		cursorWebViews.close();
	}
	
	private void createSingleWebView(final String mode, final String name, final String info)
	{
		// Pops the top back-stack entry and then switches in the page; popBackStack only queues
		// the pop, so it runs after this method returns.
		getFragmentManager().popBackStack();
		switchToWebviewFragment(mode, info, name);
	}
	
	private void showList(final Cursor cursorWebViews)
	{
		// The default selector is saved so it can be put back; an empty list is drawn with no
		// dividers and a transparent selector.
		Drawable selector = mListView.getSelector();	
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);
		
		if (cursorWebViews.getCount() > 0)
		{
			// Restore the divider and selector for a non-empty list
			mListView.setSelector(selector);
			mListView.setDividerHeight(1);
			mListView.setDrawSelectorOnTop(true);
			// The cursor stays open after this method and belongs to the adapter until a later
			// configureList swaps it out.
			SimpleCursorAdapter simpleCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.cell_image_text, cursorWebViews, new String[] {"name", "icon"}, new int[] {R.id.text1}, SimpleCursorAdapter.FLAG_AUTO_REQUERY)
			{
				@Override
				public void bindView(final View view, final Context context, final Cursor cursor)
				{
					TextView textview = (TextView) view;
					// mFrom holds cursor column indexes in the order of the from array, [name,
					// icon]. Only name maps to a view id, so the icon is bound here. A result of 0
					// means no matching drawable, and a recycled row's icon is cleared.
					int iconResId = getResourceIdByName(cursor.getString(mFrom[1]), "drawable");
					textview.setText(cursor.getString(mFrom[0]));
					if (iconResId != 0)
					{
						textview.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconResId), null, null, null);
						BitmapUtils.tintCompoundDrawables(textview, R.color.list_section_color);
					}
					else
					{
						textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					}
				}
			};
			
			mListView.setAdapter(simpleCursorAdapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
				{
					// id is the clicked row's _id value as reported by the cursor adapter; the row
					// is fetched again by it and that cursor is closed before switching.
					Cursor cursor = mDatabase.retrieveWebviewById(id);
					cursor.moveToFirst();
					String mode = cursor.getString(cursor.getColumnIndex("mode"));
					String body = cursor.getString(cursor.getColumnIndex("info"));
					String title = cursor.getString(cursor.getColumnIndex("name"));
					cursor.close();
					switchToWebviewFragment(mode, body, title);
				}
			});
		}
		else if (!mSearch.equals(""))
		{
			// When the search yield no results, display a custom message saying the search yield no results
			showEmptySearch();
		}
		// An empty cursor goes to no adapter
		if (cursorWebViews.getCount() == 0) cursorWebViews.close();
	}
	
	/**
	 * Mode "html" passes false as the third WebViewFragment argument and every other mode passes
	 * true; the other arguments are the same.
	 */
	private void switchToWebviewFragment(String mode, String body, String title)
	{
		Fragment fragment;
		if (mode.equals("html"))
		{
			fragment = WebViewFragment.newInstance(body, title, false, false, mode, "Custom Item");
		}
		else
		{
			fragment = WebViewFragment.newInstance(body, title, true, false, mode, "Custom Item");
		}
		
		// The keyboard is hidden first, since the search field may still have it open when a row
		// is chosen.
		KeyboardResources.hideKeyboard(getActivity());
		getBaseActivity().switchContent(fragment);
	}
	
	private int getResourceIdByName(final String resourceName, final String defType)
	{	
		String packageName = getActivity().getPackageName();
		// Example: an icon value of map looks up the drawable icon_map; getIdentifier returns 0
		// when no such resource exists.
		return getActivity().getResources().getIdentifier("icon_" + resourceName, defType, packageName);
	}
	
	@Override
	protected String getEmptyMessage()
	{
		// Example: type faq reads the string keyed faq_empty.
		return ResourceManager.getString(mWebviewType + "_empty");
	}
	
	@Override
	protected String getPageName()
	{
		// Example: type faq gives the page name Custom Menu Item faq.
		return "Custom Menu Item " + mWebviewType;
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu)
	{
		// Restores the kept query when the menu is prepared again, expanding the view without
		// submitting and clearing focus; with an empty query the view is left as inflated.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		if (!TextUtils.isEmpty(mSearch))
		{
			searchView.setQuery(mSearch, false);
			searchView.setIconified(false);
			searchView.clearFocus();
		}
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_entity_webview, menu);
		configureActionBarSearch(menu);
	}

	private void configureActionBarSearch(final Menu menu)
	{
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
		searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(final String query)
			{
				KeyboardResources.hideKeyboard(getActivity());
				// Returning false leaves submit to the SearchView's default handling; filtering
				// already happened as the text changed.
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText)
			{
				// Stored even before the list exists, so the first configureList already filters
				// by it.
				mSearch = StringNormalizer.normalize(newText);
				// mDatabase is null until configureList first runs, so text changes before that
				// only update mSearch.
				if (mDatabase != null)
				{
					update();
				}
				return false;
			}
		});
	}
	
	@Override
	protected void update()
	{
		configureList();
	}
	
	@Override
	public void showEmptySearch()
	{
		// A one-row adapter holding the no-results title replaces the cursor adapter.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.cell_single_text, R.id.text1);
		adapter.add(ResourceManager.getString(R.string.search_empty_title));
		mListView.setAdapter(adapter);
		// A no-op listener replaces the previous one, which would otherwise query the database by
		// the message row's id.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
	}
}
