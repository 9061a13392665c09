/*
 * Builds the detail screen for one company loaded by id. onCreate reads the id from the arguments,
 * loads the Company, and derives the module type and screen name from it. onCreateView then fills
 * the header, a stack of information cards and a review card, and every builder reads the shared
 * mCompany. The options menu shows and toggles the "favorite" bookmark and opens a note screen
 * tied to this company. The visited checkbox saves through the base class's saveVisited.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.note.NoteDetailFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Company;
import net.lanranor.model.Note;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;

public class CompanyDetailFragment extends DetailFragment {
	
	/**
	 * Set in onCreate only for a nonzero id, and read by every view builder afterwards, so
	 * onCreateView depends on it having been loaded.
	 */
	private Company mCompany;

	/**
	 * The id is stored under "objectId", the key onCreate reads back, so it is restored along with
	 * the fragment's arguments.
	 */
	public static CompanyDetailFragment newInstance(final long companyId) {
		final CompanyDetailFragment fragment = new CompanyDetailFragment();

		final Bundle args = new Bundle();
		args.putLong("objectId", companyId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long companyId = getArguments().getLong("objectId");
		// A zero id loads nothing, which leaves mCompany, mModuleType and mScreenName unset.
		if (companyId != 0) {
			mCompany = Company.retrieveData(companyId);
			// Capitalises the first character of the type, which needs a non-empty type. For
			// example, type "exhibitor" gives mModuleType "Exhibitor" and a screen name of
			// "Exhibitor Detail - " followed by the company name.
			mModuleType = Character.toString(mCompany.getType().charAt(0)).toUpperCase() + mCompany.getType().substring(1);
			mScreenName = mModuleType + " Detail - " + mCompany.getName();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_company_detail,
				container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		// mInflater and mLinearLayoutInformation must be assigned before configInformationContent
		// runs, because the card builders inflate cells with the one and their cards land in the
		// other.
		mInflater = inflater;
		mLinearLayoutInformation = (LinearLayout) view
				.findViewById(R.id.linearLayoutInformation);

		// The title key is the type plus "_detail", so type "exhibitor" looks up
		// "exhibitor_detail".
		getBaseActivity().configureActionBar(
				ResourceManager.getString(mCompany.getType() + "_detail"));

		// Without this call onCreateOptionsMenu is never invoked, so the favorite and note items
		// would not appear.
		setHasOptionsMenu(true);

		configHeader(view);
		configInformationContent();
		addReviewCard(mCompany);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_entity_company_detail, menu);

		boolean isFavorite = getBooleanFavorite(mCompany.getBookmarks().get(
				"favorite"));

		// The checked state and the star icon are both derived from the same flag, so they always
		// agree when the menu is built.
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_favorite:
			saveFavorite(item, mCompany);
			break;
		case R.id.menu_note:
			getBaseActivity().switchContent(
					NoteDetailFragment.newInstance("company", mCompany.getId()));
		}
		// Handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected String getPageName() {
		return mScreenName;
	}

	private void configHeader(View view) {
		TextView textViewTitle = (TextView) view
				.findViewById(R.id.textViewTitle);
		TextView textViewSubTitle = (TextView) view
				.findViewById(R.id.textViewSubtitle);

		textViewTitle.setText(mCompany.getName());

		// Only the first category is shown. A null or empty category list hides the subtitle.
		if (mCompany.getCategory() != null && !mCompany.getCategory().isEmpty())
			textViewSubTitle.setText(mCompany.getCategory().get(0).getName());
		else
			textViewSubTitle.setVisibility(View.GONE);

		configLogoImage(view);
	}

	private void configLogoImage(View view) {
		final ImageView logoImageView = (ImageView) view
				.findViewById(R.id.imageViewLogo);

		// The logo is hidden only when there is no photo and the company is not premium. A premium
		// company without a photo still shows the view, which then displays the placeholder
		// through showImageForEmptyUri.
		if (TextUtils.isEmpty(mCompany.getPhoto()) && !mCompany.isPremium())
			logoImageView.setVisibility(View.GONE);
		else {
			logoImageView.setVisibility(View.VISIBLE);
			logoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.exhibitor_placeholder)
					.showImageOnLoading(R.drawable.exhibitor_placeholder)
					.showImageForEmptyUri(R.drawable.exhibitor_placeholder)
					.cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(mCompany.getPhoto(),
					logoImageView, options);
		}
	}

	/**
	 * The order of these calls sets the top-to-bottom order of the cards.
	 */
	private void configInformationContent() {
		addVisitationCard();
		addContactCard();
		addAboutCard(mCompany.getInfo());
		addHyperlinksCard();
		addOnGoingsCard();
		addProductsCard();
		addNotesCard();
	}

	private void addVisitationCard() {
		LinearLayout linearLayout = addCard(ResourceManager
				.getString(R.string.section_company_visitation));

		// When addFloorplanView reports that it added no cell, the card just created is removed as
		// the last child of mLinearLayoutInformation. This relies on addCard having appended it at
		// the end, so no empty visitation card remains.
		boolean hasCustomCell = addFloorplanView(linearLayout,
				ResourceManager.getString(R.string.detail_title_stand),
				mCompany.getPlaceName(), mCompany.getPlace());

		if (hasCustomCell)
			addVisitedCustomView(linearLayout);
		else
			mLinearLayoutInformation.removeViewAt(mLinearLayoutInformation
					.getChildCount() - 1);
	}

	private void addContactCard() {
		String address = mCompany.getAddress();
		String phone = mCompany.getPhone();
		String site = mCompany.getSite();
		String email = mCompany.getEmail();

		// The card is skipped only when all four values are empty. Otherwise every add*View call
		// runs, including for values that are empty.
		if (TextUtils.isEmpty(address) && TextUtils.isEmpty(phone)
				&& TextUtils.isEmpty(site) && TextUtils.isEmpty(email))
			return;

		LinearLayout linearLayout = addCard(ResourceManager
				.getString(R.string.section_contact));

		addAddressView(linearLayout, address);
		addPhoneView(linearLayout, phone);
		addWebsiteView(linearLayout, site);
		addMailView(linearLayout, email);
	}

	private void addHyperlinksCard() {
		addHyperlinksCard(mCompany.getHyperlinks());
	}

	private void addProductsCard() {
		addTypedListCard(mCompany.getProducts());
	}

	private void addOnGoingsCard() {
		addTypedListCard(mCompany.getOnGoings());
	}

	private void addNotesCard() {
		// The notes card is always added. With no notes it holds a placeholder text instead of
		// cells.
		LinearLayout linearLayout = addCard(ResourceManager
				.getString(R.string.note_title));
		// Uses the same entity key "company" and id that the menu_note item passes to
		// NoteDetailFragment, so notes created there show up here.
		ArrayList<Note> noteList = Note.retrieveAllByEntityId("company",
				mCompany.getId());

		if (!noteList.isEmpty()) {
			for (final Note note : noteList) {
				View view = mInflater.inflate(R.layout.card_cell_detail_notes,
						null);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(mScreenName, mModuleType,
								"Notes");
						getBaseActivity().switchContent(
								NoteDetailFragment.newInstance(note.getId()));
					}
				});
				TextView textViewContent = (TextView) view
						.findViewById(R.id.textViewContent);
				// Notes with text are clipped to three lines with an ellipsis. Notes without text
				// show the HTML placeholder string.
				if (note.getInfo() != null) {
					textViewContent.setText(note.getInfo());
					textViewContent.setMaxLines(3);
					textViewContent
							.setEllipsize(android.text.TextUtils.TruncateAt.END);
				} else
					textViewContent.setText(Html
							.fromHtml(ResourceManager
									.getString(R.string.note_no_text_attached)));
				ColoredImageView imageViewAction = (ColoredImageView) view
						.findViewById(R.id.imageViewAction);
				imageViewAction.setImageResource(R.drawable.icon_note);

				ImageView imageViewPhoto = (ImageView) view
						.findViewById(R.id.imagePhoto);
				// Only the first photo of a note is shown. Notes with no photos hide the image
				// view.
				if (!note.getPhotoArrayList().isEmpty()) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnFail(R.drawable.note_placeholder)
							.showImageOnLoading(R.drawable.note_placeholder)
							.showImageForEmptyUri(R.drawable.note_placeholder)
							.cacheInMemory(true).cacheOnDisk(true).build();
					ImageLoader.getInstance().displayImage(
							note.getPhotoArrayList().get(0), imageViewPhoto,
							options);
				} else
					imageViewPhoto.setVisibility(View.GONE);
				linearLayout.addView(view);
			}
		} else
			addText(linearLayout, "",
					ResourceManager.getString(R.string.empty_note_detail));
	}

	private void addVisitedCustomView(LinearLayout linearLayout) {
		View view = mInflater.inflate(R.layout.card_cell_visited, null);

		TextView textViewTitle = (TextView) view
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText(ResourceManager
				.getString(R.string.detail_text_exhibitor_visited));
		CheckBox checkButtonAction = (CheckBox) view
				.findViewById(R.id.checkButtonAction);

		Bookmark bookmarkVisited = mCompany.getBookmarks().get("visited");
		// The initial state is set before the listener is attached, so restoring it does not call
		// saveVisited.
		checkButtonAction.setChecked(getBooleanVisited(bookmarkVisited));

		checkButtonAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				saveVisited(buttonView, mCompany);
			}
		});
		linearLayout.addView(view);
	}

}
