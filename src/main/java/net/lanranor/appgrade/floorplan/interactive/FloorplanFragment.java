/*
 * Builds the interactive floorplan screen. It parses the stands, works out which of the given
 * place ids exist as stands and which floor to open first, then stacks an optional floor bar above
 * a FloorplanCreator. showFloor switches the view's floor and marks the matching button. Taps on
 * stands open the company screen for the stand's exhibitor.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

/**
 * The interactive floorplan: the stands ParserFloorplan reads, one floor at a time (a button per
 * floor when there are several), the given places highlighted and centred; a tap on a stand opens
 * its exhibitor.
 */
public class FloorplanFragment extends ContentFragment {

	/**
	 * Argument key for the highlighted place ids; it is absent when no places were given.
	 */
	private static final String PLACE_IDS = "place_ids";

	private FloorplanCreator mFloorplan;
	/**
	 * Each button's tag holds its floor number as an Integer, which showFloor compares against.
	 */
	private final ArrayList<Button> mFloorButtons = new ArrayList<Button>();

	/** places may be null (nothing highlighted); only their ids are used. */
	public static Fragment newInstance(ArrayList<Place> places) {
		FloorplanFragment fragment = new FloorplanFragment();
		Bundle args = new Bundle();
		// With null places no ids are stored, so nothing is highlighted and the lowest floor
		// opens.
		if (places != null) {
			long[] ids = new long[places.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = places.get(i).getId();
			}
			args.putLongArray(PLACE_IDS, ids);
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getBaseActivity().configureActionBar(ResourceManager.getTitle("floorplan_interactive"));
		getBaseActivity().setBannerBehavior(View.GONE);

		// The plan is parsed again each time the view is created.
		ParserFloorplan parser = new ParserFloorplan();
		parser.parse();

		// The first floor shown is the one of the first highlighted stand, else the lowest.
		Set<Long> highlightIds = new HashSet<Long>();
		Integer floor = null;
		long[] ids = getArguments() != null ? getArguments().getLongArray(PLACE_IDS) : null;
		if (ids != null) {
			for (long id : ids) {
				// Ids with no stand are left out of the highlight set and play no part in choosing
				// the floor.
				Stand stand = parser.mStandHashMap.get(id);
				if (stand != null) {
					highlightIds.add(id);
					// Only the first matching stand decides the floor; highlighted stands on other
					// floors show only when those floors are opened.
					floor = floor == null ? stand.mFloor : floor;
				}
			}
		}
		// The TreeSet removes duplicate floors and sorts them ascending, which gives the button
		// order and makes first() the lowest floor.
		TreeSet<Integer> floors = new TreeSet<Integer>();
		for (Stand stand : parser.mStandList) {
			floors.add(stand.mFloor);
		}

		mFloorplan = new FloorplanCreator(getActivity(), parser.mStandList, highlightIds,
				AppgradeApplication.listSectionColor, new FloorplanCreator.OnStandClickListener() {
					@Override
					public void onStandClick(Stand stand) {
						// getStandAt never returns a stand with exhibitor 0, so the id passed here
						// is always set.
						NavigationManager.open(getBaseActivity(), "company", stand.mExhibitorId);
					}
				});

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		// A single floor gets no bar, and mFloorButtons stays empty.
		if (floors.size() > 1) {
			LinearLayout floorBar = new LinearLayout(getActivity());
			floorBar.setBackgroundColor(AppgradeApplication.mainColor);
			for (final Integer floorNumber : floors) {
				Button button = new Button(getActivity());
				button.setText(String.format(ResourceManager.getString(R.string.floorplan_floor), floorNumber));
				button.setTag(floorNumber);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFloor(floorNumber);
					}
				});
				mFloorButtons.add(button);
				// Width 0 with weight 1 gives every button an equal share of the bar.
				floorBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			layout.addView(floorBar);
		}
		// Height 0 with weight 1 makes the plan fill whatever height the bar leaves.
		layout.addView(mFloorplan, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// With floors {0, 2} and a highlight on 2, floor 2 opens; with no highlight, floor 0
		// opens. With no stands at all, floor 0 is requested and shows nothing.
		showFloor(floor != null ? floor : floors.isEmpty() ? 0 : floors.first());
		return layout;
	}

	/** The button of the floor shown is disabled. */
	private void showFloor(int floor) {
		mFloorplan.setFloor(floor);
		for (Button button : mFloorButtons) {
			// floor is boxed to an Integer, so equals compares values with the Integer tag.
			button.setEnabled(!button.getTag().equals(floor));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The buttons are cleared so a view created again doesn't keep buttons from the old view.
		mFloorButtons.clear();
	}

	@Override
	protected String getPageName() {
		return "Floorplan";
	}
}
