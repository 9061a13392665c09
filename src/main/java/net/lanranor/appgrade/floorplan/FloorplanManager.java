/*
 * Chooses which fragment shows the floorplan from the stored floorplan type, whether stands exist,
 * whether an image URL is set and whether the device is connected. Interactive mode with stands
 * gets the interactive fragment with the place selection. With no image URL and no connection it
 * gets a retry-connection screen. Every other case gets a web view of either the image URL or the
 * empty-floorplan page.
 */
package net.lanranor.appgrade.floorplan;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

public class FloorplanManager {

	public static Fragment showFloorplan(ArrayList<Place> placeList) {
		// An empty place list is treated as no place selection
		if(placeList != null && placeList.size() == 0) {
			placeList = null;
		}

		String floorplanMode = Floorplan.retrieveFloorplanType();
		String floorplanTitle = ResourceManager.getTitle(floorplanMode);

		Fragment fragment;
		String emptyFloorplanUrl = ResourceManager.getString(R.string.html_empty_floorplan);
		// Only the exact string "floorplan_interactive" selects the interactive branch; any other
		// mode falls through to the image branch.
		if(floorplanMode.equals("floorplan_interactive")) {
			fragment = Floorplan.hasStands() ? FloorplanFragment.newInstance(placeList) :
				WebViewFragment.newInstance(emptyFloorplanUrl, floorplanTitle, false, false, "url", "Floorplan");
		} else {
			String floorplanUrl = Floorplan.retrieveFloorplanImageUrl();
			// TextUtils.isEmpty treats both null and "" as having no floorplan image.
			if (TextUtils.isEmpty(floorplanUrl)) {
				fragment = Reachability.isConnected() ? WebViewFragment.newInstance(emptyFloorplanUrl, floorplanTitle, false, false, "url", "Floorplan") :
					TryConnectionFragment.newInstance(floorplanTitle, "floorplan", "floorplan_image");
			} else {
				fragment = WebViewFragment.newInstance(floorplanUrl, floorplanTitle, true, false, "url", "Floorplan");
			}
		}
		return fragment;
	}
}
