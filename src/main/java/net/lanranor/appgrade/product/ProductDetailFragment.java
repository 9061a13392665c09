/*
 * Detail screen for one product. onCreate loads the product row joined with its company into a
 * private Entity subclass and derives the module type and screen name. onCreateView builds the
 * header (title, first category, image pager with indicator) and then appends about, company,
 * hyperlinks and review cards through the DetailFragment helpers. The options menu shows the
 * favorite star and saves it when tapped. onCreateView reads the fields that onCreate fills, so it
 * relies on running after onCreate.
 */
package net.lanranor.appgrade.product;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Attachment;
import net.lanranor.model.Entity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

/**
 * Detail screen for one product: its images in a pager (a tap opens the gallery), name and first
 * category, about, its exhibitor, hyperlinks, review and the favorite star.
 */
public class ProductDetailFragment extends DetailFragment {

	/**
	 * Stays an empty Product when no row matches the id.
	 */
	private Product mProduct = new Product();
	/**
	 * 0 means no company card.
	 */
	private long mCompanyId;
	private String mCompanyName;
	private String mCompanyPhoto;

	/** The product as an Entity of name "product", with its bookmarks, categories and hyperlinks. */
	private static class Product extends Entity {
		Product() {
			// "product" is the entity name passed to the Entity base class.
			super("product");
		}

		void load(Cursor cursor) {
			// Fills the entity from the cursor's current row, which must already be positioned.
			fillAll(cursor);
		}
	}

	public static ProductDetailFragment newInstance(long productId) {
		ProductDetailFragment fragment = new ProductDetailFragment();
		Bundle args = new Bundle();
		// Read back under the same key in onCreate.
		args.putLong("objectId", productId);
		fragment.setArguments(args);
		return fragment;
	}

	/** Image urls of the product, in the order of the pager and the gallery; never null. */
	static List<String> retrieveImages(long productId) {
		// getImage can return null, which is replaced by an empty list below so callers can use
		// size() and isEmpty() directly.
		List<String> images = Attachment.retrieveAttachmentByEntityId("product", productId).getImage();
		return images != null ? images : new ArrayList<String>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long productId = getArguments().getLong("objectId");
		// The LEFT JOIN keeps the product even when it has no company or the company row is
		// missing; company_name and company_photo are then null.
		Cursor cursor = AppgradeDatabase.select("SELECT product.*, company.name AS company_name, company.photo AS"
				+ " company_photo FROM product LEFT JOIN company ON company._id = product.company WHERE product._id = ?",
				productId);
		if (cursor.moveToFirst()) {
			mProduct.load(cursor);
			mCompanyName = cursor.getString(cursor.getColumnIndex("company_name"));
			// The company id is kept only when the join found a non-null name. Example:
			// product.company = 7 with no company row gives a null name, an id of 0, and no
			// company card.
			mCompanyId = mCompanyName != null ? cursor.getLong(cursor.getColumnIndex("company")) : 0;
			mCompanyPhoto = cursor.getString(cursor.getColumnIndex("company_photo"));
		}
		cursor.close();

		// A null or empty type falls back to "product". Example: "service" becomes "Service".
		String type = mProduct.getType() != null && !mProduct.getType().isEmpty() ? mProduct.getType() : "product";
		mModuleType = Character.toUpperCase(type.charAt(0)) + type.substring(1);
		// Example: "Service Detail - Blender".
		mScreenName = mModuleType + " Detail - " + mProduct.getName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mInflater and mLinearLayoutInformation are assigned here, before the add...Card calls
		// below.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_product_detail, container, false);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The title is a string key built from the type, for example "product_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mProduct.getType() + "_detail"));
		setHasOptionsMenu(true);

		configHeader(view);
		addAboutCard(mProduct.getInfo());
		if (mCompanyId != 0) {
			addCompanyView(addCard(ResourceManager.getString(R.string.section_company)), mCompanyName, mCompanyId, mCompanyPhoto);
		}
		addHyperlinksCard(mProduct.getHyperlinks());
		addReviewCard(mProduct);
		return view;
	}

	private void configHeader(View view) {
		((TextView) view.findViewById(R.id.textViewTitle)).setText(mProduct.getName());
		TextView subtitle = (TextView) view.findViewById(R.id.textViewSubtitle);
		if (mProduct.getCategory() != null && !mProduct.getCategory().isEmpty()) {
			// Only the first category is shown, even when there are several.
			subtitle.setText(mProduct.getCategory().get(0).getName());
		} else {
			subtitle.setVisibility(View.GONE);
		}

		final List<String> images = retrieveImages(mProduct.getId());
		if (images.isEmpty()) {
			// With no images, the whole pager area is hidden and neither adapter nor indicator is
			// set up.
			view.findViewById(R.id.header_timeline).setVisibility(View.GONE);
			return;
		}
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		// The child fragment manager makes the page fragments children of this one.
		pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets its URL, index and product id, which is what
				// GalleryFragment.newInstance needs to open at that image.
				return ImageTopFragment.newInstance(images.get(position), position, mProduct.getId());
			}

			@Override
			public int getCount() {
				return images.size();
			}
		});
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// The indicator appears only for two or more images.
		indicator.setVisibility(images.size() > 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the person detail menu for its menu_favorite item.
		inflater.inflate(R.menu.fragment_entity_person_detail, menu);
		boolean isFavorite = getBooleanFavorite(mProduct.getBookmarks().get("favorite"));
		menu.findItem(R.id.menu_favorite).setChecked(isFavorite);
		menu.findItem(R.id.menu_favorite).setIcon(getStar(isFavorite));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_favorite) {
			// After saving, control still falls through to the superclass and returns its result.
			saveFavorite(item, mProduct);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected String getPageName() {
		return mScreenName;
	}
}
