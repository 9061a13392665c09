/*
 * Hosts a tabbed list of companies of one type. onAttach creates an "All" list and, only when the
 * database holds any premium company, a "Premium" list shown as the first tab. Both lists are
 * CompanyListFragment instances of the same type. applySearch and applyFilter push the base
 * class's shared search text, favorite flag and category ids into both lists, while the premium
 * list keeps its premium flag.
 */
package net.lanranor.appgrade.company;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class CompanyFragment extends EntityListFragment {

	private CompanyListFragment listAllFragment;
	private CompanyListFragment listPremiumFragment;
	/**
	 * Decided once in onAttach. listPremiumFragment exists only when this is true.
	 */
	private boolean hasPremium = false;
	
	public static CompanyFragment newInstance(String type) {
		CompanyFragment fragment = new CompanyFragment();
		
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mEntityName = "company";
		// Falls back to "exhibitor" when no arguments were given.
		mEntityType = getArguments() != null ? getArguments().getString("type") : "exhibitor";
		
		ArrayList<Tab> tabList = new ArrayList<Tab>();
		
		hasPremium = AppgradeDatabase.getInstance().hasAnyPremiumCompany();
		
		listAllFragment = CompanyListFragment.newInstance(mEntityType);
		
		// The premium tab is added before the "All" tab, so it comes first when present.
		if (hasPremium) {
			listPremiumFragment = CompanyListFragment.newInstance(mEntityType);
			listPremiumFragment.setPremium(true);
			tabList.add(new Tab(ResourceManager.getString(R.string.tab_premium), listPremiumFragment, mScreenName + " List Premium"));
		}
			
		tabList.add(new Tab(ResourceManager.getString(R.string.tab_all), listAllFragment, mScreenName + " List"));	
		
		setTabs(tabList);
	}

	@Override
	protected void applySearch () {

		Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
		
		// Values are pushed only while the "All" list is visible. The premium list is updated only
		// inside that check.
		if (listAllFragment != null && listAllFragment.isVisible()) {
			listAllFragment.setSearch(mSearch);
			// The premium flag is set again on both lists so that the "All" list never filters to
			// premium companies.
			listAllFragment.setPremium(false);
			
			if (hasPremium) {
				listPremiumFragment.setSearch(mSearch);
				listPremiumFragment.setPremium(true);
			}
		}
	}

	@Override
	protected void applyFilter () {
		
		Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
		// The favorite flag is sent as its own event, with the value "true" or "false".
		Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
		
		if (listAllFragment != null && listAllFragment.isVisible()) {
			listAllFragment.setFavorite(mFilterFavorite);
			listAllFragment.setCategoryIds(mFilterCategoryIds);
			listAllFragment.update();
			
			if (hasPremium) {
				listPremiumFragment.setFavorite(mFilterFavorite);
				listPremiumFragment.setCategoryIds(mFilterCategoryIds);
				listPremiumFragment.update();
			}
			
		}
	}	
}
