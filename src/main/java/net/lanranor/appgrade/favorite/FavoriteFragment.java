package net.lanranor.appgrade.favorite;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.lanranor.appgrade.company.CompanyListFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.MenuApp;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

/**
 * The user's favorites: one tab per list of the event's menu (companies, persons, sessions and
 * products of a type), each list showing only its favorites.
 */
public class FavoriteFragment extends TabFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEntityName = "favorite";
		mEntityType = "favorite";

		ArrayList<Tab> tabs = new ArrayList<Tab>();
		Set<String> added = new HashSet<String>();
		for (MenuApp item : MenuApp.retrieveMenu()) {
			// Participants are listed only for accredited users, as in their menu entry.
			if (!"participant".equals(item.getLink()) || User.isAccredited()) {
				addTab(tabs, added, item.getMode(), item.getLink(), item.getInfo());
			}
		}
		// Without such menu entries, the default types of the lists.
		if (tabs.isEmpty()) {
			addTab(tabs, added, "company", "exhibitor", null);
			addTab(tabs, added, "person", "speaker", null);
			addTab(tabs, added, "product", "showcase", null);
		}
		setTabs(tabs);
	}

	private void addTab(ArrayList<Tab> tabs, Set<String> added, String mode, String type, String title) {
		StickyListFragment list;
		if ("company".equals(mode)) {
			list = CompanyListFragment.newInstance(type);
		} else if ("person".equals(mode)) {
			list = PersonListFragment.newInstance(type);
		} else if ("product".equals(mode)) {
			list = ProductListFragment.newInstance(type);
		} else if ("ongoing".equals(mode)) {
			// Past and upcoming sessions alike.
			list = OnGoingListFragment.newInstance(type, true);
		} else {
			return;
		}
		if (!added.add(mode + ":" + type)) {
			return;
		}
		list.setFavorite(true);
		tabs.add(new Tab(title != null && !title.isEmpty() ? title : ResourceManager.getTitle(type), list,
				"Favorite " + type + " List"));
	}
}
