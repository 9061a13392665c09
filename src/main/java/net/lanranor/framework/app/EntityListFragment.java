/*
 * Adds category, date and text-search filtering to a tabbed entity list. The chosen values are
 * kept in fields and handed to the applyFilter, applyDates and applySearch hooks, which do nothing
 * here so that subclasses can run the query. Categories come from a cursor loaded in onCreate and
 * closed in onDestroy. Dates are built once as display strings led by an "all" entry. On creation,
 * a filter whose resource flag is set opens at once if it has more than one choice, and the
 * options menu drops filter items that would offer nothing.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryList;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

public class EntityListFragment extends TabFragment {
	public static final int FILTER_REQUEST_CODE = 102;
	
	protected Cursor mCursorCategories;
	/**
	 * Index 0 holds the "all" label and each later entry is a start date formatted with the year
	 * pattern, so the length is one more than the number of dates; non-"ongoing" entities get an
	 * empty array.
	 */
	private CharSequence[] mDateList;
	
	protected String mFilterCategoryIds = "";
	protected Boolean mFilterFavorite = false;
	protected String mSearch = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCursorCategories = getCategoriesFromBD();
		
		if(isCategoryFilterOpen()){
			showFilterCategories();
		}
		
		// Get dates list
		mDateList = getDatesFromBD();
				
		if(isDateFilterOpen()){
			showFilterDates();
		}
		
	}
	
	protected boolean isCategoryFilterOpen(){
		boolean isFilterOpen = ResourceManager.getFlag(mEntityType+"_category_filter_open");
		// More than one category is required, so a list with a single category never opens the
		// filter automatically.
		return isFilterOpen && mCursorCategories.getCount() > 1;
	}

	private boolean isDateFilterOpen() {
		boolean isFilterOpen = ResourceManager.getFlag(mEntityType+"_date_filter_open");
		// A length above one means at least one real date besides the leading "all" entry.
		return isFilterOpen && mDateList.length > 1;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_search);
		  SearchView searchView = (SearchView) item.getActionView();
		  // Restores the query kept in mSearch when the menu is rebuilt, showing the expanded
		  // field without keyboard focus.
		  if (!TextUtils.isEmpty(mSearch)) {
		    // If we have a query set it to the searchview
		    searchView.setQuery(mSearch, false);
		    // Since we're not iconified close the keyboard
		    searchView.setIconified(false);
		    searchView.clearFocus();
		  }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_menu_entity, menu);
		
		if(mCursorCategories == null){
			mCursorCategories = getCategoriesFromBD();
		}
		
		if (mCursorCategories.getCount() == 0) {
			menu.removeItem(R.id.menu_filter);
		}
		
		if (mDateList == null) {
			mDateList = getDatesFromBD();
		}
		
		// Fewer than two entries means only the "all" label or nothing; for example, a
		// non-"ongoing" entity gives length 0, so the calendar item is removed.
		if (mDateList.length < 2) {
			menu.removeItem(R.id.menu_calendar);
		}
		
		
		configureSearch(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_filter) {
			showFilterCategories();
		} else if (itemId == R.id.menu_calendar) {
			showFilterDates();
		}
		return true;
	}
	
	private void showFilterDates(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(mDateList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				long date = 0;
				// Choice 0 is "all" and leaves date at 0. Any other choice is parsed back from its
				// displayed text with the pattern used to build it. A parse failure also leaves 0,
				// so applyDates then receives the same value as "all".
				if (which != 0) {
					try {
						SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
						date = formatter.parse(mDateList[which].toString()).getTime();
					} catch (ParseException e) {
					}
				}
				applyDates(date);
			}

		});
		builder.setTitle(ResourceManager.getString(R.string.menu_dates));
		builder.show();
	}

	/**
	 * Returns the dates list to filter
	 */
	private CharSequence[] getDatesFromBD() {
		CharSequence[] dateList = null;
		Cursor dates;
		if (mEntityName.equals("ongoing")) {
			AppgradeDatabase db = AppgradeDatabase.getInstance();
			dates = db.retrieveOnGoingsDatesByType(mEntityType, "", 0L);

			dateList = new CharSequence[dates.getCount() + 1];
			SimpleDateFormat formatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_year), Locale.getDefault());
			long startdate = 0;
			
			dateList[0] = ResourceManager.getString(R.string.filter_date_all);
			
			int index = 1;
			while(dates.moveToNext()) {
				startdate = dates.getLong(dates.getColumnIndex("startdate"));
				// SimpleDateFormat.format takes milliseconds, so startdate is treated as seconds:
				// a stored 1,000,000 becomes 1,000,000,000 ms before formatting.
				dateList[index++] = formatter.format(startdate*1000);
			}
			dates.close();
		} else {
			dateList = new CharSequence[0];
		}
		return dateList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCursorCategories.close();
	}

	protected Cursor getCategoriesFromBD() {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		return db.retrieveCategoryByEntity(mEntityName, mEntityType);
	}

	/**
	 * Finds the searchview menu element and sets search text listener
	 */
	protected void configureSearch(Menu menu) {
		// Get the SearchView and set the searchable configuration
		final MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setQueryHint(ResourceManager.getString(R.string.menu_search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				KeyboardResources.hideKeyboard(getActivity());
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke replaces mSearch with the normalized text and calls applySearch
				// at once, while submit only hides the keyboard. Returning false leaves default
				// handling to SearchView.
				mSearch = StringNormalizer.normalize(newText);
				applySearch();
				return false;
			}
		});

	}
	

	/**
	 * Opens the categories list to filter
	 */
	private void showFilterCategories() {
		Intent intent = new Intent(getActivity(), CategoryList.class);
		intent.putExtra("MODE", mEntityName);
		intent.putExtra("LINK", mEntityType);
		// The current selection is sent so the category list can show it; the choice comes back in
		// onActivityResult under FILTER_REQUEST_CODE.
		intent.putExtra("CATEGORY_IDS", mFilterCategoryIds);
		intent.putExtra("FAVORITE_SELECTED", mFilterFavorite);
		startActivityForResult(intent, FILTER_REQUEST_CODE);
	}

	/**
	 * Receives the result from the category list
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == FILTER_REQUEST_CODE) {
			// Both extras must be present; otherwise the previous filter stays and applyFilter is
			// not called.
			if (data.hasExtra("CATEGORY_IDS") && data.hasExtra("FAVORITE_SELECTED")) {
				mFilterCategoryIds = data.getExtras().getString("CATEGORY_IDS");
				mFilterFavorite = data.getExtras().getBoolean("FAVORITE_SELECTED");

				applyFilter();
			}
		}
	}
	
	/**
	 * Apply the search option details
	 */
	protected void applySearch(){
		
	}

	/**
	 * Apply filters category details
	 */
	protected void applyFilter(){

	}
	
	/**
	 * Apply filters dates
	 */
	protected void applyDates(long date){
		
	}

}
