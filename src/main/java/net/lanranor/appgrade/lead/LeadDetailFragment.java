/*
 * Detail screen for one lead, loaded by id from the fragment arguments in onCreate. onCreateView
 * stores the inflater, sets up the header and action bar, then builds the qualification, company,
 * contact and about cards with the DetailFragment helpers. The edit button and the delete menu
 * item appear only when the current participant id equals the lead's from-person. Deleting asks
 * for confirmation, removes the lead through LeadManager and pops the back stack. The card
 * builders inflate through mInflater, so they rely on onCreateView setting it first.
 */
package net.lanranor.appgrade.lead;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;

public class LeadDetailFragment extends DetailFragment {
	private Lead mLead;
	private Bookmark mRating;
	private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();
	private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();
	HashMap<Integer, Integer> mHashColors = new HashMap<Integer, Integer>();
	HashMap<Integer, String> mHashRating = new HashMap<Integer, String>();

	/**
	 * The id is stored under "objectId", the key onCreate reads back.
	 */
	public static LeadDetailFragment newInstance(long entityId) {
		LeadDetailFragment leadFragment = new LeadDetailFragment();
		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		leadFragment.setArguments(args);
		return leadFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding "objectId", which newInstance provides.
		mLead = Lead.retrieveData(getArguments().getLong("objectId"));
		// The lead may have no "rating" bookmark, in which case mRating is null and
		// addQualificationCard skips the rating rows.
		mRating = mLead.getBookmarks().get("rating");
		// Capitalizes "lead" to "Lead", which gives a screen name like "Lead Detail - <lead name>"
		// for analytics and getPageName.
		mModuleType = Character.toUpperCase("lead".charAt(0)) + "lead".substring(1);
		mScreenName = mModuleType + " " + "Detail" + " - " + mLead.getName();
		mHashColors = Bookmark.hashRatingColors();
		mHashRating = Bookmark.hashRatingQualification();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_entity_detail, null);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The action bar title is the string resource named after the lead type plus "_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mLead.getType() + "_detail"));
		setHasOptionsMenu(true);

		configHeader(view);
		addQualificationCard();
		addCompanyCard();
		addContactCard();
		addAboutCard(mLead.getInfo());

		return view;
	}

	private void configHeader(View view) {
		TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
		textViewName.setText(mLead.getName());
		showThumbnailImage(view);
	}

	private void showThumbnailImage(View view) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageCirclePhoto);
		// With no photo URL the image is hidden; the placeholders only cover loading and failed
		// loads.
		if(TextUtils.isEmpty(mLead.getPhoto())) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(mEmptyPhotoPlaceholder)
					.showImageForEmptyUri(mEmptyPhotoPlaceholder)
					.showImageOnLoading(mLoadingPhotoPlaceholder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(mLead.getPhoto(), imageView, options);
		}
	}

	private void addQualificationCard() {
		LinearLayout qualificationCard = addCard(ResourceManager.getString(R.string.section_qualification));
		final int resource = ResourceManager.getDetailIcon("participant");
		// With no rating bookmark there is no rating row and no rating info text. A value of 0
		// shows the "not qualified" label with the stars hidden. Any other value shows colored
		// stars and the matching label. The info text is added whenever the bookmark exists.
		if(mRating != null) {
			if(mRating.getValue() != 0) {
				addRatingCellQualification(qualificationCard);
			} else {
				View view = mInflater.inflate(R.layout.card_cell_detail_rating, null);
				RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
				ratingBar.setVisibility(View.GONE);
				TextView textViewTitle = (TextView) view.findViewById(R.id.rating_text_qualification);
				textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
				textViewTitle.setText(ResourceManager.getString(R.string.lead_not_qualified));
				qualificationCard.addView(view);
			}
			addSimpleTextView(qualificationCard, mRating.getInfo());
		}

		final Person owner = mLead.getOwner();
		// getOwner must not return null, since its name and photo are read here. Tapping the cell
		// logs a click and opens the owner's person screen.
		addCell(qualificationCard, ResourceManager.getString(R.string.lead_owner), owner.getName(), owner.getPhoto(), resource,
				"person", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.sendClickEvent(mScreenName, mModuleType, owner.getType());
						NavigationManager.open(getBaseActivity(), "person", owner.getId());
					}
				});

		/* if the current user is the same of mLead.getFromPerson() */
		if(User.getParticipantId() == mLead.getFromPerson()) {
			// Opens LeadFormFragment for this lead id in place of the current content.
			configEditButton(qualificationCard, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Fragment fragment = LeadFormFragment.newInstance(mLead.getId());
					getBaseActivity().switchContent(fragment);
				}
			});
		}
	}

	/**
	 * Inflates the send-button layout and relabels it as an edit button with the note icon,
	 * appended to the given card.
	 */
	private View configEditButton(LinearLayout cardViewFull, View.OnClickListener onClickListener) {
		View view = mInflater.inflate(R.layout.card_button_send, null);
		view.setOnClickListener(onClickListener);
		ColoredTextView editLeadButton = (ColoredTextView) view.findViewById(R.id.text_send_button);
		editLeadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_note, 0, 0, 0);
		editLeadButton.setText(ResourceManager.getString(R.string.lead_edit_button));
		editLeadButton.setVisibility(View.VISIBLE);
		cardViewFull.addView(view);
		return view;
	}

	private View addRatingCellQualification(ViewGroup cardView) {
		View view = mInflater.inflate(R.layout.card_cell_detail_rating, null);
		// The value must be a key in mHashColors, whose result is unboxed, and should be in
		// mHashRating for the label. For example, rating 3 uses the color and label stored under 3
		// and shows three filled stars.
		int bookMarkRating = mRating.getValue();
		int color = mHashColors.get(bookMarkRating);
		String rating = mHashRating.get(bookMarkRating);
		RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		ratingBar.setRating(5);
		ratingBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		ratingBar.setNumStars(bookMarkRating);
		TextView textViewTitle = (TextView) view.findViewById(R.id.rating_text_qualification);
		textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
		textViewTitle.setText(rating);
		cardView.addView(view);
		return view;
	}

	private void addCompanyCard() {
		// With a company name, the card shows the company and the job title, or a blank line when
		// there is no title. With only a job title, it shows a job label. With neither, no company
		// card is added.
		if(!TextUtils.isEmpty(mLead.getCompanyName())) {
			setCompanyEntity();
		} else if(!TextUtils.isEmpty(mLead.getJobTitle())) {
			LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
			addText(linearLayout, ResourceManager.getString(R.string.section_job), mLead.getJobTitle());
		}
	}

	private void setCompanyEntity() {
		String jobTitle = mLead.getJobTitle() != null ? mLead.getJobTitle() : "";
		LinearLayout linearLayout = addCard(ResourceManager.getString(R.string.section_company));
		addText(linearLayout, mLead.getCompanyName(), jobTitle);
	}

	private void addContactCard() {
		// The card is added when either value is present, and both helpers are called even if one
		// of the values is empty.
		if(!TextUtils.isEmpty(mLead.getPhone()) || !TextUtils.isEmpty(mLead.getEmail())) {
			LinearLayout contentLayout = addCard(ResourceManager.getString(R.string.section_contact));
			addPhoneView(contentLayout, mLead.getPhone());
			addMailView(contentLayout, mLead.getEmail());
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_detail, menu);
		menu.findItem(R.id.menu_save).setVisible(false);
		menu.findItem(R.id.menu_share).setVisible(false);
		// Delete is shown only to the lead's creator; save and share are always hidden.
		if(User.getParticipantId() == mLead.getFromPerson()) {
			menu.findItem(R.id.menu_delete).setVisible(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only delete is handled here; every other item goes to the superclass.
		if (item.getItemId() == R.id.menu_delete) {
			showDeleteDialog();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.lead_delete_title))
			   .setMessage(ResourceManager.getString(R.string.lead_delete_message))
			   .setPositiveButton(ResourceManager.getString(R.string.yes), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    	   // On yes, the lead is deleted and the back stack is popped, which leaves
			    	   // this screen for the deleted lead before the dialog closes.
			    	   Analytics.sendClickEvent(mScreenName, mScreenName, "Delete Lead");
			    	   LeadManager.delete(mLead);
			    	   getBaseActivity().getSupportFragmentManager().popBackStack();
			    	   dialog.dismiss();
			    	   KeyboardResources.hideKeyboard(getBaseActivity());
			       }
			   }).setNegativeButton(ResourceManager.getString(R.string.no), new DialogInterface.OnClickListener() {
			       // On no, only the dialog closes, and the lead and screen stay as they are.
			       public void onClick(DialogInterface dialog, int id) {
	                   dialog.dismiss();
                       KeyboardResources.hideKeyboard(getBaseActivity());
			       }
			   });
		builder.show();
	}

	@Override
	protected String getPageName() {
		// mScreenName is built in onCreate, so it is null before onCreate has run.
		return mScreenName;
	}
}
