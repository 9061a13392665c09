/*
 * Hosts the product list screen with an "all" tab and, if the database reports any premium product
 * at attach time, a premium tab listed before it. Both tabs are ProductListFragment instances for
 * the same product type, and the premium one is limited to premium rows. Search and filter changes
 * are logged to analytics first. They are forwarded to each list only while the all-products list
 * is visible.
 */
package net.lanranor.appgrade.product;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class ProductFragment extends EntityListFragment {

	private ProductListFragment listAllFragment;
	private ProductListFragment listPremiumFragment;
	/**
	 * Decided once in onAttach. listPremiumFragment is non-null exactly when this is true, and the
	 * later hasPremium checks rely on that.
	 */
	private boolean hasPremium = false;

    public static ProductFragment newInstance(String type) {
    	ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mEntityName = "product";
		mEntityType = getArguments() != null ? getArguments().getString("type") : "showcase";
		
		ArrayList<Tab> tabData = new ArrayList<Tab>();

		hasPremium = AppgradeDatabase.getInstance().hasAnyPremiumProduct();

		listAllFragment = ProductListFragment.newInstance(mEntityType);
		
		// The premium tab goes into tabData ahead of the all tab, so it comes first in the list
		// passed to setTabs.
		if(hasPremium){
			listPremiumFragment = ProductListFragment.newInstance(mEntityType);
			listPremiumFragment.setPremium(true);
			tabData.add(new Tab(ResourceManager.getString(R.string.tab_premium), listPremiumFragment, mEntityType + " List Premium"));
		}
		
		tabData.add(new Tab(ResourceManager.getString(R.string.tab_all), listAllFragment, mEntityType + " List"));
	
		setTabs(tabData);
	}
    
    @Override
    protected void applySearch() {
    	Analytics.sendFilterEvent(mScreenName, mScreenName, mSearch);
    	
    	if (listAllFragment != null && listAllFragment.isVisible()) {
    		// ProductListFragment.setSearch queries again on its own when the text changes, so no
    		// update call is needed here.
    		listAllFragment.setSearch(mSearch);
    		
    		if(hasPremium){
    			listPremiumFragment.setSearch(mSearch);
    			listPremiumFragment.setPremium(true);
    		}
    	}
    }
    
	@Override
	protected void applyFilter() {
    	Analytics.sendFilterEvent(mScreenName, mScreenName, mFilterCategoryIds);
    	Analytics.sendFilterEvent(mScreenName, mScreenName, String.valueOf(mFilterFavorite));
    	
    	if (listAllFragment != null && listAllFragment.isVisible()) {
    		// The setters only store the filter values; the update calls that follow run each
    		// list's query again with them.
    		listAllFragment.setFavorite(mFilterFavorite);
    		listAllFragment.setCategoryIds(mFilterCategoryIds);
    		listAllFragment.update();

    		if(hasPremium){
    			listPremiumFragment.setFavorite(mFilterFavorite);
    			listPremiumFragment.setCategoryIds(mFilterCategoryIds);
    			listPremiumFragment.update();
    		}
    	}
	}
}
