package net.lanranor.framework.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * Shows the fragments of its tabs in a pager with a tab strip (hidden for a single tab), titled
 * after mEntityType. Subclasses set mEntityName, mEntityType and their tabs in onAttach.
 */
public abstract class TabFragment extends ContentFragment {
	protected String mEntityName;
	protected String mEntityType;
	protected String mScreenName;

	private ArrayList<Tab> mTabs = new ArrayList<Tab>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subclasses read mScreenName in onAttach before (or right after) they set mEntityType, so
		// it is taken from the "type" argument, or the class name when there is none.
		String type = getArguments() != null ? getArguments().getString("type") : null;
		mScreenName = type != null ? type : getClass().getSimpleName().replace("Fragment", "");
		setHasOptionsMenu(true);
	}

	protected void setTabs(ArrayList<Tab> tabs) {
		mTabs = tabs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
		getBaseActivity().setBannerBehavior(View.VISIBLE);

		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_tab, container, false);
		PagerTabStrip strip = (PagerTabStrip) pager.findViewById(R.id.tab_strip);
		strip.setBackgroundColor(AppgradeApplication.mainColor);
		strip.setTabIndicatorColor(0xFFFFFFFF);
		strip.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);

		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position).getFragment();
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return mTabs.get(position).getTitle();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				trackPage(mTabs.get(position).getTrackName());
			}
		});
		if (!mTabs.isEmpty()) {
			trackPage(mTabs.get(0).getTrackName());
		}
		return pager;
	}
}
