/*
 * Shows a filter screen where the user checks categories and a favorite flag, then returns the
 * choice to the caller. onCreate reads a comma-separated id list and the flag from the intent,
 * then builds cards of checkbox rows. The first card holds categories without a parent, and each
 * later card holds the subcategories of one parent. Click listeners keep mCategoryCheckedID in
 * step with the boxes. The apply item writes the ids and flag back into the same intent as the
 * result, and the clear item unchecks everything.
 */
package net.lanranor.appgrade.category;

import android.app.ActivityManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Category;
import net.lanranor.util.ResourceManager;

public class CategoryList extends AppCompatActivity {

	/**
	 * MODE and LINK are passed to the category queries. CATEGORY_IDS and FAVORITE_SELECTED are
	 * read on launch and written back as the result.
	 */
	public static final String PARAM_MODE = "MODE";
	public static final String PARAM_LINK = "LINK";
	public static final String PARAM_CATEGORY_IDS = "CATEGORY_IDS";
	public static final String PARAM_FAVORITE_SELECTED = "FAVORITE_SELECTED";

	@Bind(R.id.fav_checkBox_id) CheckBox mFavoriteCheckBox;
	@Bind(R.id.category_card_list) LinearLayout mCategoryCardLayout;

	/**
	 * Subcategories keyed by parent id; getSubcategories must fill this before
	 * createParentCategoryRows reads it.
	 */
	private HashMap<Long, List<Category>> mSubcategoriesByParent;

	/**
	 * Every category checkbox from all cards, kept so the clear action can uncheck each one.
	 */
	ArrayList<CheckBox> checkBoxesCategories = new ArrayList<>();
	/**
	 * Ids currently checked, in the order they were added; concatCategoryIds turns this list into
	 * the result string.
	 */
	List<Long> mCategoryCheckedID = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configActionBar();
		setContentView(R.layout.category_card_layout);
		// Binding must follow setContentView so mFavoriteCheckBox exists before it is set below.
		ButterKnife.bind(this);
		String categoryIds = "";
		boolean favoriteSelected = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key gives null, which splitCategoryIds treats the same as an empty string.
			categoryIds = extras.getString(PARAM_CATEGORY_IDS);
			favoriteSelected = extras.getBoolean(PARAM_FAVORITE_SELECTED);
		}
		// splitCategoryIds appends to this same list and returns it, so the assignment keeps the
		// original object.
		mCategoryCheckedID = splitCategoryIds(categoryIds);
		mFavoriteCheckBox.setChecked(favoriteSelected);
		// The no-parent card is added before the parent cards, which fixes their order on screen.
		createCategoryWithoutParentRows();
		createParentCategoryRows();
	}

	/**
	 * Builds the first card, titled with the filter_categories string, with one checkbox row per
	 * parentless category for the current mode and link; the card is added even when the cursor
	 * has no rows.
	 */
	private void createCategoryWithoutParentRows() {
		Cursor cursorCategories = AppgradeDatabase.getInstance().retrieveNoParentCategory(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));
		View viewCardCategory = getLayoutInflater().inflate(R.layout.view_category, null);
		LinearLayout linearLayout = (LinearLayout) viewCardCategory.findViewById(R.id.linearLayoutTextViews);
		TextView viewTitle = (TextView) viewCardCategory.findViewById(R.id.textViewTitle);
		viewTitle.setText(ResourceManager.getString(R.string.filter_categories));
		viewTitle.setTextColor(AppgradeApplication.listSectionColor);
		mCategoryCardLayout.addView(viewCardCategory);
		while (cursorCategories.moveToNext()) {
			View view = getLayoutInflater().inflate(R.layout.row_category, null);
			String category = cursorCategories.getString(cursorCategories.getColumnIndex("name"));

			TextView text = (TextView) view.findViewById(R.id.category_id);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_id);

			checkBoxesCategories.add(checkBox);
			String categoryName = cursorCategories.getString(cursorCategories.getColumnIndex("name"));
			Long categoryID = cursorCategories.getLong(cursorCategories.getColumnIndex("_id"));

			text.setText(category);
			// A box starts checked when its _id is in the ids passed in; contains compares the
			// boxed Long values with equals.
			checkBox.setChecked(mCategoryCheckedID.contains(categoryID));
			checkBox.setOnClickListener(new MyOnClickListener(cursorCategories.getLong(cursorCategories.getColumnIndex("_id")), categoryName));
			linearLayout.addView(view);
		}
		cursorCategories.close();
	}

	/**
	 * getSubcategories must run first because mSubcategoriesByParent is read below; a parent with no
	 * subcategories gets no card.
	 */
	private void createParentCategoryRows() {
		getSubcategories();
		// Parents are queried without mode or link, while their subcategories are filtered by
		// them; cards follow this cursor's row order.
		Cursor cursorParent = AppgradeDatabase.getInstance().retrieveSuperCategoryByEntity();
		while (cursorParent.moveToNext()) {
			Long parentCategoryId = cursorParent.getLong(cursorParent.getColumnIndex("_id"));
			String parentCategoryName = cursorParent.getString(cursorParent.getColumnIndex("name"));
			List<Category> categories = mSubcategoriesByParent.get(parentCategoryId);
			if (categories != null) {
				View viewCardCategory = getLayoutInflater().inflate(R.layout.view_category, null);
				LinearLayout linearLayout = (LinearLayout) viewCardCategory.findViewById(R.id.linearLayoutTextViews);
				TextView viewTitle = (TextView) viewCardCategory.findViewById(R.id.textViewTitle);
				viewTitle.setText(parentCategoryName);
				viewTitle.setTextColor(AppgradeApplication.listSectionColor);
				mCategoryCardLayout.addView(viewCardCategory);
				for (Category category : categories) {
					View view = getLayoutInflater().inflate(R.layout.row_category, null);
					TextView text = (TextView) view.findViewById(R.id.category_id);
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_id);
					checkBoxesCategories.add(checkBox);
					text.setText(category.getName());
					checkBox.setChecked(mCategoryCheckedID.contains(category.getId()));
					checkBox.setOnClickListener(new MyOnClickListener(category.getId(), category.getName()));
					linearLayout.addView(view);
				}
			}
		}
		cursorParent.close();
	}

	/**
	 * Parses "3,7,12" into 3, 7 and 12 and appends them to mCategoryCheckedID; null or empty input
	 * adds nothing. A part that is not a number, such as the empty part in "3,,7", makes
	 * Long.parseLong throw.
	 */
	private List<Long> splitCategoryIds(String categoryIDList) {
		if (!TextUtils.isEmpty(categoryIDList)) {
			String[] ids = categoryIDList.split(",");
			for (int i = 0; i < ids.length; i++) {
				mCategoryCheckedID.add(Long.parseLong(ids[i]));
			}
		}
		return mCategoryCheckedID;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fragment_category_menu, menu);
		MenuItem applyItem = menu.findItem(R.id.menu_apply);
		applyItem.setTitle(ResourceManager.getString(R.string.filter_apply));
		MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
		cancelItem.setTitle(ResourceManager.getString(R.string.filter_clear));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Clearing resets the selection but keeps the screen open.
			case R.id.menu_cancel:
				cancelAllCheckedValues();
				break;
			case R.id.menu_apply:
				closeActivity();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the flag and joined ids into the launching intent, returns it with RESULT_OK and
	 * finishes.
	 */
	public void closeActivity() {
		getIntent().putExtra(PARAM_FAVORITE_SELECTED, mFavoriteCheckBox.isChecked());
		getIntent().putExtra(PARAM_CATEGORY_IDS, concatCategoryIds());
		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	/**
	 * For ids 3 and 7 the loop builds "3,7," and substring drops the last comma to give "3,7".
	 * With no ids the result is an empty string, which means no selection on the next launch.
	 */
	public String concatCategoryIds() {
		String checkedIDValues = "";
		if (mCategoryCheckedID.size() > 0) {
			for (Long id : mCategoryCheckedID) {
				checkedIDValues+= id+",";
			}
			checkedIDValues = checkedIDValues.substring(0, checkedIDValues.length()-1);
		}
		return checkedIDValues;
	}

	/**
	 * setChecked does not fire the click listeners, so the id list must be cleared here as well.
	 */
	public void cancelAllCheckedValues() {
		for (int i = 0; i < checkBoxesCategories.size(); i++) {
			CheckBox cb = checkBoxesCategories.get(i);
			cb.setChecked(false);
		}
		mCategoryCheckedID.clear();
		mFavoriteCheckBox.setChecked(false);
	}

	/**
	 * One instance per checkbox row; it holds that row's category id, which onClick adds to or
	 * removes from mCategoryCheckedID.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		CheckBox checkBox;
		long id;
		String category;

		public MyOnClickListener(long id, String category) {
			this.id = id;
			this.category = category;
		}

		@Override
		public void onClick(View view) {
			// The clicked view is the checkbox itself, and findViewById returns the view itself
			// when its own id matches.
			checkBox = (CheckBox) view.findViewById(R.id.checkBox_id);

			// The box has already toggled when onClick runs, so isChecked gives the new state. The
			// contains checks keep an id from being added twice.
			if (checkBox.isChecked()) {
				if (!mCategoryCheckedID.contains(id)) {
					mCategoryCheckedID.add(id);
				}
			} else {
				if (mCategoryCheckedID.contains(id)) {
					// id is a primitive long, which cannot convert to int, so this calls
					// remove(Object) and removes the value rather than an index.
					mCategoryCheckedID.remove(id);
				}
			}
		}
	}

	private void configActionBar() {
		int mainColor = AppgradeApplication.mainColor;
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mainColor));
		// Status bar color and task description need API 21, so older versions only get the
		// colored action bar.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(mainColor);
			setTaskDescription(new ActivityManager.TaskDescription(ResourceManager.getString(R.string.app_name), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), mainColor));
		}
	}

	/**
	 * Replaces the map with a new one from the subcategory query. A parent's list is created on
	 * its first child and keeps cursor order; for example, rows with parents 5, 5 and 9 give {5:
	 * [first, second], 9: [third]}.
	 */
	private void getSubcategories() {
		mSubcategoriesByParent = new HashMap<>();
		Cursor cursor = AppgradeDatabase.getInstance().retrieveSubcategoryByEntity(getIntent().getStringExtra(PARAM_MODE), getIntent().getStringExtra(PARAM_LINK));
		while (cursor.moveToNext()) {
			Category category = new Category();
			category.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			category.setName(cursor.getString(cursor.getColumnIndex("name")));
			category.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			category.setParent(cursor.getLong(cursor.getColumnIndex("parent")));
			List<Category> categories = mSubcategoriesByParent.get(category.getParent());
			if (categories == null) {
				categories = new ArrayList<>();
				mSubcategoriesByParent.put(category.getParent(), categories);
			}
			categories.add(category);
		}
		cursor.close();
	}
}
