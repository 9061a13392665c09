/*
 * Shows the detail screen of one ongoing entry, loaded by id. newInstance stores the id in the
 * arguments under "objectId". onCreate loads the entry and derives the module type and screen
 * name, which onCreateView, the share action and analytics all reuse, so onCreate must run before
 * the view and menu are built. onCreateView fills a header and a series of cards from the loaded
 * entry, and the options menu toggles the favorite or opens a share chooser.
 */
package net.lanranor.appgrade.ongoing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.OnGoing;
import net.lanranor.util.DateFormatter;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

@SuppressLint("InflateParams")
public class OnGoingDetailFragment extends DetailFragment {

	public static OnGoingDetailFragment newInstance(long entityId) {
		OnGoingDetailFragment detailFragment = new OnGoingDetailFragment();
		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		detailFragment.setArguments(args);
		return detailFragment;
	}

	/***
	 * FIELDS
	 ***/
	private OnGoing mOnGoing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mOnGoing = OnGoing.retrieveData(getArguments().getLong("objectId"));
		// Capitalizes only the first letter of the type: "workshop" becomes "Workshop" and the
		// screen name becomes "Workshop Detail - <name>". The type must be non-empty, or charAt(0)
		// throws.
		mModuleType = Character.toUpperCase(mOnGoing.getType().charAt(0)) + mOnGoing.getType().substring(1);
		mScreenName = mModuleType + " Detail - " + mOnGoing.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_entity_detail, null);

		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);

		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The title is looked up by a key formed from the entry type plus "_detail"; the share
		// subject uses the same key.
		getBaseActivity().configureActionBar(ResourceManager.getString(mOnGoing.getType() + "_detail"));

		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);

		configHeader(view);

		addVisitationCard();

		addHyperlinksCard();

		addAboutCard(mOnGoing.getInfo());

		addPersonsCard();

		addReviewCard(mOnGoing);

		return view;
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mOnGoing.getHyperlinks());
	}

	private void addPersonsCard() {
		addTypedListCard(mOnGoing.getPersons());
	}

	private void configHeader(View view) {

		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		title.setText(mOnGoing.getName());

		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);

		// Only the first category's name is shown. A null or empty list hides the subtitle with
		// GONE, so it takes no space.
		if (mOnGoing.getCategory() == null || mOnGoing.getCategory().isEmpty()) {
			subtitle.setVisibility(View.GONE);
		} else {
			subtitle.setText(mOnGoing.getCategory().get(0).getName());
		}
	}

	private void addVisitationCard() {

		LinearLayout cardView = addCard(ResourceManager.getString(R.string.section_ongoing_visitation));

		int count = mOnGoing.getQuestionCount();
		// Only a count of exactly 1 uses the singular string; 0 and larger counts take the plural,
		// and the count fills the format placeholder.
		int questionStringRes = (count == 1) ? R.string.quantity_question_singular : R.string.quantity_question_plural;

		addAlarmView(cardView, mOnGoing.getStartDate(), mOnGoing.getEndDate(), mOnGoing.hasAlarm(),
				new AlarmOnClickListener(getActivity(), mOnGoing, mScreenName));
		addCompanyView(cardView, mOnGoing.getCompany().getName(), mOnGoing.getCompany().getId(), mOnGoing.getCompany()
				.getPhoto());
		addFloorplanView(cardView, ResourceManager.getString(R.string.detail_title_local), mOnGoing.getPlaceName(),
				mOnGoing.getPlace());
		// The question row appears only when questions are enabled for the entry; the alarm,
		// company and floor plan rows are always added.
		if (mOnGoing.isQuestionEnable()) {
			addQuestionView(cardView, ResourceManager.getString(R.string.detail_title_question),
					String.format(ResourceManager.getString(questionStringRes), count), mOnGoing.getId());
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_ongoing_detail, menu);

		// The checked state and the star icon come from the same "favorite" bookmark value, so
		// they agree when the menu is first shown.
		boolean isFavorite = getBooleanFavorite(mOnGoing.getBookmarks().get("favorite"));
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			saveFavorite(item, mOnGoing);
			break;
		case R.id.menu_share:
			showShareDialog();
			break;
		}
		// Both handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void showShareDialog() {

		Intent shareIntent = new Intent();

		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		String onGoingTypeName = ResourceManager.getString(mOnGoing.getType() + "_detail");

		String shareSubject = onGoingTypeName + " - " + ResourceManager.getString(R.string.app_name);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

		SimpleDateFormat dayFormatter = new SimpleDateFormat((ResourceManager.getString(R.string.date_format)),
				Locale.getDefault());
		SimpleDateFormat hourFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.time_format),
				Locale.getDefault());
		// Only the start time goes into the shared text; the end is left out.
		String start = DateFormatter.correctTime(hourFormatter.format(mOnGoing.getStartDate()));

		// The text reads "name - day, time. ", then "info. " and then the place name, each of the
		// last two added only when non-empty.
		String content = mOnGoing.getName() + " - " + dayFormatter.format(mOnGoing.getStartDate()) + ", " + start
				+ ". ";
		if (!TextUtils.isEmpty(mOnGoing.getInfo())) {
			content += mOnGoing.getInfo() + ". ";
		}
		if (!TextUtils.isEmpty(mOnGoing.getPlaceName())) {
			content += mOnGoing.getPlaceName();
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

		// The share event is sent as the chooser opens, whether or not the user then picks a
		// target.
		Analytics.sendShareEvent(mScreenName, mModuleType, mOnGoing.getName()); // Send event

		startActivity(Intent.createChooser(shareIntent, ResourceManager.getString(R.string.menu_share)));
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}

}
