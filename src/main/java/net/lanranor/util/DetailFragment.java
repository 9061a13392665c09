package net.lanranor.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.appgrade.floorplan.FloorplanManager;
import net.lanranor.appgrade.ongoing.AlarmOnClickListener;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;

/**
 * Base of the detail screens. Subclasses set mInflater and mLinearLayoutInformation in
 * onCreateView, then append cards (addCard...) and cells into them; cards appear in call order.
 * Analytics use getPageName(), since a subclass may keep its own screen name.
 */
public class DetailFragment extends ContentFragment {

	protected String mModuleType;
	protected String mScreenName;
	protected LayoutInflater mInflater;
	protected LinearLayout mLinearLayoutInformation;

	/*** CARDS ***/

	/**
	 * Appends a card as the last child of mLinearLayoutInformation and returns the layout that
	 * takes its cells. A null or empty title leaves the card without one.
	 */
	protected LinearLayout addCard(String title) {
		View card = mInflater.inflate(R.layout.card_detail, mLinearLayoutInformation, false);
		show((TextView) card.findViewById(R.id.card_title), title);
		mLinearLayoutInformation.addView(card);
		return (LinearLayout) card.findViewById(R.id.card_content);
	}

	protected LinearLayout addCard() {
		return addCard(null);
	}

	/**
	 * Appends a card with hidden action buttons (declineButton, acceptButton, cancelButton,
	 * replyButton) under its R.id.card_content layout, and returns the layout holding both.
	 */
	protected LinearLayout addCardButton() {
		View card = mInflater.inflate(R.layout.card_detail_button, mLinearLayoutInformation, false);
		mLinearLayoutInformation.addView(card);
		return (LinearLayout) card.findViewById(R.id.card_full);
	}

	/** About card with the entity's info (HTML allowed); nothing when the info is empty. */
	protected void addAboutCard(String info) {
		if (TextUtils.isEmpty(info)) return;
		LinearLayout card = addCard(ResourceManager.getString(R.string.section_about));
		addTextCell(card, null, info.contains("<") ? Html.fromHtml(info) : info, false);
	}

	/** One cell per link, opening it in the browser; nothing when there are no links. */
	protected void addHyperlinksCard(List<Entity.Hyperlink> hyperlinks) {
		if (hyperlinks == null || hyperlinks.isEmpty()) return;
		LinearLayout card = addCard(ResourceManager.getString(R.string.detail_hyperlinks));
		for (final Entity.Hyperlink hyperlink : hyperlinks) {
			if (TextUtils.isEmpty(hyperlink.getUrl())) continue;
			final boolean named = !TextUtils.isEmpty(hyperlink.getName());
			addCell(card, named ? hyperlink.getName() : hyperlink.getUrl(), named ? hyperlink.getUrl() : null,
					"website", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.sendOpenDataEvent(getPageName(), mModuleType, "Hyperlink " + (named ? hyperlink.getName() : hyperlink.getUrl()));
							open(new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(hyperlink.getUrl()))));
						}
					});
		}
	}

	/**
	 * Related entities, one card per type (titled by ResourceManager.getTitle(type)); a cell
	 * opens the entity's detail.
	 */
	protected void addTypedListCard(List<? extends Entity> entities) {
		if (entities == null || entities.isEmpty()) return;
		Map<String, List<Entity>> byType = new LinkedHashMap<String, List<Entity>>();
		for (Entity entity : entities) {
			if (!byType.containsKey(entity.getType())) byType.put(entity.getType(), new ArrayList<Entity>());
			byType.get(entity.getType()).add(entity);
		}
		for (Map.Entry<String, List<Entity>> group : byType.entrySet()) {
			LinearLayout card = addCard(ResourceManager.getTitle(group.getKey()));
			for (final Entity entity : group.getValue()) {
				addCell(card, entity.getName(), null, entity.getType(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.sendOpenDataEvent(getPageName(), mModuleType, entity.getName());
						NavigationManager.open(getBaseActivity(), entity.getEntityName(), entity.getId());
					}
				});
			}
		}
	}

	/** The user's rating of the entity (1 to 5 stars), saved as its "rating" bookmark. */
	protected void addReviewCard(final Entity entity) {
		LinearLayout card = addCard(ResourceManager.getString(R.string.detail_review_title));
		View cell = mInflater.inflate(R.layout.card_cell_review, card, false);
		RatingBar ratingBar = (RatingBar) cell.findViewById(R.id.rating_bar);
		Bookmark rating = entity.getBookmarks().get("rating");
		ratingBar.setRating(isActive(rating) ? rating.getValue() : 0);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
				if (!fromUser) return;
				Analytics.sendClickEvent(getPageName(), mModuleType, "Rating " + (int) value);
				BookmarkManager.saveActionAsync(entity, "rating", "", (int) value, value > 0 ? 1 : 0);
			}
		});
		card.addView(cell);
	}

	/*** TEXT AND CELLS ***/

	protected void addText(LinearLayout layout, String title, String text) {
		addTextCell(layout, title, text, true);
	}

	protected void addSimpleTextView(LinearLayout layout, String text) {
		addTextCell(layout, null, text, false);
	}

	protected void addSimpleTextView(LinearLayout layout, String title, String text) {
		addTextCell(layout, title, text, false);
	}

	/** A bold title over the text (addText) or a plain one; empty parts are hidden. */
	private void addTextCell(LinearLayout layout, String title, CharSequence text, boolean boldTitle) {
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) return;
		View cell = mInflater.inflate(R.layout.card_cell_text, layout, false);
		TextView titleView = (TextView) cell.findViewById(R.id.textViewTitle);
		titleView.setTypeface(boldTitle ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		show(titleView, title);
		TextView textView = (TextView) cell.findViewById(R.id.textViewContent);
		show(textView, text);
		if (text instanceof Spanned) textView.setMovementMethod(LinkMovementMethod.getInstance());
		layout.addView(cell);
	}

	/** Cell with the detail icon of iconType (ResourceManager.getDetailIcon). */
	protected View addCell(LinearLayout layout, String title, String subtitle, String iconType, View.OnClickListener listener) {
		return addCell(layout, title, subtitle, null, ResourceManager.getDetailIcon(iconType), iconType, listener);
	}

	/**
	 * Cell with a photo when photoUrl is set (round for type "person"), else the icon iconRes.
	 */
	protected View addCell(LinearLayout layout, String title, String subtitle, String photoUrl, int iconRes, String type,
			View.OnClickListener listener) {
		View cell = mInflater.inflate(R.layout.card_cell_detail, layout, false);
		((TextView) cell.findViewById(R.id.textViewTitle)).setText(title);
		show((TextView) cell.findViewById(R.id.textViewSubtitle), subtitle);
		ImageView icon = (ImageView) cell.findViewById(R.id.imageViewAction);
		if (TextUtils.isEmpty(photoUrl)) {
			icon.setImageResource(iconRes);
		} else {
			icon.setVisibility(View.GONE);
			boolean person = "person".equals(type);
			ImageView photo = (ImageView) cell.findViewById(person ? R.id.imageCirclePhoto : R.id.imagePhoto);
			photo.setVisibility(View.VISIBLE);
			DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
			if (person) {
				options.showImageOnLoading(Placeholder.loadingPersonImage()).showImageOnFail(Placeholder.emptyPersonImage());
			} else {
				options.showImageOnLoading(iconRes).showImageOnFail(iconRes);
			}
			ImageLoader.getInstance().displayImage(photoUrl, photo, options.build());
		}
		if (listener != null) cell.setOnClickListener(listener);
		layout.addView(cell);
		return cell;
	}

	/*** CONTACT ***/

	protected void addPhoneView(LinearLayout layout, String phone) {
		addIntentCell(layout, phone, R.string.detail_phone, "phone", new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone))));
	}

	protected void addMailView(LinearLayout layout, String mail) {
		addIntentCell(layout, mail, R.string.detail_mail, "mail", new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(mail, "@"))));
	}

	protected void addAddressView(LinearLayout layout, String address) {
		addIntentCell(layout, address, R.string.detail_address, "address",
				new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address == null ? "" : address))));
	}

	protected void addWebsiteView(LinearLayout layout, String site) {
		addIntentCell(layout, site, R.string.detail_website, "website", new Intent(Intent.ACTION_VIEW, Uri.parse(withScheme(site))));
	}

	/** Value over its label; a tap starts the intent. Nothing when the value is empty. */
	private void addIntentCell(LinearLayout layout, String value, int labelRes, final String iconType, final Intent intent) {
		if (TextUtils.isEmpty(value)) return;
		addCell(layout, value, ResourceManager.getString(labelRes), iconType, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(getPageName(), mModuleType, iconType);
				open(intent);
			}
		});
	}

	private static String withScheme(String url) {
		return url == null || url.matches("(?i)^[a-z][a-z0-9+.-]*:.*") ? url : "http://" + url;
	}

	private void open(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles it on this device.
		}
	}

	/*** VISITATION ***/

	/**
	 * Place cell opening the floorplan on that place (the whole floorplan for place id 0).
	 * Returns false, adding nothing, when there is no place name.
	 */
	protected boolean addFloorplanView(LinearLayout layout, String title, String placeName, final long placeId) {
		if (TextUtils.isEmpty(placeName)) return false;
		addCell(layout, title, placeName, "place", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(getPageName(), mModuleType, "Floorplan");
				if (placeId != 0) {
					NavigationManager.open(getBaseActivity(), "place", placeId);
				} else {
					getBaseActivity().switchContent(FloorplanManager.showFloorplan(null));
				}
			}
		});
		return true;
	}

	/** Questions cell opening the questions of the ongoing. */
	protected void addQuestionView(LinearLayout layout, String title, String text, final long onGoingId) {
		addCell(layout, title, text, "question", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(getPageName(), mModuleType, "Questions");
				NavigationManager.open(getBaseActivity(), "question:ongoing", onGoingId);
			}
		});
	}

	/**
	 * Day and hours (start and end in ms; no end when it is not after the start) with the alarm
	 * icon. A tap switches the icon and hands its view to the alarm listener.
	 */
	protected void addAlarmView(LinearLayout layout, long start, long end, boolean hasAlarm, final AlarmOnClickListener alarmListener) {
		SimpleDateFormat day = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
		SimpleDateFormat time = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
		String hours = time.format(start);
		if (end > start) hours += " " + ResourceManager.getString(R.string.attraction_hour) + " " + time.format(end);
		View cell = addCell(layout, day.format(start), DateFormatter.correctTime(hours), null, alarmIcon(hasAlarm), "alarm", null);
		final ImageView icon = (ImageView) cell.findViewById(R.id.imageViewAction);
		icon.clearColorFilter(); // the on/off colours tell the state
		final boolean[] alarm = { hasAlarm };
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alarm[0] = !alarm[0];
				icon.setImageResource(alarmIcon(alarm[0]));
				alarmListener.onClick(icon);
			}
		});
	}

	private static int alarmIcon(boolean on) {
		return on ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_off;
	}

	/** Company cell (logo when there is one) opening the company; nothing without a company. */
	protected void addCompanyView(LinearLayout layout, String name, final long id, String photo) {
		if (id == 0 || TextUtils.isEmpty(name)) return;
		addCell(layout, name, null, photo, ResourceManager.getDetailIcon("exhibitor"), "company", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendOpenDataEvent(getPageName(), mModuleType, "Company");
				NavigationManager.open(getBaseActivity(), "company", id);
			}
		});
	}

	/*** BOOKMARKS ***/

	protected boolean getBooleanFavorite(Bookmark bookmark) {
		return isActive(bookmark);
	}

	protected boolean getBooleanVisited(Bookmark bookmark) {
		return isActive(bookmark);
	}

	private static boolean isActive(Bookmark bookmark) {
		return bookmark != null && bookmark.getActive() == 1;
	}

	protected int getStar(boolean isFavorite) {
		return isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off;
	}

	/** Toggles the checkable favorite item and saves the "favorite" bookmark. */
	protected void saveFavorite(MenuItem item, Entity entity) {
		boolean favorite = !item.isChecked();
		item.setChecked(favorite);
		item.setIcon(getStar(favorite));
		Analytics.sendClickEvent(getPageName(), mModuleType, favorite ? "Add Favorite" : "Remove Favorite");
		BookmarkManager.saveActionAsync(entity, "favorite", favorite ? 1 : 0);
	}

	/** Saves the "visited" bookmark from the button's checked state. */
	protected void saveVisited(CompoundButton button, Entity entity) {
		Analytics.sendClickEvent(getPageName(), mModuleType, button.isChecked() ? "Visited" : "Not Visited");
		BookmarkManager.saveActionAsync(entity, "visited", button.isChecked() ? 1 : 0);
	}

	private static void show(TextView view, CharSequence text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
